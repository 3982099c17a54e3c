package com.android.app.event.data;

import android.content.Context;

import com.android.app.event.AbstractEvent;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * umsapp://data/... 事件的基类：携带数据，默认把数据以事件串交给当前页面（网页以事件串区分数据）
 */
public class BaseData extends AbstractEvent {

	protected String eventName;
	protected Object data;
	protected Context mContext;
	protected Map<String, Object> errMsg = ObjectFactory.newHashMap();

	public BaseData(String eventName, Object data, Context context) {
		this.eventName = eventName;
		this.data = data;
		this.mContext = context;
		errMsg.put("errcode", 0);
		errMsg.put("success", true);
	}

	public String getName() {
		return eventName;
	}

	public Object getData() {
		return data;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void render() {
		// 只有页面（MyBaseActivity）能收数据；以应用 Context 发出的数据事件没有页面可交
		if (mContext instanceof MyBaseActivity) {
			((MyBaseActivity) mContext).requestTOJs(eventName, data);
		}
	}
}
