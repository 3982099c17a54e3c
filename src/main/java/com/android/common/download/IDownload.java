package com.android.common.download;

/**
 * 下载过程回调；progress 为 0 到 1
 */
public interface IDownload {

	void onDownloadStart(DownloadItem item);

	void onDownloading(DownloadItem item, float progress);

	void onDownloadCompleted(DownloadItem item);

	void onDownloadStop(DownloadItem item);

	void onDownloadFailed(DownloadException e, DownloadItem item);
}
