/*
 * Plays audio from a url carried in the action string: render registers the context globally,
 * parses the string with BasicProtocol, and hands the url parameter to the hosting MyBaseActivity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.util.MapUtil;

/**
 * 
 * 音频播放
 *
 */
public class ActionAudioPlay extends BaseAction {

	public ActionAudioPlay(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		BasicProtocol protocol = new BasicProtocol(actionString);
		String url = MapUtil.getString(protocol.getParams(), "url");
		((MyBaseActivity) mContext).playAudio(url);
	}


}
