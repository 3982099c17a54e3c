package com.android.app.manager.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 播放器接口，SystemPlayer 为其实现（状态码见 SystemPlayer.status）。
 */
public interface IPlayer {

	void initPlayer(Uri videoUri, SurfaceHolder holder, Handler handler, Handler timeUpdateHandler, Context context);

	void setHolder(SurfaceHolder holder);

	void start(int millisecond);

	void stop();

	void pause();

	void prepare();

	void release();

	long duration();

	int seekTo(int millisecond);

	int getVideoHeigth();

	int getVideoWidth();

	int getCurrentPosition();

	boolean isLooping();

	boolean isPlaying();

	int getCurrentStatus();
}
