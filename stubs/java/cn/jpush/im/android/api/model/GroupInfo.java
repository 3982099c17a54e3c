/* Stand-in for the JMessage SDK's GroupInfo: a group on the replacement server, its name and
 * members as last loaded from GET /stub/im/group. Groups there have no avatar. */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class GroupInfo {
	private final long groupID;
	private String name = "";
	private final List<UserInfo> members = new ArrayList<UserInfo>();

	GroupInfo(long groupID) {
		this.groupID = groupID;
	}

	public long getGroupID() {
		return groupID;
	}

	public List<UserInfo> getGroupMembers() {
		synchronized (ImStub.class) {
			return new ArrayList<UserInfo>(members);
		}
	}

	public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
		ImStub.post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(ImStub.ERROR, "group " + groupID + " has no avatar", null);
			}
		});
	}

	void update(String newName, List<UserInfo> newMembers) {
		name = newName == null ? "" : newName;
		members.clear();
		members.addAll(newMembers);
	}

	/** The group's name, or its members' names when it has none. */
	String title() {
		if (!name.isEmpty()) {
			return name;
		}
		StringBuilder b = new StringBuilder();
		for (UserInfo u : getGroupMembers()) {
			b.append(b.length() == 0 ? "" : ",").append(u.getDisplayName());
		}
		return b.toString();
	}
}
