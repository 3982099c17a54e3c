/*
 * Hosts a video-capable web view that shows a page named inside a protocol string passed through
 * the intent, with the web cache turned off. initView binds the header views and click handlers
 * and warns when the device is offline. initData then parses the intent's "url" into a protocol
 * name, target and params, sets the title and hands everything to the web view setup. The
 * WebViewClient sends tel: and sms: links to system activities, swaps failed pages for a local
 * asset page that can call reloadURL, and posts a data-request event after each finished page. A
 * later ActionViewSetting event configures the header and the drop-down menu that the top-right
 * buttons open.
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
import android.webkit.WebSettings;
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

/**
 * 应用访问web 试图不缓存
 */
public class MyWebViewActivityNoCache extends MyBaseActivity {

    /**
     * The activity itself, set in initView and used for dialogs, system services, the popup and
     * event dispatch.
     */
    private Context mContext;
    /**
     * Last URL that failed to load; recorded in onReceivedError and reloaded by reloadURL, empty
     * until the first error.
     */
    private String failUrl = "";

    private String workbenchDetailUrl;
    private Map<String, String> item;
    private DetailWebviewDialog webviewDialog;
    private RelativeLayout backLayout;
    private TextView workbenchDetailTitle;
    private VideoEnabledWebView deskItemWebView;
    private RelativeLayout relativeLayout;
    /**
     * Page titles in navigation order, handed to the base-class web view setup and popped on the
     * hardware back key so the header can show the previous title.
     */
    private Stack<String> titleStack;
    private ProgressBar workbenchProgress;
    private TextView exitLayout;
    private ImageView popConfigBtn;
    private TextView popConfigTxt;
    private View popBackGroud;
    private String name = "";
    /**
     * Cleared on the first shouldOverrideUrlLoading call; from the second navigation on, the exit
     * text is shown.
     */
    private boolean isFirstLoad = true;
    /**
     * Created only in onEventMainThread, and only when the header is not hidden.
     */
    private AddConfigMenuPopWindow addConfigMenuPopWindow;

    /**
     * Name, target and params come from BasicProtocol in initData; the target also forms the key
     * of the event posted by requestData.
     */
    private String protocolName;
    private String protocolTarget;
    private Map<String, String> protocolParam;
    private RelativeLayout topLayout;


    //添加视频控件
    private ViewGroup videoLayout;
    private View loadingView;
    private String viewString;
    private VideoEnabledWebChromeClient webChromeClient;


    @Override
    public int getRootViewId() {
        return R.layout.p_work_desk_webview;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // initData reads topLayout, the title view and the web view fields bound here, so it
        // depends on these being set first.
        mContext = this;
        titleStack = new Stack<>();

        workbenchDetailTitle = (TextView) rootView.findViewById(R.id.workbench_detail_title);

        deskItemWebView = (VideoEnabledWebView) rootView.findViewById(R.id.webView);

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);

