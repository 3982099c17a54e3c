/*
 * Shows a centered recording dialog that the user can cancel. It switches between a sound-level
 * panel and a cancel panel and shows a volume image with the elapsed seconds. setupView binds the
 * four views. setVoiceSize, showSound and showCancel do nothing before that, because each first
 * checks that a view is bound.
 */
package com.android.app.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid98.R;

/***
 * 录音对话框
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class VoiceRecordDialog extends MyBaseDialog {

	private ImageView voiceDialogImg;
	private TextView audioTime;
	private RelativeLayout soundRecordLayout;// 声音布局
	private RelativeLayout cancelRecordLayout;// 取消布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void setupView(View rootView, Bundle bundle) {
		soundRecordLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_sounds);
		cancelRecordLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_cancle);
		voiceDialogImg = (ImageView) rootView.findViewById(R.id.voice_dialog_img);
		audioTime = (TextView) rootView.findViewById(R.id.audio_time);
	}

	@Override
	public void setupData(Bundle bundle) {
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_voice_record;
	}

	@Override
	public int getTheme() {
		return R.style.voiceDialogStyle;
	}

	/**
	 * Picks a sound image from bands whose limits double from 200 up to 25600; for example, 500
	 * lies between 400 and 800 and picks sound3. A value that matches no branch leaves the current
	 * image as it is, but the time is still updated.
	 */
	public void setVoiceSize(double voiceValue, float recodeTime) {
		if (voiceDialogImg != null) {
			if (voiceValue < 200.0) {
				voiceDialogImg.setImageResource(R.drawable.sound1);
			} else if (voiceValue > 200.0 && voiceValue < 400) {
				voiceDialogImg.setImageResource(R.drawable.sound2);
			} else if (voiceValue > 400.0 && voiceValue < 800) {
				voiceDialogImg.setImageResource(R.drawable.sound3);
			} else if (voiceValue > 800.0 && voiceValue < 1600) {
				voiceDialogImg.setImageResource(R.drawable.sound4);
			} else if (voiceValue > 1600.0 && voiceValue < 3200) {
				voiceDialogImg.setImageResource(R.drawable.sound5);
			} else if (voiceValue > 3200.0 && voiceValue < 6400) {
				voiceDialogImg.setImageResource(R.drawable.sound6);
			} else if (voiceValue > 6400 && voiceValue < 12800) {
				voiceDialogImg.setImageResource(R.drawable.sound7);
			} else if (voiceValue > 12800 && voiceValue < 25600) {
				voiceDialogImg.setImageResource(R.drawable.sound7);
			}

			// The time is truncated to whole seconds and followed by a double-prime mark, so 3.8
			// shows as 3″.
			audioTime.setText((int) recodeTime + "″");
		}
	}

	public void showSound() {
		// Only one layout is checked, since setupView binds both at once.
		if(cancelRecordLayout!=null){
			cancelRecordLayout.setVisibility(View.GONE);
			soundRecordLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the sound panel and shows the cancel panel, the reverse of showSound.
	 */
	public void showCancel() {
		if(cancelRecordLayout!=null){
			cancelRecordLayout.setVisibility(View.VISIBLE);
			soundRecordLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.CENTER;
	}

	@Override
	public boolean cancelable() {
		return true;
	}
}
