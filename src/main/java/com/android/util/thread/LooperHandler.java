package com.android.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 在自己的后台 Looper 线程上处理消息
 */
public class LooperHandler {

	private final HandlerThread mThread;
	private final Handler mHandler;

	public LooperHandler(Handler.Callback callback) {
		mThread = new HandlerThread("LooperHandler");
		mThread.start();
		mHandler = new Handler(mThread.getLooper(), callback);
	}

	public void sendMessage(int what, Object obj) {
		mHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		mThread.quit();
	}
}
