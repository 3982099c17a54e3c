/*
 * Stops audio playback: render registers the context globally, then asks the hosting activity,
 * which must be a MyBaseActivity, to stop its audio.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 
 * 停止音频播放
 *
 */
public class ActionAudioStop extends BaseAction {

	public ActionAudioStop(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).stopPlayAudio();
	}


}
