package com.android.app.manager.crash;

/**
 * 崩溃信息处理接口。
 */
public interface CrashProcess {

	void process(String msg);
}
