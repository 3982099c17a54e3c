package com.android.common.webview;

public interface IWebGeneralInterface {

	boolean handle(int type, String contentID, String params);
}
