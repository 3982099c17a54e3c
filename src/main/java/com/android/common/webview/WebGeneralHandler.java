/*
 * Answers calls from page script, logging each request and accepting only the types 1, 2 and 3.
 */
package com.android.common.webview;

import android.content.Context;
import android.os.Handler;

import com.android.util.MyLog;

public class WebGeneralHandler implements IWebGeneralInterface{
    private Context mContext;
    private Handler mHandler;

    public WebGeneralHandler(Context context,Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    public boolean handle(int type, String contentID, String params) {
        MyLog.i("type = " + type +",contentId = " + contentID +",url = " + params);
        // Any other type, including 0 or negatives, returns false; contentID and params are only
        // logged.
        if(type == 1 || type == 2 || type == 3) {
            return true;
        }else {
            return false;
        }
    }

}
