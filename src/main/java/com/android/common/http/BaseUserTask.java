package com.android.common.http;

/**
 * 旧网络栈所有任务的基类；子类自己实现 Runnable，在 HttpController 上执行
 */
public abstract class BaseUserTask {

	public BaseUserTask() {
	}

	protected abstract void onReturnData(Object object);

	protected abstract void onSaveCacheAndReturnData(Object object);

	protected abstract void onUpdateCache(Object object);

	protected abstract boolean onPreExecuteCheckCache();

	public abstract void notifyUIObject(int what, Object obj);

	public abstract void notifyUIObjectDelay(int what, Object obj);

	protected abstract void exceptionHandle(String exceptionType, Exception e);

	public abstract void execute();
}
