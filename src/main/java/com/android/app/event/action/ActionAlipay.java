package com.android.app.event.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.android.app.event.EventProcessor;

import java.util.Map;

public class ActionAlipay extends BaseAction {

    private String orderStr;
    private String actionStr;
    private static final String TAG = "ActionAlipay";

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this action. Message code 17 marks a payment result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                Map<String, String> resultMap = (Map<String, String>) msg.obj;
                EventProcessor.getInstance().addAction("umsapp://data/alipay", resultMap, mContext);
            }
        }
    };

    public ActionAlipay(String actionStr, Context mContext) {
        super(actionStr, mContext);
        this.actionStr = actionStr;
    }

    @Override
    public void render() {
        super.render();
        int startIndex = -1;
        if (actionStr.contains("orderStr=")) {
            startIndex = actionStr.indexOf("orderStr=");
        }
        int endIndex = -1;
        if (actionStr.contains("&schemeStr")) {
            endIndex = actionStr.indexOf("&schemeStr");
        }
        // Both markers must be present, otherwise no payment starts. The 9 skips the length of
        // "orderStr=". For example, "...orderStr=abc&schemeStr=x" yields "abc".
        if (startIndex != -1 && endIndex != -1) {
            orderStr = actionStr.substring(startIndex + 9, endIndex);
            payV2(orderStr);
        }
    }


    private void payV2(final String orderStr) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // mContext must be an Activity here, as the cast requires.
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(orderStr, true);
                Log.d(TAG, "run: result = " + result.toString());
                Log.d(TAG, result.toString());
                Message msg = new Message();
                msg.what = 17;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
		// 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
