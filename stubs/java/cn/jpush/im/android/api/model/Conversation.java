/* Stand-in for the JMessage SDK's Conversation: a single or group chat with the messages seen of
 * it since login (kept in memory). Subclassable (the app's BizConversation). */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.enums.ConversationType;

public class Conversation {
	private ConversationType type;
	private String targetId;
	private Object targetInfo;
	final List<Message> messages = new ArrayList<Message>();

	protected Conversation() {
	}

	Conversation(ConversationType type, String targetId, Object targetInfo) {
		this.type = type;
		this.targetId = targetId;
		this.targetInfo = targetInfo;
	}

	public static Conversation createSingleConversation(String userName) {
		return ImStub.conversation(ConversationType.single, userName);
	}

	public static Conversation createGroupConversation(long groupId) {
		ImStub.loadGroup(groupId);
		return ImStub.conversation(ConversationType.group, String.valueOf(groupId));
	}

	public String getTitle() {
		if (targetInfo instanceof GroupInfo) {
			return ((GroupInfo) targetInfo).title();
		}
		return targetInfo instanceof UserInfo ? ((UserInfo) targetInfo).getDisplayName() : null;
	}

	public Object getTargetInfo() {
		return targetInfo;
	}

	public String getTargetId() {
		return targetId;
	}

	public ConversationType getType() {
		return type;
	}

	/** limit messages, newest first, after skipping the offset newest. */
	public List<Message> getMessagesFromNewest(int offset, int limit) {
		List<Message> out = new ArrayList<Message>();
		synchronized (ImStub.class) {
			for (int i = messages.size() - 1 - offset; i >= 0 && out.size() < limit; i--) {
				out.add(messages.get(i));
			}
		}
		return out;
	}

	long latest() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).createTime;
	}
}