        backLayout = (RelativeLayout) rootView.findViewById(R.id.title_left);

        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);

        workbenchProgress = (ProgressBar) rootView.findViewById(R.id.workbench_progress);

        exitLayout = (TextView) rootView.findViewById(R.id.exit_text);
        exitLayout.setOnClickListener(onClickListener);

        popConfigBtn = (ImageView) rootView.findViewById(R.id.pop_btn_config);
        popConfigBtn.setOnClickListener(onClickListener);
        popConfigTxt = (TextView) rootView.findViewById(R.id.pop_btn_text);
        popConfigTxt.setOnClickListener(onClickListener);

        popBackGroud = rootView.findViewById(R.id.popwindow_background);

        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Inflated without a parent and passed to the base-class web view setup.
        loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.title_more).setOnClickListener(onClickListener);

        // The dialog and its refresh and copy callbacks are wired once here;
        // showDetailWebviewDialog only makes a new dialog if this one is null.
        webviewDialog = new DetailWebviewDialog();
        webviewDialog.onCallBackListener(onButtonClick);

        // When offline, a dialog that cannot be cancelled by touch or back is shown. Its only
        // button has an empty handler, so pressing it just closes the dialog and loading still
        // goes ahead.
        if (!NetworkUtil.isConnected(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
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
        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), workbenchDetailTitle);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // Unchecked cast: the intent data is assumed to be a string map, and only its "url" entry
        // is read.
        item = (Map<String, String>) IntentUtil.getData(intent);

        viewString = MapUtil.getString(item, "url");
        // BasicProtocol splits the raw string into name, target and params, which then drive
        // header visibility, the loaded URL, the title and requestData.
        BasicProtocol protocol = new BasicProtocol(viewString);
        protocolName = protocol.getName();
        protocolTarget = protocol.getTarget();
        protocolParam = protocol.getParams();

        MyLog.d("MMM==url:" + viewString);
        MyLog.d("MMM==protocolName:" + protocolName);
        MyLog.d("MMM==protocolTarget:" + protocolTarget);
        MyLog.d("MMM==protocolParam:" + protocolParam);

        // The targets "login" and "guide" hide the whole header bar.
        if (protocolTarget.equals("login") || protocolTarget.equals("guide")) {
            topLayout.setVisibility(View.GONE);
        }
        // The page actually loaded is the "url" parameter inside the protocol, not the protocol
        // string itself.
        workbenchDetailUrl = MapUtil.getString(protocolParam, "url");
        //标题
        if (protocolParam.containsKey("name")) {
            workbenchDetailTitle.setText(MapUtil.getString(protocolParam, "name"));
        } else if (protocolParam.containsKey("title")) {
            workbenchDetailTitle.setText(MapUtil.getString(protocolParam, "title"));
        }
        MyLog.d("MMM==workbenchDetailUrl:" + workbenchDetailUrl);

        initWebView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every header view, dispatched on the view id.
            switch (v.getId()) {
                case R.id.title_more:
                    showDetailWebviewDialog();
                    break;
                case R.id.pop_btn_config:
                    showConfigMenuWindow();
                    break;
                case R.id.pop_btn_text:
                    showConfigMenuWindow();
                    break;
                case R.id.back_layout:
                    // Steps back through web history while possible and only closes the activity
                    // once there is none left; the keyboard is hidden first in both cases.
                    if (deskItemWebView.canGoBack()) {
                        MyLog.d("ZZZ: goback:" + protocolTarget);
                        hideKeyBoard();
                        deskItemWebView.goBack();
                    } else {
                        hideKeyBoard();
                        finish();
                    }
                    break;
                // The exit text closes the activity at once, whatever history the web view has.
                case R.id.exit_text:
                    hideKeyBoard();
                    finish();
                    break;
            }
        }
    };


    private void showConfigMenuWindow() {
        // Dims the screen behind the popup; the dismiss listener set in onEventMainThread hides
        // the dimming view again.
        popBackGroud.setVisibility(View.VISIBLE);
        addConfigMenuPopWindow.showAsDropDown(popConfigBtn);
    }

    /**
     * 配置右上角
     *
     * @param actionViewSetting
     */
    public void onEventMainThread(ActionViewSetting actionViewSetting) {
        // Config is read along the path style, then header, then optBtn, whose "actionBtns" list
        // supplies the menu items.
        Map<String, Object> configReturnMap = actionViewSetting.getconfigData();
        // 获取样式特加
        Map<String, Object> styleConfigMap = MapUtil.getMap(configReturnMap, "style");
        Map<String, Object> headerConfigMap = MapUtil.getMap(styleConfigMap, "header");
        Map<String, Object> btnConfigMap = MapUtil.getMap(headerConfigMap, "optBtn");

        List<Map<String, Object>> menuItems = MapUtil.getList(btnConfigMap, "actionBtns");
        //隐藏顶部
        if (MapUtil.getBoolean(headerConfigMap, "hide")) {
            topLayout.setVisibility(View.GONE);
        } else {
            //隐藏有选择器的时候顶部显示
            topLayout.setVisibility(View.VISIBLE);

            MyLog.d("CCC=opt=styleConfigMap=" + styleConfigMap);
            MyLog.d("CCC=opt=headerConfigMap=" + headerConfigMap);
            MyLog.d("CCC=opt=btnConfigMap=" + btnConfigMap);
            MyLog.d("CCC=opt=menuItems=" + menuItems);

            //初始化
            addConfigMenuPopWindow = new AddConfigMenuPopWindow(mContext, menuItems);
            String optText = MapUtil.getString(btnConfigMap, "text");
            String optIcon = MapUtil.getString(btnConfigMap, "icon");
            // The text shows when non-empty, but a non-empty icon hides it and shows the image
            // instead. For example, text "More" with an empty icon shows only the text, while
            // "More" with an icon shows only the icon.
            if (!"".equals(optText)) {
                this.popConfigTxt.setText(optText);
                this.popConfigTxt.setVisibility(View.VISIBLE);
            } else {
                this.popConfigTxt.setVisibility(View.GONE);
            }
            if (!"".equals(optIcon)) {
                this.popConfigTxt.setVisibility(View.GONE);
                this.popConfigBtn.setVisibility(View.VISIBLE);
                MyManager.getAsyncImageManager().loadImage(optIcon, this.popConfigBtn);
            } else {
                this.popConfigBtn.setVisibility(View.GONE);
            }
            //如果没有下拉菜单,菜单图标一同隐藏
            if (menuItems.size() == 0) {
                this.popConfigTxt.setVisibility(View.GONE);
                this.popConfigBtn.setVisibility(View.GONE);
            }

            // Undoes the dimming from showConfigMenuWindow when the popup closes.
            addConfigMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                //添加pop窗口关闭事件
                @Override
                public void onDismiss() {
                    popBackGroud.setVisibility(View.GONE);
                }
            });
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {

        // Exposes this activity to page scripts under the name "reload", so the error asset page
        // can call the annotated reloadURL method.
        deskItemWebView.addJavascriptInterface(this, "reload");
        deskItemWebView.setWebViewClient(mWebViewClient);

        //开启所有功能
        getVideoSettingWebView(deskItemWebView, workbenchDetailUrl, webChromeClient, relativeLayout, videoLayout, loadingView, deskItemWebView, workbenchProgress, titleStack, workbenchDetailTitle);

        //不使用缓存
        deskItemWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.d("ZZZ: shouldOver:" + url);
            // The first call only clears the flag; from the next navigation on, the exit text
            // stays visible.
            if (!isFirstLoad) {
                exitLayout.setVisibility(View.VISIBLE);
            }
            isFirstLoad = false;

            // The match is made anywhere in the URL, and substring(4) drops the first four
            // characters. For example, "tel:10086" gives "10086", which opens the dialer with that
            // number filled in.
            if (url.indexOf("tel:") >= 0) {
                String strPn = url.substring(4);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPn));
                startActivity(intent);
            } else if (url.indexOf("sms:") >= 0) {
                // Works the same way for "sms:", opening the messaging app with the number as
                // "address" and an empty body.
                String smsnum = url.substring(4);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", smsnum);
                intent.putExtra("sms_body", "");
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            } else {
                // Every other URL loads in this view with the shared client headers; returning
                // true means the default loading never runs.
                view.loadUrl(url, HttpConfig.clientHeaderMap);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On error the exit text is shown, the failing URL is saved and the local asset page
            // is loaded in its place.
            exitLayout.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
            failUrl = failingUrl;
            view.loadUrl("file:///android_asset/web_delay.html");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including the local error page, so a request event
            // is posted each time.
            requestData();
        }
    };

    /**
     * 出错页（web_delay.html）的“重新加载”：回到并重新加载出错的页面地址
     */
    @android.webkit.JavascriptInterface
    public void reloadURL() {
        // WebView calls script-interface methods on a background thread, so the web view is only
        // touched from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Going back first leaves the error page; the saved failing URL is then reloaded
                // with the client headers.
                deskItemWebView.goBack();
                deskItemWebView.loadUrl(failUrl, HttpConfig.clientHeaderMap);
            }
        });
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
        if (deskItemWebView != null) {
            // The web view is detached from its container and its child views removed before
            // destroy() is called.
            relativeLayout.removeView(deskItemWebView);
            deskItemWebView.removeAllViews();
            deskItemWebView.destroy();
        }
    }

    public void requestData() {
        String targetRequest = "umsapp://data/" + protocolTarget + "-request";
        EventProcessor.getInstance(mContext).addAction(targetRequest, protocolParam, mContext);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Goes back in history, pops the current title and shows the new top title. For example,
        // [A, B] becomes [A] and the header shows A. With no history, the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && deskItemWebView.canGoBack()) {
            //返回上一层
            MyLog.d("MMM==KEYCODE_BACK:" + titleStack);
            deskItemWebView.goBack();
            if (!titleStack.isEmpty()) {
                titleStack.pop();
            }
            if (!titleStack.isEmpty()) {
                String title = titleStack.peek();
                workbenchDetailTitle.setText(title);
            }
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }




    private void showDetailWebviewDialog() {
        // Recreated only if the dialog was cleared; the callback set in initView is not attached
        // to a new instance.
        if(null == webviewDialog)
            webviewDialog = new DetailWebviewDialog();
        mFragmentHelper.showDialog(null, webviewDialog);
    }

    private DetailWebviewDialog.OnButtonClickListener onButtonClick = new DetailWebviewDialog.OnButtonClickListener() {

        @Override
        public void onRefresh() {
            // Refresh reloads the URL the activity started with, not the page the user has
            // reached.
            deskItemWebView.loadUrl(workbenchDetailUrl, HttpConfig.clientHeaderMap);
        }

        @Override
        public void onCopyLink() {

            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the starting URL, not the current page's URL, using the text
            // ClipboardManager.
            cmb.setText(workbenchDetailUrl);
            String copyLinkSuccess = mContext.getResources().getString(R.string.copy_link_success);
            UIUtils.showToast(mContext, copyLinkSuccess);
        }

    };

}
