package com.android.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.android.app.global.Tag;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 定位上报服务：ActionStartLocate 在 locationUploadStartTime 由闹钟启动，在 locationUploadEndTime
 * 以广播 com.service.MyLocationService.cancle 停止。运行期间每 locationUploadRate 秒（0 为每次定位）
 * 把位置（x 经度、y 纬度）上报到 api_0053，并存入偏好 longitude/latitude 供登录、选企业请求使用。
 */
public class MyLocationService extends Service {

	public static final String ACTION_CANCLE = "com.service.MyLocationService.cancle";

	private LocationManager locationManager;
	private long uploadRateMillis;
	private long lastUploadTime;
	private boolean locating = false;

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cancleReceiver, new IntentFilter(ACTION_CANCLE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cancleReceiver, new IntentFilter(ACTION_CANCLE));
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!locating) {
			uploadRateMillis = MapUtil.getLong(UrlData.getConfigData(), Tag.LOCATIONRATE) * 1000;
			if (uploadRateMillis < 0) {
				uploadRateMillis = 0;
			}
			try {
				for (String provider : locationManager.getProviders(true)) {
					locationManager.requestLocationUpdates(provider, uploadRateMillis, 0, locationListener);
					locating = true;
				}
			} catch (SecurityException e) {
				MyLog.e(e);
			}
			if (!locating) {
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cancleReceiver);
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	private void uploadLocation(Location location) {
		String longitude = String.valueOf(location.getLongitude());
		String latitude = String.valueOf(location.getLatitude());
		MyManager.getMyPreference().write(Tag.LONGITUDE, longitude);
		MyManager.getMyPreference().write(Tag.LATITUDE, latitude);

		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put(Tag.MEMBERID, MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), Tag.MEMBERID));
		paramsMap.put(Tag.LOCATIONX, longitude);
		paramsMap.put(Tag.LOCATIONY, latitude);
		String url = MapUtil.getString(UrlData.getUrlData(), Tag.locationSetUrl);
		HttpController.getInstance().execute(TaskFactory.createTask(uploadHandler, url, paramsMap));
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 多个定位源同时上报时按上报间隔取一次
			long now = System.currentTimeMillis();
			if (lastUploadTime != 0 && now - lastUploadTime < uploadRateMillis) {
				return;
			}
			lastUploadTime = now;
			uploadLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private BaseHttpHandler uploadHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			MyLog.d("MyLocationService upload:" + msg.obj);
		}
	};

	private BroadcastReceiver cancleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};
}
