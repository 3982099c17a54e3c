/*
 * Runs HTTP tasks and plain Runnables on one static thread pool, shared by the singleton instance:
 * 5 core threads, up to 15 threads, a queue of 15, and caller-runs when both are full. execute()
 * first sets an HttpAsyncTask's end-operation type and skips tasks that only read a cache that
 * needs no update. executeImageTask() skips tasks whose cache check succeeds. After release()
 * shuts the pool down, resumeTask and processErrorTaskRetry return early, and the other submit
 * methods have their tasks dropped by the rejection handler.
 */
package com.android.common.http;

import com.android.common.http.task.GetImageAsyncTask;
import com.android.common.http.task.HttpAsyncTask;
import com.android.util.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * http请求的线程任务管理类，单例类,所有业务请求全部由controller统一协调管理。
 */
@SuppressWarnings("ALL")
public class HttpController {

	/**
	 * The pool adds threads beyond the 5 core ones only when this queue is full, so up to 15
	 * running plus 15 queued tasks fit before rejection.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue=new  LinkedBlockingQueue<Runnable>(15);;

	/**
	 * 核心池大小，若线程池中的当前线程数目小于corePoolSize,则来一个任务执行一个，直到已创建的线程数目等于corePoolSize
	 */
	private static final int CORE_POOL_SIZE = 5;

	/**
	 * 线程池允许的最大线程数
	 */
	private static final int MAXIMUM_POOL_SIZE = 15;
	/**
	 * 非核心线程的空闲存活时间，单位：秒
	 */
	private static final int KEEP_ALIVE = 5; 

	/**
	 * When the pool is saturated, the submitting thread runs the task itself, so an execute call
	 * can block its caller. After shutdown, this policy discards the task.
	 */
	private static RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// The counter starts at 1, so threads are named "1_thread_HttpController",
			// "2_thread_HttpController", and so on.
			int count=mCount.getAndIncrement();
			MyLog.i(":::::::::::::::create a new thread to send http : "+count );
			return new Thread(r, count+ "_thread_HttpController");
		}
	};

	/**
	 * 创建ThreadPoolExecutor对象，该对象和Worker类集成, 1.创建核心线程，放入pool.set()集合中，除非核心数满了。
	 * 2.往阻塞任务队列中添加任务，之后核心线程判断pool.set()是否有数据并不断轮询（blockqueue.take(),SynchonusQueue.offer()）
	 * 3.如果核心线程数满了，就创建非核心线程，共同执行任务。
	 * */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory, rejectedExecutionHandler);

	/**
	 * The JVM creates INSTANCE once, on the first getInstance call, when this holder class is
	 * initialized.
	 */
	private static final class SingletonHolder {
		private static final HttpController INSTANCE = new HttpController();
	}

	/**
	 * the task list wait to execute,if network is disconnected,
	 */
	private List<Object> _taskList = new ArrayList<Object>();

	private HttpController() {
	}

	public static HttpController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 立即关闭线程池
	 */
	public void release() {
		if (sExecutor != null) {
			// shutdownNow interrupts running tasks and drops queued ones. The pool is static and
			// never rebuilt, so release is final for the whole process.
			sExecutor.shutdownNow();
		}
	}

	/**
	 * 接收外部任务添加的方法，通过ExcutorPool来完成 executor.execute()方式来完成接口任务执行
	 * 
	 * @param task
	 */
	synchronized public void execute(HttpAsyncTask task) {
		if (task != null) {
			// This must run before getTaskEndOperationType is read. A task of type 2 without
			// isNeedUpadteCache is neither announced to its listener nor submitted.
			task.initTaskEndOperationType();
			/**
			 * 当任务是读取数据库缓存，且不需要更新时，不再在这里notifiListener.
			 */
			if (task.getTaskEndOperationType() != 2
					|| task.isNeedUpadteCache)
				task.notifyHttpReqestingListener();
			else
				return;

			sExecutor.execute(task);
		}
	}
	/**
	 * 直接执行实现了Runnable接口的类
	 * @param task
	 */
	public void executeTask(Runnable task){
		if (task != null) {
			sExecutor.execute(task);
		}
	}

	/**
	 * GetImageAsyncTask类专用Task执行方法
	 * @param task 下载图片的Task
	 */
	public void executeImageTask(GetImageAsyncTask task) {
		if (task != null) {
			// The cache check runs on the calling thread before submission; only a miss sends the
			// task to the pool.
			boolean hasCache = task.onPreExecuteCheckCache();
			if (!hasCache) {			// 没有缓存，则进行下载操作
				sExecutor.execute(task);
			}
		}
	}

	/**
	 * 将_taskList中所有Task取出重新执行。
	 */
	synchronized private void resumeTask() {
		// If the pool is shut down, this returns and leaves the held tasks in the list.
		MyLog.d("*********controller resumeTask : _taskList size =" + _taskList.size());
		if (sExecutor == null || sExecutor.isShutdown())
			return;
		synchronized (_taskList) {
			if (_taskList != null && _taskList.size() > 0) {
				for (int i = 0; i < _taskList.size(); i++) {
					// Tasks are submitted in list order and the list is cleared only after all of
					// them are handed over, while the lock on _taskList is held.
					sExecutor.execute((Runnable) _taskList.get(i));
					MyLog.d("*********execute resumeTask  =" + _taskList.get(i).toString());
				}
				_taskList.clear();
			}
		}
	}

	/**
	 * 对运行中出错的请求重新放入中心线程池进行处理<br />
	 * execute this task again
	 * 
	 * @param task
	 */
	synchronized public void processErrorTaskRetry(Runnable task) {
		MyLog.e("processErrorTaskRetry():task");
		// After release(), the retried task is dropped without being run.
		if (sExecutor == null || sExecutor.isShutdown())
			return;
		sExecutor.execute(task);
	}

}
