package com.android.common.download;

public class DownloadItem {
	public DownloadBean downloadBean;
}
