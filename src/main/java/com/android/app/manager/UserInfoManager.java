/*
 * Persists login user data as a JSON object in login.txt in the app's private files folder, behind
 * a lazily created single instance. getUserInfo rereads the file on every call. The reSetUserInfo
 * variants write a map, serialized first, or a ready JSON string, then drop the instance and clear
 * its cached map.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title:登录数据管理器
 * </p>
 */
public class UserInfoManager {
    private static UserInfoManager instance = null; // 单例对象
    private Map<String, String> userData = ObjectFactory.newHashMap(); // 登录用户对象

    // 单例
    private UserInfoManager() {
        // Replaces the field's initial empty map with the file's content.
        userData = initUserInfo();
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }

        return instance;
    }

    /**
     * <p>Title: 重置UserInfo</p>
     */
    @SuppressWarnings("unused")
    public boolean reSetUserInfo(Context activity, String content) {
        boolean ret = false;

        // 重新写入login.txt
        FileOutputStream fos = null;
        try {
            fos = activity.openFileOutput("login.txt", Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            // getUserInfo returns the very map it stores in userData, so clearing it also empties
            // the map a caller got from the last getUserInfo call.
            instance = null;
            userData.clear();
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

    public boolean resetUserInfo(Context activity, Map<String, String> userMap) { return reSetUserInfo(activity, userMap); }

    /**
     * <p>Title: 根据参数重新设置login.txt文件</p>
     */
    public boolean reSetUserInfo(Context activity, Map<String, String> userMap) {
        // 获取新的用户数据
        JSONObject contentJson = new JSONObject();
        Set<String> keys = userMap.keySet();
        for (String mKey : keys) {
            // The JSON is built before delegating, so the later clear of userData cannot lose
            // entries from a map the caller took from getUserInfo and passed back here.
            contentJson.put(mKey, MapUtil.getString(userMap, mKey));
        }

        return reSetUserInfo(activity, contentJson.toJSONString());
    }

    /**
     * <p>Title: 获取登录信息</p>
     */
    @SuppressLint("SdCardPath")
    private Map<String, String> initUserInfo() {
        Map<String, String> myMap = null;
        FileInputStream inStream = null;
        try {
            String path = MainApp.getApp().getFilesDir().getAbsolutePath() + "/login.txt"; //文件路径

            boolean fileExist = IoUtil.isFileExist(path); // 文件是否存在
            if (!fileExist) {
                myMap = ObjectFactory.newHashMap(); //返回新空对象
            } else {
                inStream = new FileInputStream(path);
                // available() is taken as the file size, and a single read fills the buffer.
                int length = inStream.available();
                byte[] readByte = new byte[length];
                inStream.read(readByte);
                inStream.close();
                // The cast is unchecked, so values in the file are not verified to be strings.
                myMap = (Map<String, String>) JSON.parseObject(readByte, Map.class);
            }
        } catch (Exception e) {
            myMap = ObjectFactory.newHashMap(); //返回新空对象
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return myMap;
    }

    /**
     * <p>Title: 获取用户信息</p>
     */
    public Map<String, String> getUserInfo() {
        // Reading the file on each call makes anything reSetUserInfo wrote visible at once. Each
        // returned map also becomes the cached one.
        userData = initUserInfo();
        return userData;
    }
}
