package com.android.app.manager.xmpp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.app.service.XmppConnectService;

public class PhoneStateChangeListener extends PhoneStateListener {
    private static boolean phoneStateChange = false;
    private final XmppConnectService connectService;

    public PhoneStateChangeListener(XmppConnectService connectService) {
        this.connectService = connectService;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {

        switch (state) { // 0.关闭 1.建立中 2.开启 3.暂停
            case TelephonyManager.DATA_DISCONNECTED: // 手机当前的连接状态为移动网络断开
                phoneStateChange = false;
                break;
            case TelephonyManager.DATA_CONNECTED:
                if (!phoneStateChange && connectService != null) {
                    connectService.maybeReconnection();
                }
                phoneStateChange = true;
                break;
            default:

        }
    }
}
