/*
 * Posts itself on the default EventBus when rendered, so subscribers for this event type receive
 * the instance built from the given name, data and context.
 */
package com.android.app.event.data;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class DataAvatarSend extends BaseData {

	public DataAvatarSend(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}
	
	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}

}
