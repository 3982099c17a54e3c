package com.android.app.ui.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.BaseAction;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择企业
 */
public class SelectCorporationActivity extends MyBaseActivity {
    //进入方式
    private String enterDetail;
    /**
     * Replaced in initView by the instance that getSettingWebView returns, which is the one given
     * the page URL and the client.
     */
    private WebView corpWebView;
    private Context mContext;
    /**
     * corpId and memberId are set by onEvent and read later by contactHandler when it writes user
     * info, so they carry the chosen company across the asynchronous request.
     */
    private String corpId, memberId,userAccount;
    private Map<String, String> userInfo;
    private String userId;

    /**
     * Message codes handled by showLoadingHandler to show or dismiss the loading dialog.
     */
    private static final int SHOW_PROGRESS = 3;
    private static final int DISMISS_PROGRESS = 4;

    /**
     * Holds the cached list from initData until a successful corpListHandle response replaces it;
     * onEvent searches whichever list is current.
     */
    private List<Map<String, String>> corpsList;

    @Override
    public int getRootViewId() {
        // mContext is assigned here, and the click listener, the web client and every HTTP handler
        // read it.
        mContext = this;
        return R.layout.p_select_corporation;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        corpWebView = (WebView) rootView.findViewById(R.id.webview);

        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), (TextView) rootView.findViewById(R.id.title_text));

        String workbenchDetailUrl = "file:///android_asset/WebViewActivity/html/corp-list.html";
        corpWebView = getSettingWebView(corpWebView, workbenchDetailUrl, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        userInfo = UserInfoManager.getInstance().getUserInfo();
        corpsList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(), "corps");
        // The client's onPageFinished pushes corpsList to the page, so the list is sent once the
        // HTML has loaded.
        corpWebView.setWebViewClient(mWebViewClient);
        // Only the first company's user_count is copied into userInfo; an empty list leaves
        // userInfo unchanged.
        if (corpsList.size() > 0) {
           userAccount =  MapUtil.getString(corpsList.get(0), "user_count");
            userInfo.put("user_count",userAccount);
        }

        Map<String, String> inParams = ObjectFactory.newHashMap();
        // Intent data supplies enterdetail, which decides whether the list is refreshed and
        // whether userId is saved, and supplies userId itself.
        inParams = (Map<String, String>) IntentUtil.getData(getIntent());
        enterDetail = MapUtil.getString(inParams, "enterdetail");
        userId = MapUtil.getString(inParams, "userId");

        //要注册的企业编号集合（由后台返回）
        if (!"LoginActivity".equals(enterDetail)) {
            // Coming from LoginActivity, the cached list is shown as is; otherwise a server
            // refresh may replace it after the page has loaded.
            requestCorpList();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sends whatever corpsList holds at page-finish time; a later server response pushes
            // its own list with the same action.
            EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpsList, mContext);
        }
    };

    private void requestCorpList() {
        // The endpoint is looked up by key in the UrlData table.
        final String getMemberInfoURL = (String) UrlData.getUrlData().get("api_0008");
        HttpAsyncTask task = TaskFactory.createTask(corpListHandle, getMemberInfoURL);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler corpListHandle = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> inParams = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(inParams, "errcode");
            // Only errcode "0" replaces the list; any other code keeps the cached list and gives
            // no feedback.
            if ("0".equals(returnCode)) {
                corpsList = MapUtil.getList(inParams, "corps");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("corps", corpsList);
                // Stored under the same "corps" key that initData reads back through CorpManager.
                CorpManager.getInstance().resetCorpInfo(mContext, jsonObject.toJSONString());
                EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpsList, mContext);
            }
        }
    };

    /**
     * Takes corpId from the params in the action string and finds its memberId. The loop does not
     * break, so with duplicate corpIds the last match wins. With no match, memberId keeps its
     * earlier value.
     */
    public void onEvent(BaseAction event) {
        String actionString = event.getActionString();
        BasicProtocol basicProtocol = new BasicProtocol(actionString);
        corpId = MapUtil.getString(basicProtocol.getParams(), "corpId");
        for (Map<String, String> tempMap :corpsList ) {
            if (corpId.equals(MapUtil.getString(tempMap,"corpId"))) {
                memberId = MapUtil.getString(tempMap,"memberId");
            }
        }
        // The dialog is shown before the request; it is dismissed by the error paths, the
        // exception path, or the 20-second timer.
        showLoadingHandler.sendEmptyMessage(SHOW_PROGRESS);

        Map<String, String> downUser = ObjectFactory.newHashMap();
        downUser.put("corpId", corpId);
        downUser.put("memberId", memberId);

        requestContactVersion(downUser);

        UserInfoManager.getInstance().getUserInfo();
    }

    private void requestContactVersion(Map<String, String> inParams) {
        // 20 * 1000 ms = 20 s fallback dismiss, so the dialog closes even if no response arrives;
        // the success path itself never dismisses.
        showLoadingHandler.sendEmptyMessageDelayed(DISMISS_PROGRESS, 20 * 1000);
        String requestContactVersionURL = (String) UrlData.getUrlData().get("api_0013");
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only corpId is sent; memberId stays local and is used when saving user info.
        paramsMap.put("corpId", MapUtil.getString(inParams, "corpId"));
        HttpAsyncTask task = TaskFactory.createTask(contactHandler, requestContactVersionURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler contactHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> inParams = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(inParams, "errcode");
            if ("0".equals(returnCode)) {

                //清除数据库信息
                MyDataBase.getInstance(mContext).clearMyDataBase();
                ContactsDB.getInstance(mContext).clearContactDb();
                //将登录日期存在本地中
                String currentDay = StringUtil.getCurrentDate();
                // Marks the user as logged in and records the date of this login.
                MyManager.getMyPreference().write("loginDay", currentDay);
                MyManager.getMyPreference().write("isLogin", true);

                //更新本地用户信息 ：企业id，用户id等
                Map<String, String> upUser = UserInfoManager.getInstance().getUserInfo();
                // check is "true" here and "false" on failure; userId from the intent is saved
                // only on the login entry path.
                upUser.put("check", "true");
                upUser.put("memberId", memberId);
                upUser.put("corpId", corpId);
                if ("LoginActivity".equals(enterDetail)) {
                    upUser.put("userId", userId);
                }
                UserInfoManager.getInstance().reSetUserInfo(mContext, upUser);

                //保存客户端版本号
                String versionName = Utils.getVersionName(mContext);
                MyManager.getMyPreference().write("versionName", versionName);

                // The loop iterates over a copy, so removeActivity can change the stack while the
                // loop runs; each HomeActivity is removed and finished before a new one is
                // started.
                List<Activity> activityList = (List<Activity>) ActivityStack.getInstance().getAllActivity().clone();
                for (Activity activity : activityList) {
                    if (activity instanceof HomeActivity) {
                        ActivityStack.getInstance().removeActivity(activity);
                        activity.finish();
                    }
                }

                // Navigation to HomeActivity happens in urlConfighandler, not here.
                requestUrlConfig();
            } else {
                //清除数据库信息
                MyDataBase.getInstance(mContext).clearMyDataBase();
                ContactsDB.getInstance(mContext).clearContactDb();

                // exceptionHandler dismisses the dialog and shows the failure toast. The extra
                // dismiss below is harmless because dismissLoginDialog ignores a null dialog.
                Message exception = exceptionHandler.obtainMessage();
                exception.obj = getResources().getString(R.string.down_contact_fail);
                exceptionHandler.sendMessage(exception);
                //更新本地用户信息
                Map<String, String> upUser = UserInfoManager.getInstance().getUserInfo();
                upUser.put("check", "false");
                UserInfoManager.getInstance().reSetUserInfo(mContext, upUser);
                showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            String exceptionMsg = (String) msg.obj;
            showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            // The toast always shows the fixed down_contact_fail string, not the message carried
            // in msg.
            UIUtils.showToast(mContext, getResources().getString(R.string.down_contact_fail));
        }

    };

    /**
     * Shows the same fixed failure toast whatever text msg.obj holds.
     */
    private Handler exceptionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String exceptionMsg = (String) msg.obj;
            showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            UIUtils.showToast(mContext, getResources().getString(R.string.down_contact_fail));
        }
    };

    private void requestUrlConfig() {
        // Stored coordinates are sent as x and y; if none are stored, both default to empty
        // strings.
        String longitude = MyManager.getMyPreference().read("longitude", "");
        String latitude = MyManager.getMyPreference().read("latitude", "");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("x", longitude);
        paramsMap.put("y", latitude);
        // The config URL is built by UrlData.initConfigUrl from a fixed base address.
        final String appUrlConfigURL = UrlData.initConfigUrl("https://ota.corp-service.example/api/init-config");
        HttpAsyncTask task = TaskFactory.createTask(urlConfighandler, appUrlConfigURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler urlConfighandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> inParams = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(inParams, "errcode");
            // Both branches open HomeActivity and finish this screen; only errcode "0" stores the
            // returned URL config.
            if ("0".equals(returnCode)) {
                UrlDataManager.getInstance().reSetUrlInfo(mContext, inParams);
                IntentUtil.startActivity(mContext, HomeActivity.class, null);
                finish();
            } else {
                IntentUtil.startActivity(mContext, HomeActivity.class, null);
                finish();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            // A network failure also proceeds to the home screen without new config.
            IntentUtil.startActivity(mContext, HomeActivity.class, null);
            finish();
        }

    };

    /**
     * 处理Dialog
     */
    private Handler showLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case SHOW_PROGRESS:
                    showLoginDialog();
                    break;

                case DISMISS_PROGRESS:
                    dismissLoginDialog();
                    break;
            }
        }
    };

    // 等待页面
    private MyProgressDialog mLoadingDialog = null;

    private void showLoginDialog() {
        String message = getResources().getString(R.string.http_request_loading);
        // Builds a new dialog on each call, using the http_request_loading text rather than
        // mLoadingMsg.
        mLoadingDialog = new MyProgressDialog(message);
        showDialog(null, mLoadingDialog);
    }

    private void dismissLoginDialog() {
        // Any exception thrown by dismiss is swallowed.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                // Clearing the field makes later dismiss calls no-ops, such as the 20-second timer
                // firing after an earlier dismiss.
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private String mLoadingMsg;

    @Override
    public void setLoadingMsg(String msg) {
        // The message is stored even with no dialog open, but only an open dialog receives it; the
        // next showLoginDialog does not use it.
        mLoadingMsg = msg;
        if (mLoadingDialog != null) {
            mLoadingDialog.setLoadingMsg(mLoadingMsg);
        }
    }

}
