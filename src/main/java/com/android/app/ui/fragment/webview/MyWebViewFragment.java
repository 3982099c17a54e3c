package com.android.app.ui.fragment.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.MyBaseFragment;
import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.app.ui.popwindow.AddChatPopWindow;
import com.android.app.ui.popwindow.AddConfigMenuPopWindow;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 首页-工作台-webviewFragment
 */

public class MyWebViewFragment extends MyBaseFragment
{
	private Context mContext;
	private WebView workWebView;
	private RelativeLayout topLayout, backLayout, titleMore;
	private TextView titleText;
	private ProgressBar workbenchProgress;
	private DetailWebviewDialog webviewDialog;
	private String workbenchDetailUrl;
	List<Map<String, Object>> menuItems = ObjectFactory.newArrayList();
	private boolean isFirstLoad = true;		//是否第一次加载（第一次加载时不显示后退按钮）
	/**
	 * Grows by one for every title a page reports and shrinks by one per handled back press, so
	 * its top is the title shown after going back.
	 */
	private Stack<String> titleStack;
	private AddChatPopWindow addChatPopWindow;
	private AddConfigMenuPopWindow  addConfigMenuPopWindow;
	private ImageView msgOperatorBtn;
	private ImageView remindOperatorBtn;
	private ImageView popConfigBtn;
	private TextView popConfigTxt;
	private ImageView corporationLogo;
	private View popBackGroud;
	
	private String failUrl = "";	//记录错误页面的地址	
	private String protocolTarget;
	private String protocolName;
	private Map<String, String> protocolParam;
	private String viewString;

	@Override
	public int getRootViewId()
	{
		return R.layout.f_mys_web;
	}

