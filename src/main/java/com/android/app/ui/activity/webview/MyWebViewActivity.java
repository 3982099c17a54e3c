/*
 * Shows a web page in a WebView for a protocol string passed in the launch intent. initData reads
 * the intent's "url" entry, splits it with BasicProtocol into name, target and params, takes the
 * page address from the params, sets the title and then calls initWebView, which hands the views
 * to the base helper getVideoSettingWebView. The WebViewClient sends tel: and sms: links to system
 * apps and loads all other links with the client headers. On a load error it shows a bundled error
 * page, and after every finished page it posts a data request event for the target. Pages can hide
 * the header or add an options menu by posting ActionViewSetting events, and back navigation walks
 * the WebView history before the activity closes.
 */
package com.android.app.ui.activity.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.app.ui.popwindow.AddConfigMenuPopWindow;
import com.android.common.http.HttpConfig;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MyWebViewActivity extends MyBaseActivity {
	private Context mContext;
	private Map<String, String> item;
	private String viewString;
	private String protocolName;
	private String protocolTarget;
	private Map<String, String> protocolParam;
	private TextView workbenchDetailTitle;
	private String workbenchDetailUrl;
	private String name = "";
	private VideoEnabledWebView deskItemWebView;

	private TextView exitLayout;
	private RelativeLayout backLayout;
	private RelativeLayout relativeLayout;
	private ProgressBar workbenchProgress;
	private DetailWebviewDialog webviewDialog;
	private Stack<String> titleStack;
	private RelativeLayout topLayout;

	private VideoEnabledWebChromeClient webChromeClient;
	private AddConfigMenuPopWindow addConfigMenuPopWindow;
	private ImageView popConfigBtn;
	private View popBackGroud;
	private TextView popConfigTxt;
	private ViewGroup videoLayout;
	private View loadingView;
	// 第一次加载首页时不显示“关闭”，其他情况显示“关闭”。
	private boolean isFirstLoad = true;

	@Override
	public int getRootViewId() {
		return R.layout.p_work_desk_webview;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleStack = new Stack<String>();
		workbenchDetailTitle = rootView
				.findViewById(R.id.workbench_detail_title);
		deskItemWebView = (VideoEnabledWebView) rootView
				.findViewById(R.id.webView);
		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout);
		backLayout = (RelativeLayout) rootView.findViewById(R.id.title_left);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		workbenchProgress = (ProgressBar) rootView
				.findViewById(R.id.workbench_progress);
		exitLayout = rootView.findViewById(R.id.exit_text);
		exitLayout.setOnClickListener(onClickListener);
		popConfigBtn = rootView.findViewById(R.id.pop_btn_config);
		popConfigBtn.setOnClickListener(onClickListener);
		popConfigTxt = rootView.findViewById(R.id.pop_btn_text);
		popConfigTxt.setOnClickListener(onClickListener);
		popBackGroud = rootView.findViewById(R.id.popwindow_background);
		// Looked up on the activity rather than on rootView; it is passed on with loadingView,
		// which is inflated without a parent, to the video helper in initWebView.
		videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
		rootView.findViewById(R.id.back_layout).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.title_more).setOnClickListener(
				onClickListener);
		webviewDialog = new DetailWebviewDialog();
		// 设置回调接口
		webviewDialog.onCallBackListener(onButtonClick);
		// The dialog only informs: touching outside or pressing back does not close it, its button
		// does nothing beyond dismissing it, and setup goes on to load the page anyway.
		if (!NetworkUtil.isConnected(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(getResources().getString(R.string.http_disconnect));
			builder.setNegativeButton(getResources().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
		setBackColor(mContext, rootView.findViewById(R.id.top_layout), workbenchDetailTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		item = (Map<String, String>) IntentUtil.getData(intent);
		viewString = MapUtil.getString(item, "url");
		BasicProtocol protocol = new BasicProtocol(viewString);
		protocolName = protocol.getName();
		protocolTarget = protocol.getTarget();
		protocolParam = protocol.getParams();

		MyLog.d("MMM==url:" + viewString);
		MyLog.d("MMM==protocolName:" + protocolName);
		MyLog.d("MMM==protocolTarget:" + protocolTarget);
		MyLog.d("MMM==protocolParam:" + protocolParam);
		// The "login" and "guide" targets show the page without the header bar.
		if (protocolTarget.equals("login")
				|| protocolTarget.equals("guide")) {
			topLayout.setVisibility(View.GONE);
		}
		// The page to load is the nested "url" parameter of the protocol, not viewString itself.
		workbenchDetailUrl = MapUtil.getString(protocolParam, "url");
		// When both keys exist, "name" wins over "title"; with neither, the title keeps its layout
		// text.
		if (protocolParam.containsKey("name")) {
			workbenchDetailTitle.setText(MapUtil.getString(protocolParam,
					"name"));
		} else if (protocolParam.containsKey("title")) {
			workbenchDetailTitle.setText(MapUtil.getString(protocolParam,
					"title"));
		}
		MyLog.d("MMM==workbenchDetailUrl:" + workbenchDetailUrl);
		initWebView();
	}

	/**
	 * 显示菜单SHowPopupWindow
	 */
	private void showConfigMenuWindow() {
		// 设置背景色为半透明
		popBackGroud.setVisibility(View.VISIBLE);
		// addConfigMenuPopWindow is only created in onEventMainThread's visible-header branch, so
		// this needs a page config to have arrived first.
		addConfigMenuPopWindow.showAsDropDown(popConfigBtn);
	}

	/**
	 * 网页上配置传递过来的消息,显示导航菜单按钮
	 */
	public void onEventMainThread(ActionViewSetting viewSetting) {
		// The config is read as a nested path: style, then header, then optBtn, then its
		// actionBtns list.
		Map<String, Object> styleConfigMap = MapUtil.getMap(viewSetting.getconfigData(), "style");
		Map<String, Object> headerConfigMap = MapUtil.getMap(styleConfigMap, "header");
		Map<String, Object> btnConfigMap = MapUtil.getMap(headerConfigMap, "optBtn");
		List<Map<String, Object>> menuItems = MapUtil.getList(btnConfigMap, "actionBtns");
		if (MapUtil.getBoolean(headerConfigMap, "hide")) {// 隐藏
			topLayout.setVisibility(View.GONE);
		} else {// 显示
			topLayout.setVisibility(View.VISIBLE);
			MyLog.d("CCC=opt=styleConfigMap=" + styleConfigMap);
			MyLog.d("CCC=opt=headerConfigMap=" + headerConfigMap);
			MyLog.d("CCC=opt=btnConfigMap=" + btnConfigMap);
			MyLog.d("CCC=opt=menuItems=" + menuItems);

			// Each event builds a new popup from the current items and replaces the previous one.
			addConfigMenuPopWindow = new AddConfigMenuPopWindow(mContext,
					menuItems);
			String optText = MapUtil.getString(btnConfigMap, "text");
			String optIcon = MapUtil.getString(btnConfigMap, "icon");
			// Visibility rules: a non-empty text shows the text button, a non-empty icon hides the
			// text and shows the icon instead, and an empty item list hides both. Example: text
			// "More", no icon, two items shows only the text; the same with an icon shows only the
			// icon.
			if (!"".equals(optText)) {
				popConfigTxt.setText(optText);
				popConfigTxt.setVisibility(View.VISIBLE);
			} else {
				popConfigTxt.setVisibility(View.GONE);
			}
			if (!"".equals(optIcon)) {
				popConfigTxt.setVisibility(View.GONE);
				popConfigBtn.setVisibility(View.VISIBLE);
				MyManager.getAsyncImageManager().loadImage(optIcon, popConfigBtn);
			} else {
				popConfigBtn.setVisibility(View.GONE);
			}
			if (menuItems.size() == 0) {
				popConfigTxt.setVisibility(View.GONE);
				popConfigBtn.setVisibility(View.GONE);
			}
			// 监听当PopupWindow销毁的时候将背景恢复
			addConfigMenuPopWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// 背景恢复
							popBackGroud.setVisibility(View.GONE);
						}
					});
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_btn_text:
				showConfigMenuWindow();
				break;
			case R.id.pop_btn_config:
				showConfigMenuWindow();
				break;
			case R.id.title_more:
				showDetailWebviewDialog();
				break;
			case R.id.back_layout:
				// Unlike the hardware back key in onKeyDown, this path leaves titleStack
				// unchanged.
				if (deskItemWebView.canGoBack()) {
					MyLog.d("ZZZ: goback:" + protocolTarget);
					hideKeyBoard();
					deskItemWebView.goBack();
				} else {
					hideKeyBoard();
					finish();
				}
				break;
			// Closes the activity whatever history the WebView holds.
			case R.id.exit_text:
				hideKeyBoard();
				finish();
				break;
			}
		}
	};
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		// Exposes this activity to page scripts under the name "reload", which is how the error
		// page reaches reloadURL.
		deskItemWebView.addJavascriptInterface(this, "reload");
		deskItemWebView.setWebViewClient(mWebViewClient);
		getVideoSettingWebView(deskItemWebView, workbenchDetailUrl,
				webChromeClient, relativeLayout, videoLayout, loadingView,
				deskItemWebView, workbenchProgress, titleStack,
				workbenchDetailTitle);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 先从父View移除WebView再销毁
		if (deskItemWebView != null) {
			relativeLayout.removeView(deskItemWebView);
			deskItemWebView.removeAllViews();
			deskItemWebView.destroy();
		}
	}

	public void requestData() {
		String dataRequest = "umsapp://data/" + protocolTarget + "-request";
		EventProcessor.getInstance(mContext).addAction(dataRequest,
				protocolParam, mContext);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.d("ZZZ: shouldOver:" + url);
			// 第一次加载首页时不显示“关闭”，其他情况显示“关闭”。
			if (!isFirstLoad) {
				exitLayout.setVisibility(View.VISIBLE);
			}
			isFirstLoad = false;
			// 执行拨打电话操作
			if (url.indexOf("tel:") >= 0) {
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phoneNumber));
				startActivity(intent);
			} else if (url.indexOf("sms:") >= 0) {
				// The sms: branch also drops four characters; the number goes in the "address"
				// extra with an empty message body.
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", phoneNumber);
				intent.putExtra("sms_body", "");
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			} else {
				// Every other link is reloaded in this view with the client headers, and returning
				// true stops the WebView from loading it a second time without them.
				view.loadUrl(url, HttpConfig.clientHeaderMap);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			exitLayout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failing address is saved before the error page replaces it, so reloadURL can
			// retry it later.
			failUrl = failingUrl;
			view.loadUrl("file:///android_asset/web_delay.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page, including the error page, so each load posts a new
			// data request.
			requestData();
		}
	};

	// 加载失败的页面地址
	private String failUrl = "";

	/**
	 * 出错页（web_delay.html）的“重新加载”：回到并重新加载出错的页面地址
	 */
	@android.webkit.JavascriptInterface
	public void reloadURL() {
		// WebView calls JavascriptInterface methods on a background thread, so the WebView is only
		// touched from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Going back first leaves the error page, then the saved failing address is loaded
				// again with the client headers.
				deskItemWebView.goBack();
				deskItemWebView.loadUrl(failUrl, HttpConfig.clientHeaderMap);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history to go back to, the top title is popped and the one below it is shown;
		// example: stack [A, B, C] pops C and shows B. A stack holding one entry is emptied and
		// the title is left as it is. With no history, the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && deskItemWebView.canGoBack()) {
			MyLog.d("MMM==KEYCODE_BACK:" + titleStack);
			deskItemWebView.goBack();
			if (!titleStack.isEmpty()) {
				titleStack.pop();
			}
			if (!titleStack.isEmpty()) {
				String title = titleStack.peek();
				workbenchDetailTitle.setText(title);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private DetailWebviewDialog.OnButtonClickListener onButtonClick = new DetailWebviewDialog.OnButtonClickListener() {
		@Override
		public void onRefresh() {
			// Reloads the address from the launch intent, not whatever page is shown at the
			// moment.
			deskItemWebView.loadUrl(workbenchDetailUrl,
					HttpConfig.clientHeaderMap);
		}

		@Override
		public void onCopyLink() {
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the launch address, not the current page's URL, using the text-only
			// android.text ClipboardManager.
			cmb.setText(workbenchDetailUrl);
			String copyLinkSuccess = mContext.getResources().getString(R.string.copy_link_success);
			UIUtils.showToast(mContext, copyLinkSuccess);
		}
	};

	private void showDetailWebviewDialog() {
		// Normally reuses the dialog created in initView, whose button callback is set there.
		if (webviewDialog == null) {
			webviewDialog = new DetailWebviewDialog();
		}
		mFragmentHelper.showDialog(null, webviewDialog);
	}
}
