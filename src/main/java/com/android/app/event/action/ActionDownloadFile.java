/*
 * Downloads a file from a URL sent by the web page into the current user's Roc folder, and streams
 * progress and the result back to the page. The constructor parses the request and fixes the
 * folder. render derives the file name on a worker thread, then posts a message whose handler
 * starts an OkHttpUtils GET with a FileCallBack that writes into that folder. One shared
 * fileProgress map collects the saved path, the latest progress and finally the success or failure
 * fields, and the whole map is sent on each callback.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

import okhttp3.Call;

public class ActionDownloadFile extends BaseAction {

    private static final String TAG = "ActionDownloadFile";
    private String url;
    private String fileName;
    private String folderPath;
    private Map<String, String> fileDetail = ObjectFactory.newHashMap();
    Map<String, Object> fileProgress;
    /**
     * This Handler is built with the no-argument constructor, so its messages run on the looper of
     * the thread that creates this action. url, folderPath and fileName are read when the message
     * arrives, not when it is posted.
     */
    private Handler downloadFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(folderPath, fileName) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            MyLog.d("ActionDownloadFile-onError:" + e);
                            errMsgFail.put("errmsg", mContext.getResources().getString(
                                    R.string.file_download_fail));
                            // The failure fields are merged into the same map that already holds
                            // url and progress, so the page receives them together on the
                            // file-down channel.
                            fileProgress.putAll(errMsgFail);
                            ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-down", fileProgress);
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            MyLog.d("ActionDownloadFile-inProgress:" + progress);
                            // Progress is formatted to two decimal places, so a value of 0.5 is
                            // sent as "0.50".
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            String finalProgress = decimalFormat.format(progress);
                            fileProgress.put("progress", finalProgress);
                            ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-progress",
                                    fileProgress);
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            MyLog.d("ActionDownloadFile-onResponse:");
                            fileProgress.putAll(errMsg);
                            ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-down", fileProgress);
                        }
                    });

        }
    };

    @SuppressWarnings("unchecked")
    public ActionDownloadFile(String actionStr, Context mContext, Object data) {
        super(actionStr, mContext);
        fileDetail = JSON.parseObject(data.toString(), Map.class);
        url = MapUtil.getString(fileDetail, "url");
        fileProgress = ObjectFactory.newHashMap();
        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
        folderPath = FileUtil.CURRENT_PATH + "/" + userId + "/Roc/";
        MyLog.d("WWW==folderPath:" + folderPath);
    }

    @Override
    public void render() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // fileName is assigned before the message is sent, so the handler builds its
                // FileCallBack with the derived name.
                fileName = FileUtil.getFileNameFromURL(url);
                downloadFileHandler.sendEmptyMessage(0);
                MyLog.d("ActionDownloadFile-filename:" + fileName);
                fileProgress.put("url", folderPath + fileName);
            }
        }).start();

    }
}
