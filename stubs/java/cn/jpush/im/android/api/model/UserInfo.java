/* Stand-in for the JMessage SDK's UserInfo: an IM user, named by the user name it logs in with; its
 * nickname is the name the replacement server holds for that member (the user name when unknown). */
package cn.jpush.im.android.api.model;

public class UserInfo {
	private final String userName;
	private final String nickname;

	UserInfo(String userName, String nickname) {
		this.userName = userName;
		this.nickname = nickname;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname == null ? userName : nickname;
	}

	public String getDisplayName() {
		return getNickname();
	}
}
