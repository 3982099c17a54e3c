/*
 * Keeps one XMPP client connection as an Android foreground service. Each start opens the local
 * database for the stored member, posts the ongoing notification and asks maybeReconnection to
 * connect. onCreate hands the service itself to the connectivity and phone-state listeners. The
 * connect work runs on a background daemon thread, and a shared static counter lets only one
 * attempt be pending at a time. Credentials come from login.txt through a cached, unmodifiable
 * map, and each state change goes out as the "com.xmpp.connect.state" broadcast, with repeats of
 * the same state partly suppressed.
 */
package com.android.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.Tag;
import com.android.app.global.UrlData;
import com.android.app.manager.IncomePhoneListener;
import com.android.app.manager.xmpp.ConnectivityReceiver;
import com.android.app.manager.xmpp.FlaginfoSocketFactory;
import com.android.app.manager.xmpp.MessagePackageFilter;
import com.android.app.manager.xmpp.MessagePacketListener;
import com.android.app.manager.xmpp.XMPPUtil;
import com.android.app.manager.xmpp.XmppConnectInterface;
import com.android.app.ui.activity.HomeActivity;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.MapUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import wd.android.framework.R;

public class XmppConnectService extends Service{
	
	/** Id of the ongoing notification; message notices use 100, the meeting 1. */
	private static final int FOREGROUND_ID = 2;

	/**
	 * Connection states are sent as the integer extra "state", so receivers see 1, 2 or 3 rather
	 * than the enum.
	 */
	public static enum XmppConnectState{
		DISCONNECTED(1),CONNECTING(2),CONNECTED(3);
		private final int value;
		private XmppConnectState(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	/**
	 * Works as a single-attempt lock: maybeReconnection moves it from 0 to 1, and the connect
	 * thread sets it back to 0 when it ends, whether it logged in, failed or found no user name.
	 * Being static, it is shared by every instance in the process.
	 */
	private static AtomicInteger connectionRunCounter = new AtomicInteger();
	
	private Context mContext;
	private BroadcastReceiver connectivityReceiver;
	private TelephonyManager telephonyManager; 
	private PhoneStateListener phoneStateListener;
	private MessagePacketListener messageListeners;
	
	/**
	 * Holds the last state broadcast and how many identical repeats were dropped since then; both
	 * are static and written by the connect thread and by xmppDisConnect.
	 */
	private static volatile int lastConnectState = -1;
	private static volatile int lastConnectDropCount = 0;
	private static volatile boolean wasLogin = false;
	
	/**
	 * Credentials are loaded lazily from login.txt and stay null until a read succeeds; after that
	 * the same unmodifiable map is reused until onDestroy clears it.
	 */
	private Map<String, String> userInfo = null;
	/**
	 * Guards the one-time file read in initUserInfo.
	 */
	private Object mutex = new Object();
	private MessagePackageFilter mMessagePackageFilter;
	
	private XMPPTCPConnection xmppConnection;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		messageListeners = MessagePacketListener.getInstantce(this);
		mMessagePackageFilter = new MessagePackageFilter();
		addRegisterBordcast();
	}

