/* Stand-in for the JMessage SDK's UserInfo: an IM user, named by the user name it logs in with.
 * The replacement server keeps no nicknames, so the nickname and display name are the user name. */
package cn.jpush.im.android.api.model;

public class UserInfo {
	private final String userName;

	UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return userName;
	}

	public String getDisplayName() {
		return userName;
	}
}
