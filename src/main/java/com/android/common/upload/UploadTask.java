package com.android.common.upload;

/**
 * 在线程上用 uploader 上传一个 UploadItem，失败时计入 failTimes 并通知 listener
 */
public class UploadTask implements Runnable {

	private final UploadItem item;
	private final IUploader<UploadItem> uploader;
	private final IUploadListener<UploadItem> listener;

	public UploadTask(UploadItem item, IUploader<UploadItem> uploader, IUploadListener<UploadItem> listener) {
		this.item = item;
		this.uploader = uploader;
		this.listener = listener;
		item.uploadTask = this;
	}

	@Override
	public void run() {
		try {
			uploader.upload(item, listener);
		} catch (UploadException e) {
			item.failTimes++;
			listener.onUploadFailed(item, e);
		}
	}
}
