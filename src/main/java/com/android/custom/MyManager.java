/*
 * Static accessors that fetch shared services from the BaseManager registry. The image manager and
 * the preference store are created and registered through MyServiceManager on first request, so
 * later callers get the same instance. A missing DirData is not created here; instead the
 * application is restarted. DAOs and account data are looked up from services that must already be
 * registered.
 */
package com.android.custom;

import com.android.common.db.BaseDao;
import com.android.common.db.DaoManager;
import com.android.common.image.ImageManager;
import com.android.custom.global.DirData;
import com.android.framework.global.AccountData;
import com.android.framework.global.GlobalData;
import com.android.framework.manager.BaseManager;
import com.android.util.MyPreference;

public class MyManager {
	public static ImageManager getAsyncImageManager() {
		if(BaseManager.getService(ImageManager.class) == null){
			ImageManager imageManager = new ImageManager();
			// Uses the same init arguments as MyServiceManager.onCreate, so a lazily created
			// manager matches the one made at startup.
			imageManager.init(MainApp.getApp(), null, android.R.color.transparent);
			MyServiceManager.addService(imageManager);
		}
		return BaseManager.getService(ImageManager.class);
	}
	
	public static DirData getDirData() {
		if (BaseManager.getService(DirData.class) == null) {
			// The restart is only requested; the lookup below still runs and returns whatever the
			// registry holds at that moment.
			MainApp.getApp().restartApplication();
		}
		return BaseManager.getService(DirData.class);
	}
	
	public static MyPreference getMyPreference(){
		if(BaseManager.getService(MyPreference.class) == null){
			MyServiceManager.addService(new MyPreference(MainApp.getApp()));
		}
		return BaseManager.getService(MyPreference.class);
		
	}

	public static <T extends BaseDao<?>> T getDao(Class<T> daoClazz) {
		return BaseManager.getService(DaoManager.class).getDao(daoClazz);
	}
	
	public static AccountData getAccountData() {
		// Account data lives in GlobalData under the key "accountData" and is cast on the way out.
		return (AccountData) BaseManager.getService(GlobalData.class).getData("accountData");
	}
}
