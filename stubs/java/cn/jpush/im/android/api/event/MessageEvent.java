/* Stand-in for the JMessage SDK's MessageEvent: a message received while logged in, handed to
 * the receivers' onEvent(MessageEvent). */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {
	private final Message message;

	public MessageEvent(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
