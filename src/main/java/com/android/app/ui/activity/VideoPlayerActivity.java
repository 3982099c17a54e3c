/*
 * Plays one video full screen on a SurfaceView through a shared IPlayer, taking the URL, video id
 * and progress-bar settings from the launching intent. When playback ends or the user leaves, it
 * returns the id, position and duration in seconds, plus a play state, with result code 21. Player
 * events arrive as numbered messages on playerHandler. A self-rearming 1010 message on
 * timeUpdateHandler refreshes the time labels and seek bar once a second. mPlayer is fetched in
 * onStart and used when the surface is created, so surfaceCreated relies on onStart having run. A
 * tap toggles a control pad, which mHandler hides after VIEW_TIMEOUT.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.app.manager.media.IPlayer;
import com.android.app.manager.media.MediaUtils;
import com.android.app.manager.media.SystemPlayer;
import com.android.app.ui.view.MediaSurfaceView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class VideoPlayerActivity extends MyBaseActivity implements
		SurfaceHolder.Callback, View.OnTouchListener {

	private Context context;
	private RelativeLayout playerBaseLayout;
	private GestureDetector gestrueDetector;

	private MediaSurfaceView surface;

	private String playUrl;
	private String videoId;

	private SurfaceHolder surfaceHolder;

	/**
	 * Seek-bar value on the 0..MAX_LENGTH scale, written by each time update and by seeks; -1
	 * until the first update.
	 */
	private float currentProgress = -1;
	/**
	 * "0" after initView, "1" once doPlay starts playback, "2" after completion; sent back as the
	 * "state" extra.
	 */
	private String playState;

	/** 播放或停止按钮 */
	private ImageView mPlayButton;

	/** 播放进度条 */
	private SeekBar mProgress;

	/** 当前播放时间 */
	private TextView mCurrentTime;

	/** 视频时长 */
	private TextView mTotalTime;

	private DisplayMetrics dm;

	/**
	 * isControlPadShow records whether the pad is shown; isControlPadAlive, set during clicks and
	 * seek drags, makes hideControlPad postpone hiding instead of hiding.
	 */
	private boolean isControlPadShow = false;
	private boolean isControlPadAlive = false;

	private RelativeLayout controlPad;

	private Dialog playListDialog;

	/**
	 * Position in milliseconds: seeded from offsetSecond * 1000, refreshed on each tick, used as
	 * the start position and divided by 1000 for the result.
	 */
	private int currentPlayPostion = -1;

	/**
	 * totalTime is the remaining time (duration minus position), and duration is the player's
	 * length; both in milliseconds.
	 */
	private long totalTime = 0;
	private long duration = 0;
	private boolean isSeekFlag = false;

	private IPlayer mPlayer;
	private static final long VIEW_TIMEOUT = 5000;

	/**
	 * Seek-bar scale: progress p means p / 1000 of the duration, so 250 on a 120000 ms video is
	 * 30000 ms.
	 */
	private static final int MAX_LENGTH = 1000;

	/**
	 * "0" lets the user seek, "1" disables the bar, and "2" allows only backward seeks (see
	 * onStopTrackingTouch).
	 */
	private String progressMode;

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Only double taps are acted on; they re-fit the video to the screen.
		gestrueDetector = new GestureDetector(new DoubleTapGesture());
		context = this;
		// 播放基础面板
		playerBaseLayout = (RelativeLayout) findViewById(R.id.player_base_layout);
		// Touches go to the gesture detector, and the click listener toggles the control pad.
		playerBaseLayout.setOnTouchListener(this);
		playerBaseLayout.setFocusable(true);
		playerBaseLayout.setLongClickable(true);
		playerBaseLayout.setClickable(true);
		playerBaseLayout.setOnClickListener(onClickListener);
		// 播放控制面板
		controlPad = (RelativeLayout) findViewById(R.id.player_control_pad);
		controlPad.setOnClickListener(onClickListener);

		// 设置播放或停止按钮
		mPlayButton = (ImageView) controlPad.findViewById(R.id.playPro);
		// 设置播放进度
		mProgress = (SeekBar) controlPad.findViewById(R.id.media_progress);
		// 设置当前播放时间
		mCurrentTime = (TextView) controlPad.findViewById(R.id.time_current);
		// 设置总时间
		mTotalTime = (TextView) controlPad.findViewById(R.id.total_time);
		mPlayButton.setOnClickListener(onClickListener);
		// 设置进度条的最大值
		mProgress.setMax(MAX_LENGTH);

		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		surface = (MediaSurfaceView) findViewById(R.id.player_view);
		surface.setZOrderOnTop(false);

		// 設置SurfaceViewHolder.Callback
		surfaceHolder = surface.getHolder();

		// 為了視頻頻放的顯示效果需要這樣設置。
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		surfaceHolder.setFixedSize(dm.heightPixels, dm.widthPixels);
		// Registering the callback makes surfaceCreated start the player once the surface exists.
		surfaceHolder.addCallback(this);

		// 先显示播放基础面板
		playerBaseLayout.setVisibility(View.VISIBLE);
		playState = "0";
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// initData reads mProgress, so it relies on initView having looked it up first.
		Map<String, String> protocolParam = (Map<String, String>) IntentUtil
				.getData(intent);

		MyLog.d("========currentPlayPostion=========" + protocolParam);

		String progressBar = MapUtil.getString(protocolParam, "progressBar");
		videoId = MapUtil.getString(protocolParam, "id");
		 playUrl = MapUtil.getString(protocolParam, "url");

		// progressBar is a JSON string holding offsetSecond and mode; offsetSecond 90 starts
		// playback at 90000 ms.
		Map<String, String> progressMap = JSONObject.parseObject(progressBar,
				Map.class);

		currentPlayPostion = MapUtil.getInt(progressMap,"offsetSecond") * 1000;
		progressMode = MapUtil.getString(progressMap,"mode");
		// Mode "2" leaves the bar enabled; its restriction is applied when a drag ends.
		if ("0".equals(progressMode)) {
			// 为0 ，可以选择进度条
			mProgress.setEnabled(true);
		} else if ("1".equals(progressMode)) {
			// 为1 ，不可以选择进度条
			mProgress.setEnabled(false);
		}

	}

	@Override
	public int getRootViewId() {
		return R.layout.p_player;
	}
	
	@Override
	protected void onRestart() {
		// Reset on each restart, start and pause so the next 1009 message treats the saved
		// position as a fresh start.
		isSeekableOnStart = true;
		super.onRestart();
	}

	@Override
	protected void onStart() {
		isSeekableOnStart = true;
		mPlayer = SystemPlayer.getPlayerInstance();

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
		isSeekableOnStart = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick stops the self-rearming update before the player is released.
		timeUpdateHandler.removeMessages(1010);
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	private class DoubleTapGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			MyLog.d("MyGesture  onDoubleTap");
			setupVideoSize();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		surface.setZOrderOnTop(false);
		this.surfaceHolder = holder;
		// Both handlers go to the player, which reports its state and progress through them.
		initPlayer(playUrl);
		
		if (mPlayer!=null) {
			mPlayer.setHolder(holder);
		}

		// 隐藏播放基础面板
		playerBaseLayout.setVisibility(View.GONE);
		// If the video size is not yet known, setupVideoSize does nothing; message 1009 runs it
		// again later.
		setupVideoSize();
	}

	private void initPlayer(String url) {

		MyLog.d("=========initPlayer============" + url);

		// Uses mPlayer without a null check; it is assigned in onStart.
		mPlayer.initPlayer(Uri.parse(url), surfaceHolder, playerHandler,
				timeUpdateHandler, context);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void playChooseVideo(MediaStore.Video video) {
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("id", videoId);
		// Integer division drops fractions: 93500 ms is reported as "93".
		intent.putExtra("position", String.valueOf(currentPlayPostion / 1000));
		intent.putExtra("duration", String.valueOf(duration / 1000));
		intent.putExtra("state", playState);
		setResult(21, intent);
		finish();

	}

	/**
	 * 开始显示ControlPad
	 */
	private void showControlPad() {

		// Showing the pad clears the alive flag, and the fade timer is then restarted from zero.
		if (controlPad.getVisibility() != View.VISIBLE) {
			isControlPadAlive = false;
			isControlPadShow = true;
			controlPad.setVisibility(View.VISIBLE);
		}

		mHandler.removeMessages(FADE_OUT);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);

	}

	/**
	 * 开始隐藏ControlPad
	 */
	private void hideControlPad() {

		// Hiding is skipped while the play-list dialog is open.
		if (playListDialog != null && playListDialog.isShowing()) {
			return;
		}
		if (isControlPadShow && !isControlPadAlive) {

			controlPad.setVisibility(View.INVISIBLE);
			isControlPadShow = false;
		} else if (isControlPadShow) {
			mHandler.removeMessages(FADE_OUT);
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
		}
	}

	/** 隐藏ControlPanel消息 */
	public static final int FADE_OUT = 1;

	private void setupVideoSize() {

		int videoWidth = mPlayer.getVideoWidth();
		int videoHeigth = mPlayer.getVideoHeigth();

		// The zero checks avoid dividing by zero before the player knows the video height.
		if (videoHeigth > 0 && dm.heightPixels > 0) {
			float fVideo = (float) videoWidth / videoHeigth;
			float fDm = (float) dm.widthPixels / dm.heightPixels;

			if (fVideo > fDm) {

				// The video is scaled with its aspect ratio kept. A video wider than the screen
				// takes the screen width: 2560x1080 on 1920x1080 becomes 1920x810.
				videoHeigth = dm.widthPixels * videoHeigth / videoWidth;
				videoWidth = dm.widthPixels;
			} else {
				// A video not wider than the screen takes the screen height. For example,
				// 640x480 on 1920x1080 gives a width of 1080 * 640 / 480 = 1440.
				videoWidth = dm.heightPixels * videoWidth / videoHeigth;
				videoHeigth = dm.heightPixels;
			}

			setVideoSize(surface, videoWidth, videoHeigth);
		}
	}

	/**
	 * Both the layout params and the view's own surface size get the same dimensions.
	 */
	private void setVideoSize(MediaSurfaceView view, int mWidth, int mHeight) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = mWidth;
		params.height = mHeight;

		view.setLayoutParams(params);
		view.setSurfaceSize(mWidth, mHeight);
	}

	private void doPlay() {
		// 状态 0 表示播放器出错
		if (mPlayer.getCurrentStatus() != 0) {

			// Status 0 is handled as an error below. Status 6 needs prepare before start; every
			// other status starts directly from currentPlayPostion.
			if (mPlayer.getCurrentStatus() == 6) {
				mPlayer.prepare();
				mPlayer.start(currentPlayPostion);
			} else if (mPlayer.getCurrentStatus() == 3
					|| mPlayer.getCurrentStatus() == 5) {
				mPlayer.start(currentPlayPostion);
			} else {
				mPlayer.start(currentPlayPostion);
			}
			playState = "1";
		} else {
			Toast.makeText(this, R.string.player_error, 5000).show();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicks on controls mark the pad alive while being handled; the flag is cleared again
			// at the end of onClick.
			if (v.getId() != R.id.player_base_layout) {
				isControlPadAlive = true;
			}

			switch (v.getId()) {
			case R.id.player_base_layout:

				MyLog.d(">>>>>>>>>>> player_base_layout isControlPadShow = "
						+ isControlPadShow);
				if (!isControlPadShow) {
					showControlPad();
				} else {
					hideControlPad();
				}
				break;
			case R.id.playPro:
				// The play button toggles: it pauses, or resumes from the last recorded position
				// and swaps the icon.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
				} else {
					mPlayer.start(currentPlayPostion);
					mPlayButton.setBackgroundResource(R.drawable.btn_player_play);
				}
				break;
			// The back button returns the same result extras as onBackPressed.
			case R.id.back_layout:
				Intent intent = new Intent();
				intent.putExtra("id", videoId);
				intent.putExtra("position",
						String.valueOf(currentPlayPostion / 1000));
				intent.putExtra("duration", String.valueOf(duration / 1000));
				intent.putExtra("state", playState);
				setResult(21, intent);
				finish();
				break;
			}
			isControlPadAlive = false;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so whether the touch counts as consumed follows the
		// detector.
		return gestrueDetector.onTouchEvent(event);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hideControlPad();
				break;
			}
		}
	};

	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			showControlPad();
		}
	};

	private boolean isSeekableOnStart = true;

	Handler playerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyLog.d("=========playerHandler==========" + msg.what);
			switch (msg.what) {
			// 1002 leads to doPlay, 1007 to onComplete, and 1009 re-fits the video.
			case 1002:
				doPlay();
				break;
			case 1007:
				onComplete();
				break;

			case 1006:
				int bufferProgress = (Integer) msg.obj;

				break;
			case 1009:
				setupVideoSize();
				// The first 1009 after a start with a saved position only clears the flag; later
				// ones show the base layout. Either way the seek flag is cleared.
				if (isSeekableOnStart && currentPlayPostion > 0) {
					isSeekableOnStart = false;
				} else {
					if (playerBaseLayout != null) {
						playerBaseLayout.setVisibility(View.VISIBLE);
					}
				}
				isSeekFlag = false;
				break;
			}
		}
	};

	private Handler timeUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				// The labels and bar update only when the status is 2 and the duration is known;
				// otherwise the tick just re-arms.
				if (mPlayer != null
						&& mPlayer.getCurrentStatus() == 2
						&& mPlayer.duration() > 0) {

					currentPlayPostion = mPlayer.getCurrentPosition();

					MyLog.d("========currentPlayPostion=========" + currentPlayPostion);
					duration = mPlayer.duration();
					totalTime = duration - currentPlayPostion;

					int newPosition = 0;
					if (duration > 0) {
						// The long cast avoids int overflow: 1000 * 3000000 ms exceeds the int
						// range. For example, 30000 of 120000 ms gives 250.
						newPosition = (int) (MAX_LENGTH * (long) currentPlayPostion / duration);
					}

					mCurrentTime.setText(MediaUtils
							.stringForTime(currentPlayPostion));

					mTotalTime.setText(MediaUtils.stringForTime(totalTime));

					mProgress.setProgress(newPosition);
					currentProgress = newPosition;
				}
				// The update re-arms itself every 1000 ms whether or not the player was ready.
				// Only onComplete and onDestroy remove it.
				timeUpdateHandler.sendEmptyMessageDelayed(
						1010, 1000);
			}
		}
	};

	private void onComplete() {

		if (playListDialog != null && playListDialog.isShowing()) {
			playListDialog.dismiss();
		}
		mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
		mCurrentTime.setText(MediaUtils.stringForTime(0L));
		mProgress.setProgress(0);
		// The position is zeroed before the result is built, so a completed video reports "0".
		currentPlayPostion = 0;
		if (timeUpdateHandler != null) {
			timeUpdateHandler.removeMessages(1010);
		}
		playState = "2";
		playerBaseLayout.setVisibility(View.GONE);

		Intent intent = new Intent();
		intent.putExtra("id", videoId);
		intent.putExtra("position", String.valueOf(currentPlayPostion / 1000));
		intent.putExtra("duration", String.valueOf(duration / 1000));
		intent.putExtra("state", playState);
		setResult(21, intent);
		finish();
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// isSeekFlag stays set until the next 1009 message clears it.
			isControlPadAlive = true;
			isSeekFlag = true;
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser) {
				// While dragging, only the labels preview the target; at 500 on a 60000 ms video
				// they show 30000 ms elapsed and 30000 ms left. The seek happens on release.
				float fraction = (float) progress / MAX_LENGTH;
				long position = (long) (duration * fraction);
				mCurrentTime.setText(MediaUtils.stringForTime(position));
				mTotalTime.setText(MediaUtils.stringForTime(duration - position));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {

		
		// In mode "2", a forward drag snaps the bar back to the playing position and leaves
		// currentProgress unchanged, so the seek below targets the current progress.
		if ("2".equals(progressMode) && currentProgress < bar.getProgress()) {

				int newPosition = 0;
				if (duration > 0) {
					newPosition = (int) (MAX_LENGTH * (long) currentPlayPostion / duration);
				}

				mProgress.setProgress(newPosition);
			} else {
				currentProgress = bar.getProgress();
			}
			float fraction = currentProgress / MAX_LENGTH;

			long newposition = (long) (mPlayer.duration() * fraction);
			// A target at or past the end is clamped to the duration.
			if (newposition >= mPlayer.duration()) {
				mPlayer.seekTo((int) mPlayer.duration());
			} else {
				mPlayer.seekTo((int) newposition);
			}

			// Clearing the alive flag before showControlPad lets the pad fade again after a full
			// VIEW_TIMEOUT.
			isControlPadAlive = false;
			showControlPad();
		}
	};

}
