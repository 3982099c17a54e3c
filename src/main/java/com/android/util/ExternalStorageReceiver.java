package com.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 外部存储挂载/移除的监听；构造时注册，release 时注销
 */
public class ExternalStorageReceiver extends BroadcastReceiver {

	public interface ExternalStorageListener {
		void onMediaMounted();

		void onMediaRemoved();
	}

	private final Context mContext;
	private final ExternalStorageListener mListener;

	public ExternalStorageReceiver(Context context, ExternalStorageListener listener) {
		mContext = context;
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
	}

	public void release() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			mListener.onMediaMounted();
		} else {
			mListener.onMediaRemoved();
		}
	}
}
