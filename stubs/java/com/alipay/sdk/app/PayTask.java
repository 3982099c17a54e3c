/*
 * Stands in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK reaches
 * Alipay's own gateways from here, so the app gets this stand-in: there is no Alipay app or cashier
 * on this device, so every payment ends unpaid ("4000"), in the result map the callers read
 * (resultStatus, result, memo).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Pays the order string: here always unpaid. Called off the main thread, as the SDK requires. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "订单信息为空" : "订单支付失败");
		return result;
	}
}