	/**
	 * Finds every view and attaches the listeners; initData writes to titleText and the header
	 * buttons, so it depends on the views looked up here.
	 */
	@Override
	public void initView(View rootView, Bundle savedInstanceState)
	{
		mContext = getActivity();
		titleStack = new Stack<String>();
		workWebView = (WebView) rootView.findViewById(R.id.webview);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		backLayout = (RelativeLayout) rootView.findViewById(R.id.title_left);
		titleMore = (RelativeLayout) rootView.findViewById(R.id.title_right);
		titleText = (TextView) rootView.findViewById(R.id.workbench_detail_title);
		workbenchProgress = (ProgressBar) rootView.findViewById(R.id.workbench_progress);
		// Created up front; showDetailWebviewDialog only builds a new one if this is null.
		webviewDialog = new DetailWebviewDialog();
		backLayout.setOnClickListener(onClickListener);
		titleMore.setOnClickListener(onClickListener);
		
		corporationLogo = (ImageView) rootView.findViewById(R.id.corporation_logo);
		msgOperatorBtn = (ImageView) rootView.findViewById(R.id.add_group_contact);
		msgOperatorBtn.setOnClickListener(onClickListener);
		remindOperatorBtn = (ImageView) rootView.findViewById(R.id.add_remind);
		remindOperatorBtn.setOnClickListener(onClickListener);
		
		popConfigBtn = (ImageView) rootView.findViewById(R.id.pop_btn_config);
		popConfigBtn.setOnClickListener(onClickListener);
		popConfigTxt = (TextView) rootView.findViewById(R.id.pop_btn_text);
		popConfigTxt.setOnClickListener(onClickListener);
		popBackGroud = rootView.findViewById(R.id.popwindow_background);
		// Menu choices from this popup arrive as messages on addChatHandler, which handles what
		// values 1 and 2.
		addChatPopWindow = new AddChatPopWindow(mContext, addChatHandler);
		// popBackGroud is shown just before the popup opens, so it must be hidden again on every
		// way the popup can close.
		addChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popBackGroud.setVisibility(View.GONE);
			}
		});
		setBackColor(mContext, topLayout, titleText);
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// The fragment must be created with arguments holding a "url" protocol string, because
		// getArguments() would be null otherwise.
		viewString = getArguments().getString("url");
		BasicProtocol protocol = new BasicProtocol(viewString);
		protocolName = protocol.getName();
		protocolTarget = protocol.getTarget();
		protocolParam = protocol.getParams();
		MyLog.d("QQQ==url:" + viewString);
		MyLog.d("QQQ==protocolName:" + protocolName);
		MyLog.d("QQQ==protocolTarget:" + protocolTarget);
		MyLog.d("QQQ==protocolParam:" + protocolParam);
		// The page actually loaded is the nested "url" parameter of the protocol, not viewString
		// itself.
		workbenchDetailUrl = MapUtil.getString(protocolParam, "url");
		titleText.setText(MapUtil.getString(protocolParam, "title"));
		MyLog.d("QQQ==workbenchDetailUrl:" + workbenchDetailUrl);
		// Both calls read the fields parsed above, so they must run after the parsing.
		initViewTitle();
		initWebView();
	}
	
	//接口信息--给title赋值
	public void initViewTitle() {
		initCorpLogo(corporationLogo);
		if("room-list".equals(protocolTarget)) {
			msgOperatorBtn.setVisibility(View.VISIBLE);
		} else {
			msgOperatorBtn.setVisibility(View.INVISIBLE);
		}
		if("alert-list".equals(protocolTarget)) {
			remindOperatorBtn.setVisibility(View.VISIBLE);
		} else {
			remindOperatorBtn.setVisibility(View.INVISIBLE);
		}
		
		boolean noTitle = MapUtil.getBoolean(protocolParam, "noHeader");
		boolean noFooter = MapUtil.getBoolean(protocolParam, "noFooter");
		MyLog.d("WWW==noTitle:" + noTitle);
		MyLog.d("WWW==noFooter:" + noFooter);
		setTitleLayoutVisible(topLayout, noTitle);
		((HomeActivity)mContext).setRadiogroupVisible(noFooter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MyLog.d("PPP==onResume request:" + protocolTarget +"  curr:" + Protocol.currentTarget);
		//向事件驱动模块中提交数据请求
		String dataRequest = "umsapp://data/" + protocolTarget + "-request";
		EventProcessor.getInstance(mContext).addAction(dataRequest, mContext);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		MyLog.d("PPP==hidden:" + hidden +"  " + protocolTarget);
		if(!hidden) {
			try {
				((HomeActivity)getActivity()).setWebView(workWebView);
			} catch(Exception e) {}
			
			//向事件驱动模块中提交数据请求
			String dataRequest = "umsapp://data/" + Protocol.currentTarget + "-request";
			EventProcessor.getInstance(mContext).addAction(dataRequest, mContext);
		}
		super.onHiddenChanged(hidden);
	}
	
	//执行事件驱动模块传递过来的任务--设置页面配置信息
    public void setConfig(ActionViewSetting viewSetting) {
    	Map<String, Object> styleConfigMap = MapUtil.getMap(viewSetting.getconfigData(), "style");
    	Map<String, Object> headerConfigMap = MapUtil.getMap(styleConfigMap, "header");
    	Map<String, Object> btnConfigMap = MapUtil.getMap(headerConfigMap, "optBtn");
    	List<Map<String, Object>> menuItems = MapUtil.getList(btnConfigMap, "actionBtns");
    	boolean hide = MapUtil.getBoolean(headerConfigMap, "hide");		//头布局控制
    	if(hide) {
    		topLayout.setVisibility(View.GONE);
    	} else {
    		topLayout.setVisibility(View.VISIBLE);
    		
			MyLog.d("CCC=opt=styleConfigMap=" + styleConfigMap);
	    	MyLog.d("CCC=opt=headerConfigMap=" + headerConfigMap);
	    	MyLog.d("CCC=opt=btnConfigMap=" + btnConfigMap);
	    	MyLog.d("CCC=opt=menuItems=" + menuItems);
    		// Builds a new popup on every call from the menu items just read, replacing any
    		// earlier one.
    		addConfigMenuPopWindow = new AddConfigMenuPopWindow(mContext, menuItems);
    		String optText = MapUtil.getString(btnConfigMap, "text");
    		String optIcon = MapUtil.getString(btnConfigMap, "icon");
    		if(!"".equals(optText)) {
    			popConfigTxt.setText(optText);
    			popConfigTxt.setVisibility(View.VISIBLE);
    		} else {
    			popConfigTxt.setVisibility(View.GONE);
    		}
    		if(!"".equals(optIcon)) {
    			popConfigTxt.setVisibility(View.GONE);
    			popConfigBtn.setVisibility(View.VISIBLE);
    			MyManager.getAsyncImageManager().loadImage(optIcon, popConfigBtn);	//加载图片
    		} else {
    			popConfigBtn.setVisibility(View.GONE);
    		}
    		//如果按钮个数为0，那么整个按钮组件隐藏
    		if(menuItems.size() == 0) {
    			popConfigTxt.setVisibility(View.GONE);
        		popConfigBtn.setVisibility(View.GONE);
    		}
    		
    		addConfigMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
    			@Override
    			public void onDismiss() {
    				popBackGroud.setVisibility(View.GONE);
    			}
    		});
    		
    	}
    	
    }
    
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView()
	{
		// HomeActivity returns the configured web view, and that instance replaces the field, so
		// later calls use whatever it returned.
		workWebView = ((HomeActivity) getActivity()).getSettingWebView(workWebView, workbenchDetailUrl, workbenchProgress);
		// Makes this fragment visible to page scripts as "reload"; on newer platforms only the
		// @JavascriptInterface method reloadURL can be called from there.
		workWebView.addJavascriptInterface(this, "reload");
		workWebView.setWebViewClient(mWebViewClient);
		workWebView.setWebChromeClient(webChromeClient); // 设置WebChromeClient类
	}

	private WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则
			// 应用程序加载，如果应用程序不接管，则由 WebView 加载
			if (!isFirstLoad)
			{
				backLayout.setVisibility(View.VISIBLE);
			}
			isFirstLoad = false;
			// The phone number is everything after the first four characters, so "tel:12345" dials
			// "12345"; "sms:" links are cut the same way.
			if (url.indexOf("tel:") >= 0)
			{
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
			else if (url.indexOf("sms:") >= 0)
			{
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", phoneNumber);
				intent.putExtra("sms_body", "");
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			}
			else
			{
				// Loading through the view adds HttpConfig.clientHeaderMap to every navigation.
				// Returning true keeps the WebView from also loading the URL itself.
				view.loadUrl(url, HttpConfig.clientHeaderMap);
			}
			return true;
		}

		// 网页出错后加载页面
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stores the failing address for reloadURL, then replaces the broken page with a
			// bundled asset page.
			failUrl = failingUrl;
			view.loadUrl("file:///android_asset/web_delay.html");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			//向事件驱动模块中提交数据请求
			String dataRequest = "umsapp://data/" + protocolTarget + "-request";
			EventProcessor.getInstance(mContext).addAction(dataRequest, mContext);
		}
		
	};

	/**
	 * 重新加载出错的页面地址
	 */
	@android.webkit.JavascriptInterface
	public void reloadURL()
	{
		// JavaScript bridge calls arrive off the UI thread, so the work is posted to the view.
		// goBack leaves the error page before failUrl is loaded again.
		workWebView.post(new Runnable()
		{
			@Override
			public void run()
			{
				workWebView.goBack();
				workWebView.loadUrl(failUrl);
			}
		});
	}

	// 改变url改监听改标题
	WebChromeClient webChromeClient = new WebChromeClient()
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// Every reported title is pushed, including titles from reloads and the error page.
			titleStack.push(title);
			titleText.setText(title);
		}

		// 进度中转换精确度
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Hides the bar at 100; nothing here makes it visible again for later loads.
			if (progress == 100)
			{
				if (workbenchProgress != null)
				{
					workbenchProgress.setVisibility(View.GONE);
				}
			}
			else
			{
				if (workbenchProgress != null)
				{
					workbenchProgress.setProgress(progress);
				}
			}
		}
	};

	// 标题左右监听
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.add_group_contact:
					showMsgOperWindow();
					break;
				case R.id.title_left:
					// Popping removes the current page's title, and the new top is the previous
					// page's title. When there is no history, only the back button is hidden.
					if(workWebView.canGoBack())
					{
						keyBoardCancle();
						workWebView.goBack();
						if (!titleStack.isEmpty()) {
							titleStack.pop();
						}
						if (!titleStack.isEmpty()) {
							String title = titleStack.peek();
							titleText.setText(title);
						}
					} else
					{
						backLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case R.id.title_right:
					showDetailWebviewDialog();
					break;
				case R.id.add_remind:
					IntentUtil.startActivity(mContext, SendRemindActivity.class, null);
					break;
				case R.id.pop_btn_config:
					showConfigMenuWindow();
					break;
				case R.id.pop_btn_text:
					showConfigMenuWindow();
					break;
			}
		}
	};
	
	/**
	 * Shows the dim overlay first; the popup's dismiss listener hides it.
	 */
	private void showMsgOperWindow() {
		popBackGroud.setVisibility(View.VISIBLE);
		addChatPopWindow.showAsDropDown(msgOperatorBtn);
	}
	
	/**
	 * Relies on setConfig having built addConfigMenuPopWindow with the header visible.
	 */
	private void showConfigMenuWindow() {
		popBackGroud.setVisibility(View.VISIBLE);
		addConfigMenuPopWindow.showAsDropDown(popConfigBtn);
	}
	
	/**
	 * 二维码扫描标记
	 */
	private final static int SCANNIN_GREQUEST_CODE = 3;
	private Handler addChatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = null;
			// 1 opens group chat creation. 2 starts the scanner for a result, clearing any
			// activities above an existing scanner instance.
			switch(msg.what) {
				case 1:	//创建群聊
					addGroupContacts();
					break;
				case 2:	//扫一扫
					intent = new Intent();
					intent.setClass(mContext, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					break;
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scanner request is handled. A null intent, as when the scan is cancelled, is
		// ignored, and the scanned text is read from the "result" extra.
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					 String result = bundle.getString("result");
					 requestQrtextUrl(result);
				}
				break;
		}
	}
	
	/**
	 * 扫一扫结果请求回调
	 */
	private BaseHttpHandler requestQrtextHandler = new BaseHttpHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if("0".equals(resultCode)) {
				Map<String, String> qrText = new HashMap<String, String>();
				qrText.put("url", MapUtil.getString(messageMap, "url"));
				Map<String, String> webviewData = ObjectFactory.newHashMap();
				webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(qrText));
				IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
			}
		}
	};
	/**
	 * Posts the scanned text as qrText to the address registered under "api_0038"; the response is
	 * delivered to requestQrtextHandler.
	 */
	private void requestQrtextUrl(String result) {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("qrText", result);
		String messageUrl = (String) UrlData.getUrlData().get("api_0038");
		HttpAsyncTask task = TaskFactory.createTask(requestQrtextHandler, messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}
	
	/**
	 * Opens CreateGroupChatActivity in create mode.
	 */
	private void addGroupContacts() {
		Map<String, Object> propertyMap = ObjectFactory.newHashMap();
		propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
		IntentUtil.startActivity(getActivity(), CreateGroupChatActivity.class, propertyMap);
	}
	
	/**
	 * Recreates the dialog if it was cleared, then shows it through HomeActivity's fragment
	 * helper.
	 */
	private void showDetailWebviewDialog() {
		if(webviewDialog == null) {
			webviewDialog = new DetailWebviewDialog();
		}
		((HomeActivity)mContext).getFragmentHelper().showDialog(null, webviewDialog);
	}

}
