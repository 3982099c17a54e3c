package com.android.app.manager.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.manager.MessageManager;
import com.android.app.service.XmppConnectService;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MessagePacketListener implements PacketListener {
	private static Object mutex = new Object();
	private static MessagePacketListener instance = null;
	private ArrayList<String> msgList;
	private final int TYPE_MSG = 1;
	private Context mContext;

	private MessagePacketListener(Context context) {
		mContext = context;
		msgList = new ArrayList<String>();
	}

	public static synchronized MessagePacketListener getInstantce(XmppConnectService mService) {
		if (instance == null) {
			synchronized (mutex) {
				if (instance == null) {
					instance = new MessagePacketListener(mService);
				}
			}
		}
		return instance;
	}

	@Override
	public void processPacket(final Packet packet) {
		org.jivesoftware.smack.packet.Message mMessage = (org.jivesoftware.smack.packet.Message) packet;
		addMessage(mMessage.getBody());
	}

	/**
	 * 添加消息，同时安排消息处理
	 */
	private void addMessage(String msgContent) {
		msgList.add(msgContent);
		resumeResolveMsg();
	}

	/**
	 * 有待处理消息且尚未安排处理时，延迟1秒发送处理消息
	 */
	private void resumeResolveMsg() {
		if (msgList.size() > 0 && !sendMessageHandler.hasMessages(TYPE_MSG)) {
			sendMessageHandler.sendEmptyMessageDelayed(TYPE_MSG, 1 * 1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_MSG:
				if (msgList.size() != 0) {
					ArrayList<String> tempList = (ArrayList<String>) msgList.clone();
					msgList.removeAll(tempList);
					for (String messageContent : tempList) {
						MessageManager.getInstance(mContext).addMessage(messageContent);
					}
				}
				break;
			}
		};
	};

}
