/* Stand-in for the JMessage SDK's Message: one message carried by the replacement server, in the
 * conversation it belongs to (for a single chat, the other user's). */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

public class Message {
	Conversation conversation;
	long serverId;
	UserInfo from;
	ContentType contentType;
	MessageContent content;
	long createTime;
	ProgressUpdateCallback progressCallback;

	protected Message() {
	}

	Message(Conversation conversation, long serverId, UserInfo from, ContentType contentType, MessageContent content,
			long createTime) {
		this.conversation = conversation;
		this.serverId = serverId;
		this.from = from;
		this.contentType = contentType;
		this.content = content;
		this.createTime = createTime;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public MessageContent getContent() {
		return content;
	}

	public UserInfo getFromUser() {
		return from;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getServerMessageId() {
		return serverId;
	}

	public ConversationType getTargetType() {
		return conversation.getType();
	}

	/** The conversation's target: a GroupInfo, or the other user's UserInfo. */
	public Object getTargetInfo() {
		return conversation.getTargetInfo();
	}

	public String getTargetName() {
		return conversation.getTitle();
	}

	public String getTargetAppKey() {
		return ImStub.appKey();
	}

	public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
		progressCallback = callback;
	}
}
