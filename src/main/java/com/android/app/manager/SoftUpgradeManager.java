/*
 * Asks the server whether a newer version exists by sending the current version name, then turns
 * the reply's "type" into one of three update codes posted to the caller's handler. The download
 * URL and the reply's version are kept for later. updateSoft relies on a previous check having
 * stored the URL: it verifies free space, opens the URL in a browser and exits the app. A private
 * handler converts download progress and completion messages into messages for the caller's
 * handler and starts the installer.
 */
package com.android.app.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SoftUpgradeManager {
    /**
     * 请求正常返回值
     */
    private final String HTTP_OK = "0";

    /**
     * 不升级
     */
    public static final String UPDATE_NONEED = "0";

    /**
     * 自由升级
     */
    public static final String UPDATE_FREE = "1";

    /**
     * 强制升级
     */
    public static final String UPDATE_FORCE = "2";

    private Context context;

    /**
     * Caller's handler; update results arrive as TYPE_DIALOG_UPDATE with an UPDATE_* code as obj,
     * and failures as TYPE_UPDATE_FAILED or TYPE_DIALOG_FAILED.
     */
    private Handler softUpdateHandler = null;

    private String apkUrl;

    private String version;

    public static final int TYPE_DIALOG_UPDATE = 0;

    public static final int TYPE_DIALOG_SOFTDOAN = 1;

    public static final int TYPE_DIALOG_FAILED = 2;

    public static final int TYPE_UPDATE_FAILED = 3;

    /**
     * A non-"0" errcode or an unrecognised type both map to UPDATE_NONEED. The version is stored
     * for any successful reply, while apkUrl is set only for "optional" and "mandatory".
     */
    public BaseHttpHandler updataHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            String errCode = MapUtil.getString(map, "errcode");
            if (HTTP_OK.equals(errCode)) {
                String type = MapUtil.getString(map, "type");
                version = MapUtil.getString(map, "version");
                if ("none".equals(type)) {
                    // 如果是不升级。
                    softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
                } else if ("optional".equals(type)) {
                    // 自由提示升级
                    apkUrl = MapUtil.getString(map, "url");
                    softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_FREE));
                } else if ("mandatory".equals(type)) {
                    // 强制升级
                    apkUrl = MapUtil.getString(map, "url");
                    softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_FORCE));
                } else {
                    // 其他格式均不升级
                    softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
                }
            } else {
                softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(TYPE_DIALOG_UPDATE, UPDATE_NONEED));
            }
        }
    };

    /**
     * 检查软件版本
     */
    public void checkSoftUpadte() {

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        // The server decides the update type from this installed version name.
        paramsMap.put("version", Utils.getVersionName(context)/* 指定版本 */);
        // The endpoint comes from the UrlData table under the key "api_0034".
        String messageUrl = MapUtil.getString(UrlData.getUrlData(), "api_0034");
        HttpAsyncTask upgrade = TaskFactory.createTask(updataHandler, messageUrl, paramsMap);
        HttpController.getInstance().execute(upgrade);
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getVersion() {
        return version;
    }

    public SoftUpgradeManager(Context context,Handler softUpdateHandler) {
        this.context = context;
        this.softUpdateHandler = softUpdateHandler;
    }

    /**
     * Must follow a check that returned "optional" or "mandatory", since only those replies set
     * apkUrl.
     */
    public void updateSoft(){
        //判断当前空间大小
        if(!hasEnoughSpace()){
            //空间不足
            UIUtils.showToast(context, R.string.has_no_space_tips);
            // With too little space the caller gets TYPE_UPDATE_FAILED and no download starts.
            softUpdateHandler.sendEmptyMessage(TYPE_UPDATE_FAILED);
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApp.getApp().startActivity(browserIntent);
        // The app exits right after handing the download to the browser.
        MainApp.getApp().exitApp();
    }

    /**
     * Reacts to message codes 100 (exit the app), 1 (install a downloaded file longer than 10
     * bytes) and 10 (progress). Every other code is reported to the caller as TYPE_DIALOG_FAILED.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MainApp.getApp().exitApp();
                    break;
                case 1:
                    // 下载完成后安装
                    if (msg.obj != null) {
                        File apkFile = (File) msg.obj;
                        if (apkFile != null && apkFile.exists() && apkFile.length() > 10) {
                            try {
                                installAPK(apkFile.getAbsolutePath(), context);
                            } catch (Exception e) {
                                MyLog.e(e);
                            }
                        }
                    }
                    break;
                case 10:
                    // 做下载进度处理
                    if (msg.obj != null) {
                        long progress = 0;
                        long totalLength = 0;
                        long percent;
                        String txtProgress;

                        if (msg.obj instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> process = (Map<String, String>) msg.obj;
                            // For example, progress "51200" and totalLength "204800" give
                            // "50/200[kb]" and percent 25.
                            progress = Long.parseLong(process.get("progress"));
                            totalLength = Long.parseLong(process.get("totalLength"));
                            txtProgress = (progress / 1024) + "/" + (totalLength / 1024) + "[kb]";
                            percent = 100 * progress / totalLength;

                        } else {
                            txtProgress = (String) msg.obj;
                            // A plain-text status sets percent to 1000, outside the 0 to 100 range
                            // of the map case, and both lengths stay 0.
                            percent = 1000;
                        }
                        long[] arr = {progress, totalLength};
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("process", txtProgress);
                        map.put("dldlength", progress);
                        map.put("totalLength", totalLength);
                        map.put("percent", percent + "");
                        // Progress reaches the caller as message code 1, the same value as
                        // TYPE_DIALOG_SOFTDOAN.
                        softUpdateHandler.sendMessage(softUpdateHandler.obtainMessage(1, map));
                    }
                    break;
                default:
                    softUpdateHandler.sendEmptyMessage(TYPE_DIALOG_FAILED);
                    break;
            }
        }
    };

    // 安装APK并退出应用
    private void installAPK(String filePath, Context cxt) {

        if (filePath != null) {
            File install = new File(filePath);
            if (install != null) {
                Intent apkintent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type is set only for paths ending in ".apk"; other
                // paths launch a bare ACTION_VIEW with no data.
                if (filePath.endsWith(".apk")) {
                    apkintent.setDataAndType(Uri.fromFile(install), "application/vnd.android.package-archive");
                }
                cxt.startActivity(apkintent);
                MainApp.getApp().exitApp();
            }
        }
    }

    /**
     * 判断升级目录剩余空间是否大于5MB
     */
    private boolean hasEnoughSpace() {
        boolean flag = false;
        File dir = MyManager.getDirData().getDir("update_apk/");
        try {
            long last_space = this.checkLastSpacePrivate(dir);
            // The threshold is 5 × 1024 × 1024 = 5,242,880 bytes; any exception while measuring
            // also counts as not enough space.
            if (last_space > 5 * 1024 * 1024) {
                flag = true;
            }
        } catch (Exception e) {
            MyLog.e(e);
        }

        return flag;
    }

    private long checkLastSpacePrivate(File path) throws Exception {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Four blocks are held back; for example, 1000 free blocks of 4096 bytes report 996 × 4096
        // = 4,079,616 bytes, which fails the 5 MB check.
        long availableBlocks = stat.getAvailableBlocks() - 4;
        return availableBlocks * blockSize;
    }
}
