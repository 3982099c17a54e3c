package com.android.app.event.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.android.app.event.EventProcessor;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

//扩展 支付
public class ActionPay extends BaseAction {

    private static final String TAG = "ActionPay";
    private static final String TYPE_ALIPAY = "1";
    private boolean isDev;

    public ActionPay(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    @Override
    public void render() {
        super.render();
        String type = MapUtil.getString(protocolParam,"type");
        orderId = MapUtil.getString(protocolParam,"orderId");

        String domain = MapUtil.getString(protocolParam,"domain");
        String orderUri = MapUtil.getString(protocolParam,"orderUri");
        String resultUri = MapUtil.getString(protocolParam,"resultUri");
        String businessType = MapUtil.getString(protocolParam,"businessType");
        String appId =  MapUtil.getString(protocolParam,"appId");

        isDev = MapUtil.getBoolean(protocolParam,"isDev");//是否测试模式

        // Example: domain "D", orderUri "/order", businessType "b", appId "1" gives
        // "D/order?businessType=b&appId=1". The parts are joined as given, without URL encoding.
        orderUrl = domain + orderUri + "?businessType=" + businessType + "&appId=" + appId;
        resultUrl = domain + resultUri + "?businessType=" + businessType + "&appId=" + appId;;

        // Any other type only sets the urls and sends nothing back.
        if (TYPE_ALIPAY.equals(type)){
            requestOrderInfo();
        }
    }

    private String orderUrl,resultUrl;

    private String orderId;
    //1 获取订单信息
    private BaseHttpHandler orderHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String,Object> map = (Map<String, Object>)msg.obj;
            Map<String,Object> dataMap = MapUtil.getMap(map,"data");
            String orderStr = MapUtil.getString(dataMap,"orderStr");
            payV2(orderStr);
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            Toast.makeText(mContext,"创建订单失败",Toast.LENGTH_LONG).show();
        }
    };
    //2 处理支付结果
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler comes from the no-argument constructor, so it runs on the looper of the
            // thread that created this action, not on the pay thread. Messages with any other what
            // are ignored.
            if(msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> resultMap = (Map<String, String>) msg.obj;
                String resultStatus = MapUtil.getString(resultMap,"resultStatus");
                String memo = MapUtil.getString(resultMap,"memo");

                // Only "9000" goes on to server confirmation; the page then receives the server's
                // data rather than the SDK map.
                if (TextUtils.equals(resultStatus, "9000")) {
                    String jsonResult = com.alibaba.fastjson.JSON.toJSONString(resultMap);
                    syncOrderResult(jsonResult);
                } else {
                    Toast.makeText(mContext,memo,Toast.LENGTH_SHORT).show();
                    EventProcessor.getInstance().addAction("umsapp://data/pay", resultMap, mContext);
                }
            }
        }
    };
    /**
     * Tags the message the pay thread posts so mHandler can pick it out.
     */
    private static final int SDK_PAY_FLAG = 17;

    //3 同步订单信息
    private void syncOrderResult(String jsonResult){
        Map<String,String> paramsMap = new HashMap<>();
        // The whole SDK result is sent as JSON in a single form field, "res".
        paramsMap.put("res",jsonResult);
        OkHttpAnsy.getInstance(mContext).doPost(resultUrl,paramsMap,syncOrderHandler);
    }

    //4 处理同步订单信息
    private BaseHttpHandler syncOrderHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            // Only the reply's data object is forwarded, while the failure path forwards the SDK
            // map, so the page gets different shapes for the two outcomes.
            Map<String,Object> data = MapUtil.getMap((Map<String, Object>) msg.obj,"data");
            EventProcessor.getInstance().addAction("umsapp://data/pay", data, mContext);
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            Toast.makeText(mContext,"支付失败",Toast.LENGTH_LONG).show();
        }
    };

    private void requestOrderInfo(){
        Map<String,String>paramsMap = new HashMap<>();
        paramsMap.put("orderId",orderId);
        OkHttpAnsy.getInstance(mContext).doPost(orderUrl,paramsMap,orderHandler);
    }

    private void payV2(final String orderStr) {
        if (isDev){
            // Set before the pay thread starts so that PayTask runs against the sandbox.
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);//沙箱模式
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity)mContext);
                // payV2 blocks until the user finishes paying, which is why it runs on its own
                // thread; true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(orderStr, true);
                Log.d(TAG, "run: result = " + result.toString());
                Log.d(TAG, result.toString());

                // The result goes back as a message, so the toast and the callbacks run on the
                // handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
