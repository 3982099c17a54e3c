/*
 * Opens CreateGroupChatActivity for picking contacts; render builds a property map with from set
 * to fromWebview and hands it to IntentUtil, which starts the activity from mContext.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionContactSelect extends BaseAction {

	public ActionContactSelect(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		Map<String, Object> properMap = ObjectFactory.newHashMap();
		properMap.put("from", "fromWebview");
		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, properMap);
	}

}
