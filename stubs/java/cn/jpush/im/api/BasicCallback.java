/* Stand-in for the JMessage SDK's BasicCallback: a result code (0 = success) and its description. */
package cn.jpush.im.api;

public abstract class BasicCallback {
	public abstract void gotResult(int responseCode, String responseMessage);
}
