/*
 * Handles a crash message by printing it to standard output and logging it as an error.
 */
package com.android.app.manager.crash;

import com.android.util.MyLog;

/**
 * 崩溃处理类。
 */
public class DefaultCrashProcess implements CrashProcess {

	@Override
	public void process(String msg) {
		System.out.println(msg);
		
		MyLog.e("Exception=" + msg);
	}

}
