/*
 * Supplies the app-specific settings that the AppConfig base class requests through its init
 * hooks: the bean tables to create, crash reporting turned off, the default HTTP headers and the
 * DEBUG log level. The header set is built from the stored access token and the device and app
 * identifiers, then handed to HttpConfig as a whole. The headers therefore reflect the token as it
 * stood when initHttpConfig ran.
 */
package com.android.custom;

import android.os.Build;

import com.android.app.db.bean.UserBean;
import com.android.app.global.Protocol;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.cache.fi.bean.CacheImageBean;
import com.android.common.db.DatabaseConfig;
import com.android.common.http.HttpConfig;
import com.android.framework.global.AppConfig;
import com.android.util.EnvironmentInfo;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MainConfig extends AppConfig {
	@Override
	protected void initTables() {
		// Each bean class registered here gets a table through DatabaseConfig, so a newly
		// persisted bean needs its own line here.
		DatabaseConfig.initTable(CacheImageBean.class);
		DatabaseConfig.initTable(CacheBean.class);
		DatabaseConfig.initTable(UserBean.class);
	}
	
	@Override
	protected boolean initCrashReportFlag() {
		return false;
	}
	
	@Override
	protected void initHttpConfig() {
		// An empty string is used when no token has been stored, so the ACCESSTOKEN header is
		// always put into the map.
		String accessToken = MyManager.getMyPreference().read("ACCESSTOKEN", "");
		Map<String, String> headerMap = ObjectFactory.newHashMap();
		headerMap.put("X-DEVICE-ID", EnvironmentInfo.getAndroidId(MainApp.getApp()));
		headerMap.put("X-DEVICE-TYPE", "PHONE");
		headerMap.put("X-OS", "ANDROID");
		headerMap.put("X-OS-VERSION", Build.VERSION.SDK);
		headerMap.put("X-APP-ID", Protocol.appId);
		headerMap.put("ACCESSTOKEN", accessToken);
		headerMap.put("X-APP-VERSION", Protocol.appVersion);
		String deviceName = Protocol.deviceName;
		try {
			// The device name is percent-encoded as UTF-8 before it becomes a header value; if
			// encoding throws, the unencoded name is kept.
			deviceName = URLEncoder.encode(deviceName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		headerMap.put("X-DEVICE-NAME", deviceName);
		
		// The whole map goes to HttpConfig at once; MyServiceManager.onDestroy later clears
		// HttpConfig's header map again.
		HttpConfig.resetHeaderMap(headerMap);
	}
	
	/*日志打印级别*/
	@Override
	protected MyLog.MyLogManager.Level initLogLevel() {
		return MyLog.MyLogManager.Level.DEBUG;
	}

}
