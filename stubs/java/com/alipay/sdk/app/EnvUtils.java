/*
 * Stands in for the Alipay SDK's EnvUtils (see PayTask): keeps the chosen environment (ActionPay
 * picks the sandbox for test orders); payments end unpaid in either.
 */
package com.alipay.sdk.app;

public class EnvUtils {

	public enum EnvEnum {
		ONLINE, SANDBOX
	}

	private static EnvEnum env = EnvEnum.ONLINE;

	public static void setEnv(EnvEnum e) {
		env = e;
	}
}
