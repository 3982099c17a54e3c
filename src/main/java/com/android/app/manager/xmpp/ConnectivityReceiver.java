package com.android.app.manager.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.app.service.XmppConnectService;

/**
 * 网络变化监听：网络恢复连接时让 XmppConnectService 重连（运行时注册 CONNECTIVITY_ACTION）。
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private final XmppConnectService connectService;

	public ConnectivityReceiver(XmppConnectService connectService) {
		this.connectService = connectService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		XMPPUtil.print("ConnectivityReceiver.onReceive " + intent.getAction());
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			connectService.maybeReconnection();
		}
	}
}