	/**
	 * Each call starts a new daemon thread for the whole connect and login sequence, keeping
	 * network work off the calling thread; synchronized only covers starting that thread.
	 */
	private synchronized void xmppConnect() {  
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					//获取用户信息
					Map<String, String> userMap = initUserInfo();
					
					String username = MapUtil.getString(userMap, "user_count");
					String password = MapUtil.getString(userMap, "password");
					
					// An empty user name ends the attempt before any broadcast and frees the
					// counter, so a later call may try again.
					if ("".equals(username)) {
						connectionRunCounter.set(0);
						return ;
					}
					
					sendConnectStateBordcast(XmppConnectState.CONNECTING.getValue());
					// Any previous connection is dropped first and its errors ignored, so the
					// field never leaves an older socket open behind the new one.
					if (xmppConnection != null) {
						try {
							xmppConnection.disconnect();
						} catch (Exception e) {
						}
					}
					xmppConnection = newConnection();
					// The packet listener is attached before connect and login, so packets
					// arriving during that sequence already reach messageListeners.
					xmppConnection.addPacketListener(messageListeners, mMessagePackageFilter);
					xmppConnection.connect();

					xmppConnection.login(username, password);
					sendConnectStateBordcast(XmppConnectState.CONNECTED.getValue());
					
				} catch (Exception e) {
					// Any failure in building, connecting or logging in is reported as
					// DISCONNECTED, and the exception itself is discarded.
					sendConnectStateBordcast(XmppConnectState.DISCONNECTED.getValue());
				}
				wasLogin = true;
				// Releasing the counter last lets maybeReconnection start the next attempt;
				// without this reset no further connect could start in this process.
				connectionRunCounter.set(0);
			}	
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 服务器地址、端口和域名取自配置文档（xmpp_host、xmpp_port、xmpp_domain）
	 */
	private XMPPTCPConnection newConnection() {
		Map<String, Object> config = UrlData.getConfigData();
		ConnectionConfiguration configuration = new ConnectionConfiguration(MapUtil.getString(config, Protocol.XMPP_HOST),
				MapUtil.getInt(config, Protocol.XMPP_PORT), MapUtil.getString(config, Tag.XMPP_DOMAIN));
		// With security mode disabled no TLS is negotiated, and the stream runs over the socket
		// made by FlaginfoSocketFactory.
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		configuration.setSocketFactory(new FlaginfoSocketFactory());
		return new XMPPTCPConnection(configuration);
	}

	/**
	 * A connect starts only when there is no authenticated connection and the counter is 0.
	 * compareAndSet makes the check and the claim one atomic step, so two callers at once produce
	 * a single attempt.
	 */
	public void maybeReconnection() {
		if ((xmppConnection == null || !xmppConnection.isAuthenticated()) && connectionRunCounter.compareAndSet(0, 1)) {
			xmppConnect();
		}
	}
	
	public void xmppLogin(String xmppUser, String xmppPassword) {
		
	}

	private void setPingManager(Connection connection) {
	}
	
    @Override
    public IBinder onBind(Intent intent) {
		return mBinder;
    }
    
    /**
     * DISCONNECTED is broadcast, subject to repeat suppression, even when no connection existed or
     * disconnect threw.
     */
    public void xmppDisConnect() {
		try {
			if (xmppConnection != null) {
				xmppConnection.disconnect();
			}
		} catch (Exception e) {
		}
		sendConnectStateBordcast(XmppConnectState.DISCONNECTED.getValue());
    }
    
    @Override
	public void onDestroy() {
		// Local data and cached credentials are cleared first, then the receivers, then the
		// connection. Unregistering relies on the registration done in onCreate, because
		// unregisterReceiver throws for a receiver that was never registered.
		MyDataBase.getInstance(mContext).clearMyDataBase();
		userInfo = null;
		
		unregisterConnectivityReceiver();
		
		xmppDisConnect();
		super.onDestroy();
	}

	/**
     * 
     * 增加网络监听
     * 
     */
    private void addRegisterBordcast() {
    	
        // Both listeners receive this service and are registered right away in onCreate, so
        // changes that happen before the first start command are already seen.
        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new IncomePhoneListener(this);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerConnectivityReceiver();
        registerNotificationReceiver();
	}
	
