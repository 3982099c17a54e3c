/* Stand-in for the JMessage SDK's CreateGroupCallback: the result of JMessageClient.createGroup. */
package cn.jpush.im.android.api.callback;

public abstract class CreateGroupCallback {
	public abstract void gotResult(int responseCode, String responseMsg, long groupId);
}
