/* Stand-in for the JPush SDK's JCommonService, the SDK's own service that the app subclasses
 * (MyJCommonService). The stand-in keeps no connection of its own, so nothing binds to it. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
