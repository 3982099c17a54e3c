/* Stand-in for the JMessage SDK's ProgressUpdateCallback: download progress of a message's content (0..1). */
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {
	public abstract void onProgressUpdate(double percent);
}
