/*
 * Reacts to the force-logout broadcast: it clears the JPush alias and stops push delivery, sets
 * the stored user info's "check" entry to "false" and saves it through
 * UserInfoManager.resetUserInfo, then asks EventProcessor to open the login route. Broadcasts with
 * any other action are ignored.
 */
package com.android.app.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;

import java.util.Map;

/**
 * Class Corresponding: 强制登出接收器
 */
public class ForceLogoutReceiver extends BroadcastReceiver {
    public static final String ACTION_FORCE_LOGOUT = "com.jalravel.umsapp.aphone.ACTION_FORCE_LOGOUT";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // 强制登出标识
        if (ACTION_FORCE_LOGOUT.equals(action)) {
            // 首先删除Jpush
            JPushInterface.setAlias(context, 0, "");  // 设置 别名为空字符串
            JPushInterface.stopPush(context);  // 终止  Push 停止Push服务

            Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
            // 此处的登出不需要接口
            userMap.put("check", "false");
            UserInfoManager.getInstance().resetUserInfo(context, userMap);
            // 退出登录成功以后跳转到登录页面
            EventProcessor.getInstance().addAction("umsapp://view/login", context);
        }
    }
}
