/*
 * Pauses audio playback: render registers the context globally, then asks the hosting activity,
 * which must be a MyBaseActivity, to pause its audio.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 
 * 暂停音频播放
 *
 */
public class ActionAudioPause extends BaseAction {

	public ActionAudioPause(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).pausePlayAudio();
	}


}
