/*
 * Keeps the service URL configuration as a map loaded from urldata.txt in the app's private files
 * folder, behind a lazily created single instance. getUrlInfo returns the cached map and reloads
 * it from the file when it is empty. If the file yields nothing, getUrlInfo starts an asynchronous
 * request whose handler writes a successful reply back to the file. Writing the file drops the
 * cached instance, so the next getInstance call reads the file again.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title:服务URL参数 </p>
 */
public class UrlDataManager {
    private static UrlDataManager instance = null; // 单例对象
    private Map<String, Object> urlData; // URL数据对象
    private BaseHttpHandler urlConfighandler;
    /**
     * The response's errcode must equal this string for the reply to be saved.
     */
    protected final String HTTP_OK = "0"; // http请求成功

    /**
     * <p>Title: 获取实例</p>
     */
    public static UrlDataManager getInstance() {
        if (instance == null) {
            instance = new UrlDataManager();
        }

        return instance;
    }

    // 单例
    private UrlDataManager() {
        urlData = ObjectFactory.newHashMap();

        //初始化处理器
        urlConfighandler = new BaseHttpHandler() {
            @SuppressWarnings("unchecked")
            @Override
            protected void onMessageHandle(Message msg) {
                Map<String, Object> msgMap = (Map<String, Object>) msg.obj;

                //系统活动信息
                String returnCode = MapUtil.getString(msgMap, "errcode");
                if (HTTP_OK.equals(returnCode)) {
                    // The whole response map, errcode included, becomes the new file content. The
                    // handler does not put it into urlData directly, but the reset clears the
                    // cache, so the next read picks it up from the file.
                    UrlDataManager.getInstance().reSetUrlInfo(MainApp.getApp(), msgMap);
                }
            }

            @Override
            protected void onExceptionHandle(Message msg) {
                super.onExceptionHandle(msg);
            }
        };

        // Replaces the empty map created above with whatever the file holds.
        urlData = initUrlInfo();
    }

    /**
     * <p>Title: 重置URL配置文件</p>
     */
    @SuppressWarnings("unused") public boolean reSetUrlInfo(Context activity, String content) {
        boolean ret = false;

        // 重新写入urldata.txt
        FileOutputStream fos = null;
        try {
            fos = activity.openFileOutput("urldata.txt", Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            // With both the instance and the cached map cleared, a new getInstance or a getUrlInfo
            // on this instance rereads the file. A caller still holding the map from getUrlInfo
            // sees it emptied.
            instance = null; //清空单例
            urlData.clear();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * <p>Title: 根据参数重新设置urldata.txt文件</p>
     */
    public boolean reSetUrlInfo(Context activity, Map<String, Object> userMap) {
        // 获取新的URL数据
        JSONObject contentJson = new JSONObject();
        Set<String> keys = userMap.keySet();
        for (String mKey : keys) {
            // Values are copied as they are, so nested maps and lists stay structured in the
            // written JSON.
            contentJson.put(mKey, userMap.get(mKey));
        }

        return reSetUrlInfo(activity, contentJson.toJSONString());
    }

    /**
     * <p>Title: 读取URL配置信息</p>
     */
    @SuppressLint("SdCardPath")
    private Map<String, Object> initUrlInfo() {
        Map<String, Object> urlData = null;
        FileInputStream inStream = null;

        try {
            String path = MainApp.getApp().getFilesDir().getAbsolutePath() + "/urldata.txt"; //文件路径
            boolean fileExist = IoUtil.isFileExist(path); // 文件是否存在

            if (!fileExist) {
                urlData = ObjectFactory.newHashMap();  //返回新空对象
            } else {
                inStream = new FileInputStream(path);
                // available() is taken as the file size, and a single read fills the buffer.
                int length = inStream.available();
                byte[] readByte = new byte[length];
                inStream.read(readByte);
                inStream.close();
                urlData = JSON.parseObject(readByte, Map.class);
            }
        } catch (Exception e) {
            // A missing or unparsable file yields an empty map rather than an exception.
            urlData = ObjectFactory.newHashMap();  //返回新空对象
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return urlData;
    }

    /**
     * <p>Title: 获取URL配置信息，本地无数据时请求配置</p>
     */
    public Map<String, Object> getUrlInfo() {
        if (urlData != null && !urlData.isEmpty()) {
            return urlData;
        } else {
            urlData = initUrlInfo();

            // The remote request starts only when the reload still yields nothing. Because the
            // request is asynchronous, this call still returns the empty result.
            if (urlData == null || "".equals(urlData) || urlData.size() == 0) {
                requestUrlConfig();
            }

            return urlData;
        }
    }

    /**
     * <p>Title: 请求配置</p>
     */
    private void requestUrlConfig() {
        String appUrlConfigURL = com.android.app.global.UrlData.initConfigUrl("https://config.example/api/init-config");
        // The task reports to urlConfighandler, which saves the reply only on success. On failure
        // the base exception handling runs and nothing is stored.
        HttpAsyncTask task = TaskFactory.createTask(urlConfighandler, appUrlConfigURL);
        HttpController.getInstance().execute(task);
    }
}
