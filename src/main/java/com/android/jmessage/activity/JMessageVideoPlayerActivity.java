/*
 * Plays a video full screen on a SurfaceView through an IPlayer, with a tap-toggled control pad
 * that holds a play/pause button, a seek bar and two time labels. The path to play comes from the
 * launching intent's "url" entry, or from a saved copy under the file directory when a sticky
 * EventBus message carries file content whose copy already exists; otherwise that file is
 * downloaded and the activity closes. Playback begins in surfaceCreated, which hands the path, the
 * surface holder and two handlers to the player; player messages then drive starting, resizing and
 * completion. A once-a-second message loop copies position and duration into the seek bar and
 * labels, while a delayed FADE_OUT message hides the pad unless a click or drag is keeping it
 * alive.
 */
package com.android.jmessage.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.FileContent;

import com.android.app.constants.Constants;
import com.android.app.manager.media.IPlayer;
import com.android.app.manager.media.MediaUtils;
import com.android.app.manager.media.SystemPlayer;
import com.android.app.ui.view.MediaSurfaceView;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.utils.SharePreferenceManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JMessageVideoPlayerActivity extends com.android.framework.ui.BaseActivity implements SurfaceHolder.Callback {

    /**
     * Delay in milliseconds before a queued FADE_OUT message tries to hide the control pad.
     */
    private static final long VIEW_TIMEOUT = 5 * 1000;
    private RelativeLayout backLayout;
    public static final int FADE_OUT = 0x01;
    private MediaSurfaceView surface;
    private RelativeLayout controlPad;
    private ImageView mPlayButton;
    private RelativeLayout playerBaseLayout;
    /**
     * Last seek bar value, in the 0..MAX_LENGTH range, written by the timer loop or by a finished
     * drag; -1 until either happens.
     */
    private float currentProgress = -1;
    private SeekBar mProgress;
    private TextView mCurrentTime, mTotalTime;
    /**
     * Records whether the pad is shown; while isControlPadAlive is true, hideControlPad re-arms
     * the fade timer instead of hiding.
     */
    private boolean isControlPadShow = false;
    private boolean isControlPadAlive = false;
    private static final int MAX_LENGTH = 1000;
    /**
     * Position last read from the player, which start() resumes from; -1 until the first timer
     * read, and reset to 0 by onComplete.
     */
    private int currentPlayPostion = -1;
    private long duration = 0;
    private IPlayer mPlayer;
    private DisplayMetrics dm;
    private Context context;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Screen metrics are read once here; setupVideoSize fits the video against them.
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        // Registering delivers any sticky message to receiveUser straight away; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        playerBaseLayout = (RelativeLayout) findViewById(R.id.player_base_layout);
        playerBaseLayout.setFocusable(true);
        playerBaseLayout.setLongClickable(true);
        playerBaseLayout.setClickable(true);
        playerBaseLayout.setOnClickListener(onClickListener);
        controlPad = (RelativeLayout) findViewById(R.id.player_control_pad);
        controlPad.setOnClickListener(onClickListener);

        mPlayButton = (ImageView) controlPad.findViewById(R.id.playPro);
        mProgress = (SeekBar) controlPad.findViewById(R.id.media_progress);
        mCurrentTime = (TextView) controlPad.findViewById(R.id.time_current);
        mTotalTime = (TextView) controlPad.findViewById(R.id.total_time);
        mPlayButton.setOnClickListener(onClickListener);
        mProgress.setMax(MAX_LENGTH);
        if (mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
        surface = (MediaSurfaceView) findViewById(R.id.player_view);
        surface.setZOrderOnTop(false);

        // The holder is fixed to the full screen size, and the callback means playback waits for
        // surfaceCreated.
        surfaceHolder = surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.setFixedSize(dm.widthPixels, dm.heightPixels);
        surfaceHolder.addCallback(this);
        playerBaseLayout.setVisibility(View.VISIBLE);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(onClickListener);
    }

    /**
     * Clicks on any view but the base layout set the alive flag only while the click is handled,
     * and the flag is cleared at the end, so a tap on the base layout can always hide the pad.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.player_base_layout) {
                isControlPadAlive = true;// click event keep control-pad
            }
            switch (view.getId()) {
                case R.id.playPro:
                    // mPlayer is assigned in onStart, so it is set before any click can arrive.
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayButton.setBackgroundResource(R.drawable.message_play);
                    } else {
                        mPlayer.start(currentPlayPostion);
                        mPlayButton.setBackgroundResource(R.drawable.message_pause);
                    }
                    break;
                case R.id.player_base_layout:
                    if (!isControlPadShow) {
                        showControlPad();
                    } else {
                        hideControlPad();
                    }
                    break;
                case R.id.back_layout:
                    finish();
                    break;
                default:
                    break;
            }
            isControlPadAlive = false;
        }
    };
    private String playUrl;


    @Override
    public int getRootViewId() {
        return R.layout.p_message_video_player;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reads the path to play from the "url" entry of the intent's data map.
        Map mDataMap = (Map) IntentUtil.getData(getIntent());
        playUrl = MapUtil.getString(mDataMap, "url");
    }

    private boolean isSeekableOnStart = true;

    @Override
    protected void onRestart() {
        // Re-arming isSeekableOnStart here and in onStart and onPause lets the next 1009 player
        // message after a return skip showing the base layout once when a position is already
        // held.
        isSeekableOnStart = true;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        isSeekableOnStart = true;
        // The player is fetched once and kept across stop and start; onDestroy releases it.
        if (mPlayer == null)
            mPlayer = SystemPlayer.getPlayerInstance();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the pad and starts its five-second fade.
        showControlPad();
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
        // Pending time ticks are dropped before the player is released, so no queued tick runs
        // after release.
        timeUpdateHandler.removeMessages(1010);
        if (mPlayer != null) {
            mPlayer.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    private SurfaceHolder surfaceHolder;

    /**
     * Starts the player on the new surface with whatever playUrl holds, hides the base layout,
     * then sizes the view from the dimensions the player reports at this point.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surface.setZOrderOnTop(false);
        this.surfaceHolder = surfaceHolder;
        initPlayer(playUrl);
        if (mPlayer != null)
            mPlayer.setHolder(surfaceHolder);
        playerBaseLayout.setVisibility(View.GONE);
        setupVideoSize();
    }

    private void initPlayer(String path) {
        mPlayer.initPlayer(Uri.parse(path), surfaceHolder, playerHandler, timeUpdateHandler, context);

    }

    /**
     * Dispatches player messages: 1002 starts playback through doPlay, 1009 resizes the view and
     * may show the base layout, and 1007 resets the screen through onComplete.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:
                    doPlay();
                    break;
                case 1006:
                    int max = (Integer) msg.obj;

                    break;
                case 1009:
                    setupVideoSize();
                    // The first 1009 after a start with a held position only clears the flag;
                    // every other 1009 makes the base layout visible.
                    if (isSeekableOnStart && currentPlayPostion > 0) {
                        isSeekableOnStart = false;
                    } else if (playerBaseLayout != null) {
                        playerBaseLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1007:
                    onComplete();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the pad and back button only if hidden, but always restarts the FADE_OUT timer, so
     * calls at 0s and 3s push the hide out to 8s.
     */
    private void showControlPad() {
        if (controlPad.getVisibility() != View.VISIBLE) {
            isControlPadAlive = false;// clear flag keep
            isControlPadShow = true;
            controlPad.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
        }
        mHandler.removeMessages(FADE_OUT);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
    }

    /**
     * Does nothing when the pad is hidden; when shown but kept alive it re-arms the timer, so the
     * pad stays up for as long as a drag holds the flag.
     */
    private void hideControlPad() {
        if (isControlPadShow && !isControlPadAlive) {
            controlPad.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            isControlPadShow = false;
        } else if (isControlPadShow) {
            mHandler.removeMessages(FADE_OUT);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
        }

    }

    /**
     * Turns each due FADE_OUT message into a hideControlPad call.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hideControlPad();
            }
        }
    };

    /**
     * Needs mPlayer set; a zero video or screen height skips resizing, which avoids dividing by
     * zero.
     */
    private void setupVideoSize() {
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeigth = mPlayer.getVideoHeigth();
        if (videoHeigth > 0 && dm.heightPixels > 0) {
            float fVideo = (float) videoWidth / (float) videoHeigth;
            float fDm = (float) dm.widthPixels / (float) dm.heightPixels;
            // The video is fitted by comparing aspect ratios. A video wider than the screen gets
            // full screen width; a 1080-wide screen gives a 4:3 video a height of
            // 1080*3/4 = 810.
            if (fVideo > fDm) {
                // Height is scaled first because it still needs the original video width, which
                // the next line overwrites.
                videoHeigth = dm.widthPixels * videoHeigth / videoWidth;
                videoWidth = dm.widthPixels;
            } else {
                // A video not wider than the screen gets full screen height with the width scaled;
                // 1920x1080 on a 1280x720 screen becomes 1280x720.
                videoWidth = dm.heightPixels * videoWidth / videoHeigth;
                videoHeigth = dm.heightPixels;
            }
            setVideoSize(surface, videoWidth, videoHeigth);
        }
    }

    /**
     * Writes the size both to the layout params and to the view's own surface size.
     */
    private void setVideoSize(MediaSurfaceView surface, int mWidth, int mHeight) {
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        surface.setLayoutParams(params);
        surface.setSurfaceSize(mWidth, mHeight);
    }

    /**
     * Status 0 shows an error toast, status 6 prepares the player before starting, and every other
     * status starts straight away from currentPlayPostion.
     */
    private void doPlay() {
        if (mPlayer.getCurrentStatus() == 0) {
            Toast.makeText(this, R.string.player_error, Toast.LENGTH_SHORT).show();
        } else if (mPlayer.getCurrentStatus() == 6) {
            mPlayer.prepare();
            mPlayer.start(currentPlayPostion);
        } else if (mPlayer.getCurrentStatus() == 3 || mPlayer.getCurrentStatus() == 5) {
            mPlayer.start(currentPlayPostion);
        } else {
            mPlayer.start(currentPlayPostion);
        }

    }

    /**
     * Resets the button, time label, seek bar and held position to zero and stops the timer loop,
     * so the next play click starts from the beginning.
     */
    private void onComplete() {
        mPlayButton.setBackgroundResource(R.drawable.message_play);
        mCurrentTime.setText(MediaUtils.stringForTime(0L));
        mProgress.setProgress(0);
        currentPlayPostion = 0;
        if (timeUpdateHandler != null) {
            timeUpdateHandler.removeMessages(1010);
        }
        playerBaseLayout.setVisibility(View.VISIBLE);
    }

    private Handler timeUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1010) {
                if (mPlayer != null) {
                    // Labels and bar change only for status 2 with a positive duration; other
                    // ticks just re-arm the loop.
                    if (mPlayer.getCurrentStatus() == 2 && mPlayer.duration() > 0) {
                        currentPlayPostion = mPlayer.getCurrentPosition();
                        duration = mPlayer.duration();
                        long mPosOfCurrent = duration - currentPlayPostion;
                        int position = 0;
                        if (duration > 0) {
                            // Maps the play position onto the 0..MAX_LENGTH seek bar range; with a
                            // position of 30000 and a duration of 120000 the bar is set to 250.
                            // The long MAX_LENGTH keeps the multiply in long arithmetic.
                            position = (int) (currentPlayPostion * (long) MAX_LENGTH / duration);
                        }
                        mCurrentTime.setText(MediaUtils.stringForTime(currentPlayPostion));
                        mTotalTime.setText(MediaUtils.stringForTime(duration));
                        mProgress.setProgress(position);
                        currentProgress = position;
                    }
                }
                // This re-arms itself every second whether or not the player is playing, so the
                // loop only stops when onComplete or onDestroy removes pending 1010 messages.
                timeUpdateHandler.sendEmptyMessageDelayed(1010, 1000);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts the released bar value back into a position: 500 of 1000 on a 120000
            // duration seeks to 60000, and anything at or past the duration is clamped to it.
            currentProgress = seekBar.getProgress();
            float fraction = currentProgress / MAX_LENGTH;
            long newposition = (long) (mPlayer.duration() * fraction);
            if (newposition >= mPlayer.duration()) {
                mPlayer.seekTo((int) mPlayer.duration());
            } else {
                mPlayer.seekTo((int) newposition);
            }
            // Clearing the flag and calling showControlPad restarts the five-second fade from the
            // moment the drag ends.
            isControlPadAlive = false;
            showControlPad();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the pad up during the drag, since any FADE_OUT that fires now only re-arms.
            isControlPadAlive = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the labels, as a preview without seeking; the duration is the
            // one cached by the last timer tick, so it is 0 before the first tick.
            if (fromUser) {
                float fraction = (float) progress / MAX_LENGTH;
                long position = (long) (duration * fraction);
                mCurrentTime.setText(MediaUtils.stringForTime(position));
                mTotalTime.setText(MediaUtils.stringForTime(duration));
            }
        }
    };



    /**
     * Sticky, so a message posted before this activity registered still arrives; it runs on the
     * posting thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void receiveUser(cn.jpush.im.android.api.model.Message message) {
        mMessage = message;
        mFileContent = (FileContent) message.getContent();
        String fileName = mFileContent.getFileName();
        // When the content carries a "video" extra, the saved name becomes the server message id
        // plus that extra as the extension.
        String extra = mFileContent.getStringExtra("video");
        if (extra != null) {
            fileName = mMessage.getServerMessageId() + "." + extra;
        }
        String localPath = mFileContent.getLocalPath();
        // playUrl changes only when the message's local file exists and a saved copy is already a
        // file at FILE_DIR plus the name; a missing local file leaves playUrl as it was.
        if (localPath != null) {
            File file = new File(localPath);
            if (file.exists()) {
                String savePath = Constants.FILE_DIR + fileName;
                File saveFile = new File(savePath);
                if (saveFile.exists() && saveFile.isFile()) {
                    playUrl = savePath;
                } else {
                    downloadJMessageVideo();
                }
            }
        }
    }

    /**
     * Downloads the message's file with an empty progress callback; a response code of 0 also sets
     * the open flag in shared preferences, and the activity finishes whatever the code.
     */
    private void downloadJMessageVideo() {
        mMessage.setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
            @Override
            public void onProgressUpdate(double percent) {

            }
        });
        mFileContent.downloadFile(mMessage, new DownloadCompletionCallback() {
            @Override
            public void onComplete(int responseCode, String responseMessage, File file) {
                if(responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true);
                    finish();
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Set by receiveUser and read by downloadJMessageVideo.
     */
    private cn.jpush.im.android.api.model.Message mMessage;
    private FileContent mFileContent;
}
