package com.android.framework.global;

import com.android.util.MyLog;

/**
 * 应用启动时运行的配置钩子：日志级别、数据表登记、HTTP 公共头、崩溃上报开关
 */
public abstract class AppConfig {

	private boolean crashReport;

	/**
	 * 依次运行各钩子；数据表须在任何 DAO 打开数据库之前登记
	 */
	public void init() {
		MyLog.MyLogManager.setLevel(initLogLevel());
		initTables();
		initHttpConfig();
		crashReport = initCrashReportFlag();
	}

	public boolean isCrashReport() {
		return crashReport;
	}

	protected abstract void initTables();

	protected abstract boolean initCrashReportFlag();

	protected abstract void initHttpConfig();

	protected abstract MyLog.MyLogManager.Level initLogLevel();
}
