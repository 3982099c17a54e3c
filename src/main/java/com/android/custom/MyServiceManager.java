/*
 * Registers the app's shared services on create and tears them down on destroy. onCreate adds the
 * bitmap cache, DAO and cache managers before the base class's own setup, then adds DirData, an
 * image manager and an external-storage receiver. The receiver's listener re-runs
 * DirData.initWorkDir with the saved context whenever media is mounted or removed. onDestroy
 * releases the image manager and the receiver, stops AppManagerService, purges expired cache
 * entries, releases the DAO manager and clears the shared HTTP headers.
 */
package com.android.custom;

import android.content.Context;
import android.content.Intent;

import com.android.app.service.AppManagerService;
import com.android.common.cache.fi.CacheManager;
import com.android.common.db.DaoManager;
import com.android.common.http.HttpConfig;
import com.android.common.image.ImageManager;
import com.android.common.image.fi.BitmapCacheManager;
import com.android.custom.global.DirData;
import com.android.framework.manager.BaseManager;
import com.android.framework.manager.CommonBaseManager;
import com.android.util.ExternalStorageReceiver;

public class MyServiceManager extends CommonBaseManager {
	
	private Context mContext;
	
	/**
	 * Package-private constructor, so only code in this package can create the manager.
	 */
	MyServiceManager() {
	}

	@Override
	protected void onCreate(Context context) {
		
		/* 图片缓存 */
		addService(new BitmapCacheManager(context));
		 
		addService(new DaoManager(context));
		addService(new CacheManager(context));
		
		super.onCreate(context);
		// mContext is set only here; the storage listener and onDestroy both read it, so onDestroy
		// relies on onCreate having run first.
		mContext = context;
		DirData dirData = new DirData(context);
		addService(dirData);
		ImageManager imageManager = new ImageManager();
		imageManager.init(context, null, android.R.color.transparent);
		addService(imageManager);
		
	
		// Registered after DirData, because the listener looks DirData up in the registry on every
		// media event.
		addService(new ExternalStorageReceiver(context, externalStorageListener));
	}

	@Override
	protected void onDestroy() {
		getService(ImageManager.class).deInit();
		getService(ExternalStorageReceiver.class).release();
		super.onDestroy();
		// Stopping AppManagerService needs the context saved in onCreate.
		mContext.stopService(new Intent(mContext, AppManagerService.class));
		// Expired cache entries are purged before the DAO manager is released further down.
		getService(CacheManager.class).deleteOutTimeCache();
		getService(DaoManager.class).release();
		HttpConfig.getHeaderMap().clear();
	}
	
	private ExternalStorageReceiver.ExternalStorageListener externalStorageListener = new ExternalStorageReceiver.ExternalStorageListener() {
		@Override
		public void onMediaMounted() {
			BaseManager.getService(DirData.class).initWorkDir(mContext);
		}

		@Override
		public void onMediaRemoved() {
			BaseManager.getService(DirData.class).initWorkDir(mContext);
		}
	};	

}
