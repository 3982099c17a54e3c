/*
 * Stand-in for the JMessage SDK's JMessageClient (an IM-cloud client). Messages, logins and groups
 * go through the project's replacement server (Java system property stubs.server; unset: offline,
 * the callbacks get code ImStub.ERROR): login (POST /stub/im/login) starts the message poll,
 * forwardMessage sends (POST /stub/im/send), createGroup and addGroupMembers call the group
 * endpoints; conversations come from the messages seen since login (see model.ImStub).
 * Callbacks and events come on the main Looper.
 */
package cn.jpush.im.android.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImStub;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;
import okhttp3.FormBody;

public class JMessageClient {

	public static void login(final String userName, final String password, final BasicCallback callback) {
		ImStub.background(new Runnable() {
			@Override
			public void run() {
				final JSONObject r = ImStub.call("/stub/im/login",
						new FormBody.Builder().add("username", userName).add("password", password).build());
				ImStub.post(new Runnable() {
					@Override
					public void run() {
						if (r.getIntValue("code") == 0) {
							ImStub.startSession(userName);
						}
						callback.gotResult(r.getIntValue("code"), r.getString("msg"));
					}
				});
			}
		});
	}

	/** The receiver's public onEvent(MessageEvent) and onEvent(NotificationClickEvent) are called. */
	public static void registerEventReceiver(Object receiver) {
		ImStub.addReceiver(receiver);
	}

	public static List<Conversation> getConversationList() {
		return ImStub.conversations();
	}

	public static Conversation getSingleConversation(String userName) {
		return ImStub.find(ConversationType.single, userName);
	}

	/** The group's conversation, with its members refreshed from the server; null when there is none. */
	public static Conversation getGroupConversation(long groupId) {
		Conversation c = ImStub.find(ConversationType.group, String.valueOf(groupId));
		if (c != null) {
			ImStub.loadGroup(groupId);
		}
		return c;
	}

	public static void createGroup(String groupName, String groupDesc, final CreateGroupCallback callback) {
		final JSONObject body = new JSONObject();
		body.put("owner", ImStub.user());
		body.put("name", groupName);
		body.put("desc", groupDesc);
		ImStub.background(new Runnable() {
			@Override
			public void run() {
				final JSONObject r = body.get("owner") == null ? ImStub.error("not logged in")
						: ImStub.call("/stub/im/group/create", body);
				if (r.getIntValue("code") == 0) {
					ImStub.loadGroup(r.getLongValue("groupId"));
				}
				ImStub.post(new Runnable() {
					@Override
					public void run() {
						callback.gotResult(r.getIntValue("code"), r.getString("msg"), r.getLongValue("groupId"));
					}
				});
			}
		});
	}

	public static void addGroupMembers(final long groupId, List<String> userNames, final BasicCallback callback) {
		final JSONObject body = new JSONObject();
		body.put("groupId", groupId);
		body.put("members", userNames);
		ImStub.background(new Runnable() {
			@Override
			public void run() {
				final JSONObject r = ImStub.call("/stub/im/group/members", body);
				if (r.getIntValue("code") == 0) {
					ImStub.loadGroup(groupId);
				}
				ImStub.post(new Runnable() {
					@Override
					public void run() {
						callback.gotResult(r.getIntValue("code"), r.getString("msg"));
					}
				});
			}
		});
	}

	/** Sends the message's content again, from the logged-in user, to the conversation's target. */
	public static void forwardMessage(Message message, Conversation conversation, MessageSendingOptions options,
			final RequestCallback<Message> callback) {
		final JSONObject body = new JSONObject();
		body.put("from", ImStub.user());
		body.put("targetType", conversation.getType() == ConversationType.group ? "group" : "single");
		body.put("targetId", conversation.getTargetId());
		body.put("contentType", message.getContentType().name());
		if (message.getContent() instanceof TextContent) {
			body.put("text", ((TextContent) message.getContent()).getText());
		} else {
			body.put("fileName", ((FileContent) message.getContent()).getFileName());
			body.put("fileUrl", ((FileContent) message.getContent()).getFileUrl());
		}
		ImStub.background(new Runnable() {
			@Override
			public void run() {
				final JSONObject r = body.get("from") == null ? ImStub.error("not logged in")
						: ImStub.call("/stub/im/send", body);
				ImStub.post(new Runnable() {
					@Override
					public void run() {
						Message sent = null;
						if (r.getIntValue("code") == 0) {
							body.put("id", r.get("id"));
							body.put("createTime", r.get("createTime"));
							sent = ImStub.receive(body, false);
						}
						callback.gotResult(r.getIntValue("code"), r.getString("msg"), sent);
					}
				});
			}
		});
	}
}
