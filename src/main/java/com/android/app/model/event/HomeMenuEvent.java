package com.android.app.model.event;

/**
 * 切换首页底部菜单的事件（EventBus），index 为菜单序号
 */
public class HomeMenuEvent {

	private final int index;

	public HomeMenuEvent(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
