package com.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.android.util.MyLog;

/**
 * 提醒铃声：AlertDlg 显示时启动，循环播放系统闹钟铃声，直到确认后被停止。
 */
public class PlayAlertMusic extends Service {

	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mediaPlayer == null) {
			Uri alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alertUri == null) {
				alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(this, alertUri);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				MyLog.e(e);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
