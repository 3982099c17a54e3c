package com.android.logger.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志库的后台线程：任务按提交顺序在同一线程上执行，数据库的增删因此不会交错。
 */
public class ThreadPoolManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadPoolManager() {
    }

    public static void executeTask(Runnable task) {
        EXECUTOR.execute(task);
    }
}
