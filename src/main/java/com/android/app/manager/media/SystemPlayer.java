/*
 * Wraps one MediaPlayer in a single shared SystemPlayer that reports player events to the caller's
 * Handler as integer message codes and keeps a numeric status. The expected order is
 * getPlayerInstance, then initPlayer, which prepares asynchronously, then start once message 1002
 * arrives; pause, seekTo, stop and release come after. Each action sets status when it succeeds: 5
 * after initPlayer or prepare, 2 after start, 3 after pause, 6 after stop, 7 after release, and 1
 * when there is no source. Status is set to 0 when a call throws or the player reports an error.
 */
package com.android.app.manager.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.android.util.MyLog;

public class SystemPlayer implements IPlayer,
			OnBufferingUpdateListener, OnCompletionListener,
		    OnErrorListener, OnInfoListener,
		    OnSeekCompleteListener, OnVideoSizeChangedListener, OnPreparedListener
{
	private MediaPlayer mMediaPlayer = null;
	private Handler handler;
	private Context context =null;
	/**
	 * This field is public and also writable through setCurrentStatus, so callers can change it
	 * outside the player's own transitions.
	 */
	public int status = 1;
	private Handler timeUpdateHandler;
	private static SystemPlayer sysPlayer = null;
	private SystemPlayer()
	{
		super();
		mMediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Every call after the first gives the shared player a new MediaPlayer and sets its status
	 * back to 1, after releasing the previous player.
	 */
	public static SystemPlayer getPlayerInstance (){
		// The same object is returned every time. Earlier holders therefore now drive the fresh
		// MediaPlayer, which has none of the listeners or data source that initPlayer set.
		if (sysPlayer ==null){
			sysPlayer = new SystemPlayer();
		}else{
			sysPlayer.mMediaPlayer.release();
			sysPlayer.mMediaPlayer = new MediaPlayer();
			sysPlayer.status = 1;
		}
		
		return sysPlayer;
	}
	@Override
	public void initPlayer(Uri videoUri,SurfaceHolder holder,Handler handler, Handler timeUpdateHandler,Context context) {
		// The listeners are registered only below, after handler is stored, and every event
		// callback sends to it. So handler must be non-null whenever videoUri is non-null.
		this.handler = handler;
		this.timeUpdateHandler = timeUpdateHandler;
		this.context = context;
		if (videoUri != null) {			
			try {
				MyLog.d("=========SystemPlayer==========initPlayer:111");
				// reset returns the player to the idle state, so setDataSource is allowed even
				// after earlier use.
				mMediaPlayer.reset();	
				mMediaPlayer.setDataSource(videoUri.toString());
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				// 这个函数是为了不锁屏
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// Preparation finishes later. Status becomes 5 as soon as this call returns, and
				// readiness is signalled by message 1002 from onPrepared.
				mMediaPlayer.prepareAsync();
				MyLog.d("=========SystemPlayer==========initPlayer:222");
				status = 5;
				
			}catch (Exception e) {
				MyLog.d("========mMediaPlayer========== initPlayerException:"+e.getMessage());
				status = 0;
			}
		}else{
			// With no URI nothing is set up, but the handlers and context are still stored.
			status =  1;
		}
	}
	
	@Override
	public void setHolder(SurfaceHolder holder) {
		try{
			mMediaPlayer.setDisplay(holder);
		}catch (Exception e) {
			MyLog.d("========mMediaPlayer========== setHolder Exception:"+e.getMessage());
			status = 0;
		}
	}
	
	@Override
	public void start(int millisecond) {
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// Playback starts before the seek, so the start position is applied to a running
				// player. Message 1010 is removed before it is sent again, so only one time-update
				// message is queued.
				mMediaPlayer.start();
				mMediaPlayer.seekTo(millisecond);
				if (timeUpdateHandler != null) {
					timeUpdateHandler.removeMessages(1010);
					timeUpdateHandler.sendEmptyMessage(1010);
				}
				status = 2;
			}catch (Exception e) {
				MyLog.d("========mMediaPlayer========== start Exception:"+e.getMessage());
				status = 0;
			}
		}
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.stop();
				status = 6;
			}catch (Exception e) {
				status = 0;
			}
		}
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.pause();
				status = 3;
			}catch (Exception e) {
				status = 0;
			}
		}
	}

	@Override
	public void prepare() {
		 if (mMediaPlayer != null) {
			 try{
				 mMediaPlayer.prepare();
				 status = 5;
			 }catch (Exception e) {
					MyLog.d("========mMediaPlayer========== prepare Exception:"+e.getMessage());
					status = 0;
			 }
		 }
	}

	@Override
	public void release() {
        if (mMediaPlayer != null) {
        	mMediaPlayer.release();
			status = 7;
        }
        
        // Removes pending 1010 messages so time updates stop after release. The released
        // MediaPlayer reference is kept, so getPlayerInstance must be called before the player is
        // used again.
        if (timeUpdateHandler != null) {
			timeUpdateHandler.removeMessages(1010);
        }
	}

	@Override
	public long duration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public int seekTo(final int millisecond) {
		 if (mMediaPlayer != null) {
				try{
					mMediaPlayer.seekTo(millisecond);
				} catch (Exception e) {
					MyLog.d("========mMediaPlayer========== seekTo Exception:"+e.getMessage());
					status = 0;
				}
		 }
		// Returns the requested position, not the position reached; message 1003 from
		// onSeekComplete marks when the seek is done.
		return millisecond;
	}

	@Override
	public int getVideoHeigth() {
		int height = 0;
		if (mMediaPlayer != null) {
			try{
				height = mMediaPlayer.getVideoHeight();
			}catch (Exception e) {
				MyLog.d("================getVideoWidth Exception========");
			}
		}
		return height;
	}

	@Override
	public int getVideoWidth() {
		int height = 0;
		if (mMediaPlayer != null) {
			try{
				height = mMediaPlayer.getVideoWidth();
			}catch (Exception e) {
				MyLog.d("================getVideoWidth Exception========");
			}
		}
		return height;
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public boolean isLooping() {
		
		return mMediaPlayer != null ? mMediaPlayer.isLooping() : false;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	 // 缓冲更新
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    	// The percent travels in msg.obj as an Integer, with what set to 1006.
    	handler.sendMessage(handler.obtainMessage(1006,percent));
    }
    public void onPrepared(MediaPlayer mediaPlayer) {
    	handler.sendEmptyMessage(1002);
    }
    // 播放完毕事件
    public void onCompletion(MediaPlayer arg0) {
        handler.sendEmptyMessage(1007);    	
    }
    // 播放出错
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	status = 0;
    	// Returning false makes MediaPlayer call onCompletion, so an error is also followed by
    	// message 1007.
    	return false;
    }
    // 特定信息或警告
    public boolean onInfo(MediaPlayer arg0, int what, int extra) {
    	// Unknown (1), lagging (700) and codes 800 to 802 are forwarded under their own values.
    	// Buffering start and end are sent as 1004 and 1005, and any other code is dropped.
    	switch (what) {
    		case MediaPlayer.MEDIA_INFO_UNKNOWN://媒体信息未知
    			handler.sendEmptyMessage(1);
    			break; 
    		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING://视频追踪缓冲
    			handler.sendEmptyMessage(700);
    			break;
    		case MediaPlayer.MEDIA_INFO_BUFFERING_START://媒体缓冲已经开始
    			handler.sendEmptyMessage(1004);
    			break;
    		case MediaPlayer.MEDIA_INFO_BUFFERING_END://媒体缓冲了
    			handler.sendEmptyMessage(1005);
    			break;
    		case 800 ://bad interleaving
    			handler.sendEmptyMessage(800);
    			break;
    		case 801 ://not seekable
    			handler.sendEmptyMessage(801);
    			break;
    		case 802 ://新的meta数据可用
    			handler.sendEmptyMessage(802);
    			break;
    		default: 
    			break;
    	}
    	return false;
    }
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		handler.sendEmptyMessage(1003);
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		// Width and height are not sent; the receiver reads them with getVideoWidth and
		// getVideoHeigth.
		handler.sendEmptyMessage(1009);
	}

	public int getCurrentStatus() {
		return status;
	}
	

	public void setCurrentStatus(int status) {
		this.status = status;
	}
}
