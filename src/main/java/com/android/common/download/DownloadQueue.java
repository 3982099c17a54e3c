/*
 * Sorts download tasks into active, waiting and stopped maps according to the bean's status, and
 * moves them between the maps. Each map keeps insertion order, so waiting tasks are promoted
 * oldest first.
 */
package com.android.common.download;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载队列泵
 * 
 */
@Deprecated
public class DownloadQueue {

	// 当前正在下载的 DownloadHandler
	private Map<DownloadBean, DownloadTask> activeMap = Collections
			.synchronizedMap(new LinkedHashMap<DownloadBean, DownloadTask>());
	// 排过队等待下载的DownloadHandler
	private Map<DownloadBean, DownloadTask> waitMap = Collections
			.synchronizedMap(new LinkedHashMap<DownloadBean, DownloadTask>());
	// 停止的情况储存 主要为了记录状态使用
	private Map<DownloadBean, DownloadTask> stopMap = Collections
			.synchronizedMap(new LinkedHashMap<DownloadBean, DownloadTask>());

	public void add(DownloadBean model, DownloadTask task) {
		// Status 1 goes to active, status 5 goes to waiting, and any other value goes to stopped.
		if (model.getStatus() == 1) {
			activeMap.put(model, task);
		} else if (model.getStatus() == 5) {
			waitMap.put(model, task);
		} else {
			// 其他，则为暂停
			stopMap.put(model, task);
		}
	}

	public DownloadTask remove(DownloadBean key) {
		DownloadTask task = null;
		if (activeMap.containsKey(key)) {
			task = activeMap.remove(key);
			// Removing an active task frees a slot, so the first waiting entry moves into active.
			DownloadBean downloadBeanTmp = waitMap.isEmpty() ? null : waitMap.keySet().iterator().next();
			if (downloadBeanTmp != null) {
				DownloadTask remove = waitMap.remove(downloadBeanTmp);
				activeMap.put(downloadBeanTmp, remove);
			}
		} else if (waitMap.containsKey(key)) {
			task = waitMap.remove(key);
		} else if (stopMap.containsKey(key)) {
			task = stopMap.remove(key);
		}
		return task;
	}

	/**
	 * The task is removed before it is added again. If it leaves active, the next waiting task is
	 * promoted before this one is filed under its new status.
	 */
	public void setState(DownloadBean model, DownloadTask task) {
		this.remove(model);
		this.add(model, task);
	}

}
