/*
 * Shows a web page, chosen by the map passed in the launching intent, in a WebView under a title
 * bar that follows page titles, with back, exit and a menu dialog for refresh and copy-link.
 * initView binds the views and listeners, then initData reads the intent map and, only when it has
 * a URL, sets up the WebView with the shared settings and the two clients below. Navigations route
 * tel: and sms: links to system apps and load all other URLs in place with
 * HttpConfig.clientHeaderMap. On a load error the failing URL is kept and a local asset page is
 * shown; page script can later retry it through reloadURL. Received titles are stacked so the back
 * key can restore the previous page's title.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.common.http.HttpConfig;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;
import java.util.Stack;

/**
 * 工作桌面入口
 */
public class WorkDeskItemActivity extends MyBaseActivity {

	private WebView deskItemWebView;
	private RelativeLayout relativeLayout;
	private TextView exitLayout;
	private ProgressBar workbenchProgress;
	/**
	 * URL of the last page that failed to load, set in onReceivedError and reloaded by reloadURL;
	 * empty until an error occurs.
	 */
	private String failUrl = "";
	private TextView workbenchDetailTitle;
	private String workbenchDetailUrl;
	private Map<String, String> item;
	private String name = "";
	/**
	 * Each title the page reports is pushed here; the back key pops one and shows the new top.
	 */
	private Stack<String> titleStack;
	private DetailWebviewDialog webviewDialog;
	/**
	 * The first call to shouldOverrideUrlLoading clears this and leaves the exit text hidden;
	 * every later navigation shows it.
	 */
	private boolean isFirstLoad = true;
	private Context mContext;

	@Override
	public int getRootViewId() {
		
		return R.layout.p_work_desk_webview;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		this.titleStack = new Stack<String>();
		workbenchDetailTitle = (TextView) view.findViewById(R.id.workbench_detail_title);
		deskItemWebView = (WebView)view.findViewById(R.id.webView);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		workbenchProgress = (ProgressBar) view.findViewById(R.id.workbench_progress);
		exitLayout = (TextView)view.findViewById(R.id.exit_text);
		exitLayout.setOnClickListener(onClickListener);
		view.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		view.findViewById(R.id.title_more).setOnClickListener(onClickListener);
		webviewDialog = new DetailWebviewDialog();
		webviewDialog.onCallBackListener(onButtonClick);
		setBackColor(mContext,(RelativeLayout) view.findViewById(R.id.top_layout), workbenchDetailTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getItem();
	}
	
	/**
	 * 获取昵称，URL
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void getItem() {
		Intent intent = getIntent();
		// The map is used without a null check, so the intent must carry data; "name" wins over
		// "title", and if neither is present name stays empty.
		item = (Map<String, String>) IntentUtil.getData(intent);
		if (item.containsKey("name")) {
			name = MapUtil.getString(item, "name");
		} else if (item.containsKey("title")) {
			name = MapUtil.getString(item, "title");
		}
		workbenchDetailUrl = MapUtil.getString(item, "url");
		// With an empty URL the WebView is never configured and nothing loads.
		if (!("").equals(workbenchDetailUrl)) {
			workbenchDetailTitle.setText(name);
			initWebView();
		}
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		deskItemWebView = getSettingWebView(deskItemWebView, workbenchDetailUrl, workbenchProgress);
		// Exposes this activity to page JavaScript under the name "reload", which makes reloadURL
		// callable from the page.
		deskItemWebView.addJavascriptInterface(this, "reload");
		deskItemWebView.setWebViewClient(mWebViewClient);
		deskItemWebView.setWebChromeClient(webChromeClient);
	}

	/**
	 * 重新加载本地网页
	 */
	@android.webkit.JavascriptInterface
	public void reloadURL() {
		// JavaScript interface calls arrive off the UI thread, so WebView work is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stepping back first leaves the error page, then the failed URL is loaded again.
				deskItemWebView.goBack();
				deskItemWebView.loadUrl(failUrl);
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exit_text://退出
				hideKeyBoard();
				finish();
				break;
			case R.id.back_layout://返回
				// Finishes the activity only when there is no WebView history; unlike the back
				// key, this path leaves titleStack unchanged.
				if (deskItemWebView.canGoBack()) {
					hideKeyBoard();
					deskItemWebView.goBack();
				} else {
					hideKeyBoard();
					finish();
				}
				break;
			case R.id.title_more://详情
				showDetailWebviewDialog();
				break;
			}
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {

		/**
		 * 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isFirstLoad) {
				exitLayout.setVisibility(View.VISIBLE);
			}
			isFirstLoad = false;
			
			// A prefix anywhere in the URL matches, but substring(4) drops the first four
			// characters; for example, "tel:12345" gives "12345".
			if (url.indexOf("tel:") >= 0) {
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			} else if (url.indexOf("sms:") >= 0) {
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", phoneNumber);
				intent.putExtra("sms_body", "");
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			} else {
				// Returning true below means every URL not sent to another app is loaded here,
				// with the shared client headers.
				view.loadUrl(url, HttpConfig.clientHeaderMap);
			}

			return true;
		}

		/**
		 * 页面加载错误时的回调
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			exitLayout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			WorkDeskItemActivity.this.failUrl = failingUrl;
			// failUrl is saved before the error page replaces the content, so reloadURL can retry
			// it.
			view.loadUrl("file:///android_asset/web_delay.html");
		}

	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		
		/**
		 * 获取到标题的回调
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			WorkDeskItemActivity.this.titleStack.push(title);
			workbenchDetailTitle.setText(title);
		}

		/**
		 * 进度的回调
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Once progress hits 100 the bar is hidden, and nothing here shows it again.
			if (newProgress == 100) {
				if (workbenchProgress != null) {
					workbenchProgress.setVisibility(View.GONE);
				}
			} else {
				if (workbenchProgress != null) {
					workbenchProgress.setProgress(newProgress);
				}
			}
		}
	};
	
	private DetailWebviewDialog.OnButtonClickListener onButtonClick = new DetailWebviewDialog.OnButtonClickListener() {
		
		@Override
		public void onRefresh() {//刷新
			// Refresh reloads the URL from the intent, not the page currently shown.
			deskItemWebView.loadUrl(workbenchDetailUrl, HttpConfig.clientHeaderMap);
		}
		
		@Override
		public void onCopyLink() {//复制链接
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(workbenchDetailUrl);
			String copyLinkSuccess = mContext.getResources().getString(R.string.copy_link_success);
			UIUtils.showToast(mContext, copyLinkSuccess);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is taken out of its parent before destroy so it no longer belongs to the
		// layout.
		if (deskItemWebView != null) {
			relativeLayout.removeView(deskItemWebView);
			deskItemWebView.removeAllViews();
			deskItemWebView.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// With titles [A, B], going back pops B and shows A; an empty stack keeps the current
		// title.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && deskItemWebView.canGoBack()) {
			result = true;
			deskItemWebView.goBack();
			if (!titleStack.isEmpty()) {
				titleStack.pop();
			}
			if (!titleStack.isEmpty()) {
				String title = titleStack.peek();
				workbenchDetailTitle.setText(title);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void showDetailWebviewDialog() {
		if (webviewDialog == null){
			webviewDialog = new DetailWebviewDialog();
		} 
		mFragmentHelper.showDialog(null,webviewDialog);
	}
}
