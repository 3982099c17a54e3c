/*
 * Runs an intro screen whose pages flip on a 5000 ms timer or on horizontal swipes, then routes
 * the user to login or to the home screen. The autoFlipingHandler drives every page change: swipes
 * and the timer both post its messages, and a forward step on the last page leaves for login. The
 * enter button instead stops flipping and, via handlerDelay, routes after 2000 ms. Routing reads
 * the stored version name and user info from shared preferences and UserInfoManager. Each route
 * calls finish(), so this screen is never returned to.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class DemonstrateActivity extends MyBaseActivity {

	public static final int TYPE_FIRST_DEMOSTATE = 1;
	public static final int TYPE_HELP_DEMOSTATE = 2;

	public static final int DEMOSTRATE = 1;

	public static final int OPERATE_EXPLAIN = 2;

	private ViewFlipper mFlipper;

	private GestureDetector mGestureDetector;

	private static final int TYPE_MSG_NEXT = 1;

	private static final int TYPE_MSG_PRE = 2;

	private Button enterBtn;
	
	private Context mContext;
	

	private String currentDay;
	private String storeDay;

	/**
	 * Swipe thresholds used by onFling: horizontal travel in pixels and horizontal speed in pixels
	 * per second, both of which must be exceeded.
	 */
	private static final int FLING_MIN_DISTANCE = 120;

	private static final int FLING_MIN_VELOCITY = 240;

	/**
	 * Single driver for page changes; TYPE_MSG_NEXT steps forward and TYPE_MSG_PRE steps back, and
	 * messages arriving while the flipper shows no child are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler autoFlipingHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 当View正在展示出来
			if (mFlipper.getCurrentView() != null) {
				// Dropping both pending page messages first means a swipe and the timer never
				// queue two flips at once; each branch then schedules at most one new message.
				autoFlipingHandler.removeMessages(TYPE_MSG_NEXT);
				autoFlipingHandler.removeMessages(TYPE_MSG_PRE);
				switch (msg.what) {
				case TYPE_MSG_NEXT:

					mFlipper.setInAnimation(inFromRightAnimation());
					mFlipper.setOutAnimation(outToLeftAnimation());
					// Pages are recognised by their view tag: "2" marks the last page, where a
					// forward step leaves for login instead of letting the flipper wrap back to
					// its first child.
					View currentChildView = mFlipper.getCurrentView();

					// 最后一页时跳转登录
					if ("2".equals(currentChildView.getTag())) {
						startLoginActivity();
					} else {
						mFlipper.showNext();
						startFlipingDelayed();
					}

					break;
				case TYPE_MSG_PRE:
					// 设置Flipper进入动画
					mFlipper.setInAnimation(inFromLeftAnimation());
					// 设置flipper退出动画
					mFlipper.setOutAnimation(outToRightAnimation());
					// Tag "0" marks the first page, which stays in place on a backward swipe;
					// auto-flipping still resumes 5000 ms later either way.
					View mCurrentView = mFlipper.getCurrentView();
					// 第一页不支持前一页
					if (mCurrentView != null
							&& !("0").equals(mCurrentView.getTag())) {
						mFlipper.showPrevious();
					}
					autoFlipingHandler.sendEmptyMessageDelayed(TYPE_MSG_NEXT,
							5000);
					break;
				default:
					break;
				}
			}
		};
	};

	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned as the touch result, so whether the flipper keeps
			// receiving the gesture depends on it and on the long-clickable flag set in initView.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		};

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Only horizontal travel is tested, and x decreasing means a leftward swipe: from
			// x=400 to x=250 travels 150 > 120, which at 300 px/s posts TYPE_MSG_NEXT.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_NEXT);

			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_PRE);

			}
			// The page change happens through the handler message, so the superclass result is
			// returned unchanged.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	private void initViewFlipperItems() {
		List<Integer> imgList = ObjectFactory.newArrayList();
		imgList.add(R.drawable.img1);
		imgList.add(R.drawable.img2);
		imgList.add(R.drawable.img3);
		// With no pages in the layout, the intro is skipped entirely and routing happens at once;
		// otherwise the first automatic flip is 5000 ms away.
		if (mFlipper.getChildCount() == 0) {
			accessNextPage();
		} else {
			startFlipingDelayed();
		}
	}

	/**
	 * RELATIVE_TO_PARENT values are fractions of the parent's width, so +1.0 starts a full width
	 * off the right edge; all four animations last 500 ms and speed up as they run.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Posts the next forward flip; callers rely on the handler having already cleared older
	 * messages so only one is pending.
	 */
	private void startFlipingDelayed() {
		autoFlipingHandler.sendEmptyMessageDelayed(TYPE_MSG_NEXT, 5000);
	}

	/**
	 * Routes first and then closes this screen.
	 */
	private void accessNextPage() {
		toNextPage();
		finish();
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		TitleNavigationColorUtil.Translucent(mContext);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		enterBtn = (Button)findViewById(R.id.enter_btn);
		// Flings are turned into handler messages by MySimpleGesture, so swipes reuse the same
		// page logic as the timer.
		mGestureDetector = new GestureDetector(new MySimpleGesture());
		mFlipper.setOnTouchListener(mOnTouchListener);
		// With the listener returning false on ACTION_DOWN, long-clickable lets the flipper itself
		// claim the touch, so later move and up events still reach the gesture detector and flings
		// can be seen.
		mFlipper.setLongClickable(true);
		
		rootView.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any pending flip so the timer cannot route to login while the 2000 ms
				// delay below is running.
				autoFlipingHandler.removeCallbacksAndMessages(null);
				// After 2000 ms: login (SARTLOGIN) on a version's first start or without a stored
				// user, home (SARTHOME) for a user who has logged in.
				String preVersionName = MyManager.getMyPreference().read("versionName", "");
				String currentVersionName = Utils.getVersionName(mContext);
				if(!preVersionName.equals(currentVersionName)){
					// What 0 equals SARTLOGIN; unlike toNextPage, this path does not read the
					// stored "check" value before choosing home.
					handlerDelay.sendEmptyMessageDelayed(0, 2000);
				}else{
				
					Map<String, String> userInfo = UserInfoManager
							.getInstance().getUserInfo();
					// 没有登录过，应该跳到登录页面
					if (userInfo.isEmpty()) {
						handlerDelay.sendEmptyMessageDelayed(0, 2000);
					} else {
						handlerDelay.sendEmptyMessageDelayed(SARTHOME, 2000);
					}
				}
			}
		});

	}

	@Override
	public void initData(Bundle savedInstanceState) {

		initViewFlipperItems();

	}

	@Override
	public int getRootViewId() {
		// mContext is assigned here and read by initView and the routing methods, so those reads
		// would see null if they ran before this method; login state flags are reset to false on
		// each start.
		mContext = this;
		MainApp.getApp().initApp();
		MyManager.getMyPreference().write("isLogin", false);
		MyManager.getMyPreference().write("hasGetDesk", false);
		return R.layout.p_demostrate;
	}

	/**
	 * Chooses login when the stored version name differs from the running one, when no user info
	 * is stored, or when the user's "check" value is not exactly "true"; only a matching version
	 * with check "true" opens home.
	 */
	public void toNextPage() {
		String preVersionName = MyManager.getMyPreference().read("versionName", "");
		String currentVersionName = Utils.getVersionName(mContext);
		if(!preVersionName.equals(currentVersionName)){
			startLoginActivity();
		}else{
		
			Map<String, String> userInfo = UserInfoManager.getInstance()
					.getUserInfo();
			// 没有登录过，应该跳到登录页面
			if (userInfo.isEmpty()) {
				startLoginActivity();
			} else {
				String check = MapUtil.getString(userInfo, "check");
				if ("true".equals(check)) {
					startHomeActivity();
				} else {
					startLoginActivity();
				}
			}
		}
	}

	private void startLoginActivity() {
		MapUtil.getString(UrlData.getConfigData(), "loginType");
		// Login is opened through the app's URL-style action dispatcher rather than an explicit
		// Intent.
		EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
		finish();
	}

	/**
	 * Both branches end at startHomeActivity; with a network connection it first keeps the stored
	 * login day and today's date in fields.
	 */
	private void initFirstUseInDay(){
		if (!NetworkUtil.isConnected(mContext)) {
			startHomeActivity();
		}else{
			storeDay =  MyManager.getMyPreference().read("loginDay", "");
			currentDay = StringUtil.getCurrentDate();

			startHomeActivity();
		}
	}
	

	private final int REF_CONTACT_SUCCESS = 1;

	private final int REF_CONTACT_FAIL = 2;

	private final int SARTLOGIN = 0;
	private final int SARTHOME = 1;

	/**
	 * Delayed router for the enter button: SARTHOME goes through initFirstUseInDay and SARTLOGIN
	 * opens login.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerDelay = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SARTHOME:
				initFirstUseInDay();
				break;
			case SARTLOGIN:
				startLoginActivity();
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REF_CONTACT_SUCCESS:
				String updateContactSuccess = getResources().getString(
						R.string.update_contact_success);
				setLoadingMsg(updateContactSuccess);
				startHomeActivity();
				break;
			case REF_CONTACT_FAIL:
				// Reuses the launching Intent, so its extras and action travel on to HomeActivity
				// with only the target class changed.
				Intent homeIntent = getIntent();
				homeIntent.setClass(mContext, HomeActivity.class);
				startActivity(homeIntent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only the launching Intent's action is forwarded to HomeActivity, not its extras.
	 */
	private void startHomeActivity() {
		Intent initIntent = new Intent(mContext, HomeActivity.class);
		String action = getIntent().getAction();
		initIntent.setAction(action);
		startActivity(initIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pending flips are dropped so a queued message cannot flip or route after this screen is
		// gone.
		autoFlipingHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the MAC address reported for the current Wi-Fi connection.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush is told about each pause and resume with the activity context.
		JPushInterface.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}

}
