package com.android.app.model.event;

/**
 * 带事件码的 EventBus 消息
 */
public class MyEventMessage<T> {

	private final int code;
	private final T data;

	public MyEventMessage(int code, T data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}
}