    /**
     * Registers a connectivity receiver to the service.
     */
    private void registerConnectivityReceiver() {
        // 监听来电
        telephonyManager.listen(phoneStateListener,96);
        // Only the connectivity-change action is registered, and unregisterConnectivityReceiver
        // removes that same receiver again.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }
    
    /**
     * 销毁广播
     * 
     */
    private void unregisterConnectivityReceiver() {
        // LISTEN_NONE stops all phone-state callbacks to this listener, undoing the listen call
        // made at registration.
        telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(connectivityReceiver);
    }

    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.androidpn.client.SHOW_NOTIFICATION");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLICKED");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLEARED");
        
    }
    
    /**
     * A state equal to the last one is dropped while the drop count is 0 or 1, so a repeat is
     * suppressed at most twice in a row. Sending CONNECTING four times broadcasts the 1st, drops
     * the 2nd and 3rd (count 1, then 2), and broadcasts the 4th, which resets the count to 0; a
     * different state is always sent.
     */
    public void sendConnectStateBordcast(int state) {
			
		if (lastConnectState == state && lastConnectDropCount <=1) {
			lastConnectDropCount++;
			XMPPUtil.print("drop stateBordcast "+state);
			
		} else {
			lastConnectDropCount = 0;
			lastConnectState = state;
			XMPPUtil.print("send stateBordcast "+state);
			Intent intent = new Intent();
			intent.setAction("com.xmpp.connect.state");
			intent.putExtra("state", state);
			mContext.sendBroadcast(intent);
		}
	}
    
    
	/**
	 * Uses a double-checked lazy load: the outer null test avoids locking once loaded, and the
	 * inner test stops two threads from both reading the file. It returns null when login.txt is
	 * absent, and userInfo stays null, to be retried on the next call, when the read or the JSON
	 * parse fails.
	 */
	private Map<String, String> initUserInfo() {

		if (userInfo == null) {
			synchronized (mutex) {
				if (userInfo == null) {
					FileInputStream inStream = null;
					try {
						String fileName = MainApp.getApp().getFilesDir().getAbsolutePath()+"/login.txt";
						if (!IoUtil.isFileExist(fileName)) {
							return null;
						}else{
							inStream = new FileInputStream(fileName);
						}
						
						// The buffer is sized from available(), the file's remaining byte count,
						// and filled with a single read.
						byte[] readByte = new byte[inStream.available()];
						inStream.read(readByte);
						userInfo = JSON.parseObject(readByte, Map.class);
						// Wrapping the map as unmodifiable stops callers that share the cached map
						// from changing it.
						userInfo = Collections.unmodifiableMap(userInfo);

					} catch (Exception e) {
						
					}finally{
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return userInfo;
	}
	
	/**
	 * Runs on every start: the credentials read here pick the memberId and corpId for the database
	 * before any connect, then the service goes to the foreground and a connect is attempted if
	 * needed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//Main thread needs to get a database connection
		Map<String, String> mUserInfo = initUserInfo();
		String memberId = MapUtil.getString(mUserInfo, "memberId");
		String corpId = MapUtil.getString(mUserInfo, "corpId");
		MyDataBase.getInstance(mContext, memberId, corpId);
		
		String appName = getResources().getString(R.string.app_name);
	    // This first Notification only supplies the icon id that the builder below reuses.
	    Notification notification = new Notification(com.jalravel.umsapp.aphone.appid98.R.drawable.app_icon, appName, System.currentTimeMillis());
	    //点击事件
	    Intent notificationIntent = new Intent(this, HomeActivity.class);
	    // Tapping the notification opens HomeActivity.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	    // From Android 8 a notification needs a channel; the service runs in the foreground under it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("xmpp_connect", appName, NotificationManager.IMPORTANCE_LOW));
	    }
	    notification = new NotificationCompat.Builder(this, "xmpp_connect").setSmallIcon(notification.icon).setTicker(appName).setContentTitle(appName).setContentText(appName).setContentIntent(pendingIntent).build();
	    // Because the id is fixed, calling startForeground on each start replaces the same
	    // notification instead of adding copies.
	    startForeground(FOREGROUND_ID, notification);
	    
		maybeReconnection();
		// START_STICKY asks the system to recreate the service after it is killed, and the restart
		// comes back through this method and reconnects.
		return START_STICKY;
	}	
	
    /**
     * This binder is returned by onBind, and its login call forwards to xmppLogin.
     */
    private final XmppConnectInterface.Stub mBinder = new XmppConnectInterface.Stub() {

		@Override
		public void login(String xmppUser, String xmppPassowrd)
				throws RemoteException {
			xmppLogin(xmppUser, xmppPassowrd);
		}

		@Override
		public boolean sendMessage(String from, String to, String content, String uuid)
				throws RemoteException {
			
			return false;
		}
	};
	
}
