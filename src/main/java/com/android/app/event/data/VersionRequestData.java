package com.android.app.event.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.android.app.event.EventProcessor;
import com.android.app.manager.SoftUpgradeManager;
import com.android.app.manager.updatamanager.DownloadService;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.dialog.ConfirmUpdataDialog;
import com.android.app.ui.fragment.dialog.SoftUpdateDialog;
import com.android.custom.MainApp;
import com.android.custom.util.AppUtils;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

/**
 * Title: VersionRequestData<br/>
 * Description：版本更新<br/>
 */

public class VersionRequestData extends BaseData {
    private static final String TAG = "UserInfoRequestData";
    private TextView version;
    private SoftUpgradeManager upgradeManager;
    private boolean isToast;
    /**
     * Created lazily on the first forced update and reused afterwards; progress messages are
     * ignored while it is null.
     */
    private SoftUpdateDialog mSoftDownloadDialog = null;
    private String updateType;//1:非强制更新；2：强制更新

    private Context mContext;

    public VersionRequestData(String name, Object data, Context context) {
        super(name, data, context);
        this.mContext = context;
    }

    @Override
    public void render() {
        String version = Utils.getVersionName(mContext);
        String appName = AppUtils.getAppName(mContext);
        Map<String, String> versionMap = ObjectFactory.newHashMap();
        versionMap.put("version", version);
        versionMap.put("appName", appName);
        EventProcessor.getInstance().addAction("umsapp://data/load", versionMap, mContext);

        // upgradeManager is created only here, so checkSoftUpdate must not run before render has
        // taken this branch.
        if (mContext instanceof MyBaseActivity) {
            upgradeManager = new SoftUpgradeManager(mContext, softUpdateHandler);
            checkSoftUpdate();
        }
    }


    public void checkSoftUpdate() {
        upgradeManager.checkSoftUpadte();
    }

    //软件更新消息处理
    private Handler softUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String updateStr = (String) msg.obj;
                    // Only the first character counts. A string starting with "2" selects the
                    // forced flow, one starting with "1" the optional flow, and anything else is
                    // treated as already up to date.
                    updateType = updateStr.substring(0,1);  //type, 更新提示: 1:提醒更新；2：强制更新

                    if ("2".equals(updateType) || "1".equals(updateType)) {
                        showSoftUpdateDialog(updateType);

                    } else {
                        // The "already newest" toast appears only when isToast is set.
                        if (isToast) {
                            String isNewVersion = mContext.getResources().getString(R.string.is_new_version);
                            UIUtils.showToast(mContext, isNewVersion);
                        }
                    }
                    break;
                case 1:
                    // Progress values are forwarded only once the progress dialog exists.
                    Map<String, Object> percentMap = (Map<String, Object>) msg.obj;
                    if (mSoftDownloadDialog != null) {
                        mSoftDownloadDialog.setProcessInfo(percentMap);
                    }
                    break;
                case 2:
                    UIUtils.showToast(mContext, "升级失败");
                    break;
                case 3:
                    mSoftDownloadDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The version shown comes from the manager's latest check. Button presses come back to
     * mOnButtonClickListener, which reads the updateType field rather than this parameter.
     */
    private void showSoftUpdateDialog(String updateType) {
        ConfirmUpdataDialog confirmUpdateDialog = new ConfirmUpdataDialog();
        confirmUpdateDialog.onCallBackListener(mOnButtonClickListener);
        Bundle mBundle = new Bundle();
        mBundle.putString("key", updateType);
        mBundle.putString("version", upgradeManager.getVersion());
        ((MyWebViewActivity)mContext).showDialog(mBundle, confirmUpdateDialog);
    }

    private ConfirmUpdataDialog.OnButtonClickListener mOnButtonClickListener = new ConfirmUpdataDialog.OnButtonClickListener() {
        @Override
        public void onPositive() {
            // An optional update downloads in a background service, so the user can keep using the
            // app.
            if ("1".equals(updateType)) {
                Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
                intent.putExtra("url", upgradeManager.getApkUrl());
                mContext.startService(intent);
            } else if ("2".equals(updateType)) {
                //版本强制更新
                showSoftDownloadDialog();
                // The progress dialog is shown before updateSoft starts, so that progress messages
                // have a dialog to update.
                upgradeManager.updateSoft();
            }
        }

        @Override
        public void onNegative() {
            // Declining an optional update does nothing, but declining a forced one exits the app.
            if ("2".equals(updateType)) {//强制更新
                MainApp.getApp().exitApp();//退出应用
            }
        }
    };

    private void showSoftDownloadDialog() {
        // Reusing a single instance keeps progress messages and the final dismiss pointed at the
        // dialog on screen.
        if (mSoftDownloadDialog == null) {
            mSoftDownloadDialog = new SoftUpdateDialog();
        }
        ((MyWebViewActivity)mContext).showDialog(null, mSoftDownloadDialog);
    }
}
