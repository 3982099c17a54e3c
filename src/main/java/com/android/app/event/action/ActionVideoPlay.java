/*
 * Parses its own action string into parameters and passes them to the hosting activity to start
 * video playback. The context must be a MyBaseActivity, or the cast throws ClassCastException.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

import java.util.Map;

public class ActionVideoPlay extends BaseAction {

	public ActionVideoPlay(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}
	
	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		BasicProtocol protocol =  new BasicProtocol(actionString);
		Map<String, String> protocolParam  = protocol.getParams();
		((MyBaseActivity)mContext).startVideoPlayActivity(protocolParam);
	}

}
