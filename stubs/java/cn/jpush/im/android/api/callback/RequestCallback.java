/* Stand-in for the JMessage SDK's RequestCallback: a result code, its description and the result. */
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
	public abstract void gotResult(int responseCode, String responseMessage, T result);
}
