/*
 * Full-screen chat picture viewer: the intent supplies a list of image URLs and the URL to open
 * first, one ImageView per URL is added to a ViewFlipper, and horizontal flings page through them.
 * Flings are posted to a handler that moves currentIndex, updates the "n/total" title, rebinds the
 * save button to the newly shown URL and then flips with slide animations. The header button
 * toggles a notice panel whose save button downloads the current image on a background thread into
 * external storage. initData writes to views that initView looks up, so it must run after
 * initView.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.app.manager.image.AsyncImageLoaderUpload;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.Md5Util;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class ShowChatPictureActivity extends MyBaseActivity {
	@Override
	public int getRootViewId() {
		return R.layout.p_show_chat_pic;
	}
	
	private ViewFlipper mPicFlipper;
	private LinearLayout titleBackLayout;
	private TextView chatPicTitle;
	private TextView rightPicButton;
	private LinearLayout dialogLayoutNotice; 
	private Context context;

	/**
	 * 滑动
	 */
	private GestureDetector mGestureDetector;

	//图片地址
	private List<String> imageUrls;
	//当前正在显示的图片
	private int currentIndex;
	/**
	 * Only used to find the starting index and to bind the save button before any paging happens.
	 */
	private String currentUrl;
	
	/**
	 * Fling thresholds: horizontal travel in pixels and horizontal speed in pixels per second;
	 * both must be exceeded.
	 */
	private final static int FLING_MIN_DISTANCE = 120;
	private final static int FLING_MIN_VELOCITY = 240;
	
	private final static int TYPE_MSG_NEXT = 1;
	private final static int TYPE_MSG_PRE = 2;
	
	/**
	 * Static, so every instance shares these fields and each initView call overwrites them with
	 * its own layout's buttons.
	 */
	private static Button btnSetCollect = null;
	private static Button btnSetCancel = null;

	public final static int OPERATE_EXPLAIN = 2;

	public final static int DEMOSTRATE = 1;
	
	public final static int TYPE_FIRST_DEMOSTATE = 1;
	public final static int TYPE_HELP_DEMOSTATE = 2;

	@SuppressLint("HandlerLeak")
	private Handler autoFlipingHandler = new Handler()	{
		@Override
		public void handleMessage(Message msg)	{
			// Both pending directions are cleared first, so quick repeated flings cannot queue
			// extra page turns.
			if(mPicFlipper.getCurrentView() != null)	{
				//移动时，取消自动播放
				autoFlipingHandler.removeMessages(TYPE_MSG_NEXT);
				autoFlipingHandler.removeMessages(TYPE_MSG_PRE);
				switch(msg.what)	{
				case TYPE_MSG_NEXT:
					mPicFlipper.setInAnimation(inFromRightAnimation());
					mPicFlipper.setOutAnimation(outToLeftAnimation());
					// Each child's id equals its list index (set in initViewFlipperItems), so this
					// stops at the last image; with 3 images, showing id 2 leaves everything
					// unchanged.
					if (mPicFlipper.getCurrentView().getId() != mPicFlipper.getChildCount() - 1) {
						
						currentIndex++;
						String imgu = imageUrls.get(currentIndex);
						// Rebinds the save button to the new image before the flip, so saving
						// targets what is about to be shown.
						onClick(imgu);						
						chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
						mPicFlipper.showNext();
					}
					break;
					
				case TYPE_MSG_PRE:
					mPicFlipper.setInAnimation(inFromLeftAnimation());
					mPicFlipper.setOutAnimation(outToRightAnimation());
					View view =mPicFlipper.getCurrentView();
					// Id 0 is the first image, and the currentIndex check keeps imageUrls.get from
					// going below zero.
					if (view != null && view.getId() != 0 && currentIndex > 0) {
						
						currentIndex--;
						String imgu = imageUrls.get(currentIndex);
						onClick(imgu);						
						chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
						mPicFlipper.showPrevious();
					}
					break;
					
				default:
					break;
				}
			}
		}
	};
	
	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  float velocityY) {
			
			// Finger moving left means next: e1.x 400 and e2.x 200 give a 200 px travel, which
			// passes the 120 px minimum, so with enough speed TYPE_MSG_NEXT is posted.
			if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				
				// Fling left
				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_NEXT);
				
			} else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				
				// Fling right
				autoFlipingHandler.sendEmptyMessage(TYPE_MSG_PRE);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// All touches go to the gesture detector; because the flipper is long-clickable, the
			// view still consumes the down event when the detector returns false, so the later
			// move and up events that make a fling keep arriving.
			return mGestureDetector.onTouchEvent(event);
		}
	};	
	
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		context = this;
		titleBackLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		mPicFlipper = (ViewFlipper) rootView.findViewById(R.id.pic_flipper);
		chatPicTitle = (TextView) rootView.findViewById(R.id.chat_pic_title);
		dialogLayoutNotice = (LinearLayout) rootView.findViewById(R.id.dialog_layout_notice);
		// These two buttons are looked up on the activity rather than on rootView.
		btnSetCollect = (Button) findViewById(R.id.btn_setFav);
		btnSetCancel = (Button) findViewById(R.id.btn_cancel_set);
		rightPicButton = (TextView) rootView.findViewById(R.id.chat_pic_save);
		mGestureDetector = new GestureDetector(new MySimpleGesture());
		mPicFlipper.setOnTouchListener(mOnTouchListener);
		mPicFlipper.setLongClickable(true);
		
		titleBackLayout.setOnClickListener(mOnClickListener);
		rightPicButton.setOnClickListener(myOnClickListener);
		btnSetCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogLayoutNotice.getVisibility() == View.VISIBLE) {
					dialogLayoutNotice.setVisibility(View.GONE);
				}
			}
		});
		setBackColor(context, (RelativeLayout) rootView.findViewById(R.id.top_layout), (TextView) rootView.findViewById(R.id.chat_pic_title));
	}	
	
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShowChatPictureActivity.this.finish();
		}
	};
	
	public View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (dialogLayoutNotice.getVisibility() == View.VISIBLE) {
				dialogLayoutNotice.setVisibility(View.GONE);
			} else {
				dialogLayoutNotice.setVisibility(View.VISIBLE);
			}			
		}

	};
	
	/**
	 * Replaces the save button's listener with one bound to imageUrl; called on open and on every
	 * page change, so only the latest URL is ever saved.
	 */
	public void onClick(final String imageUrl) {
		
		btnSetCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImage(imageUrl);
				// Same folder that saveImage writes to; the toast appears at once, before the
				// background save has finished.
				String localPath = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
				UIUtils.showToast(context, "图片已保存至" + localPath + "文件夹");
				dialogLayoutNotice.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Intent data is cast unchecked; "imageList" and "url" are the keys read from it.
		Map<String, Object> propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
		imageUrls = MapUtil.getList(propertyMap, "imageList");
		currentUrl = MapUtil.getString(propertyMap, "url");
		
		MyLog.d("WWW==imageUrls:"+imageUrls);
		MyLog.d("WWW==currentUrl:"+currentUrl);
		
		initImageUrl();
		initViewFlipperItems();
	}

	private void initImageUrl() {
		
		// The title is derived from the index: URL at index 2 of 5 gives "3/5".
		currentIndex = imageUrls.indexOf(currentUrl);
		// Skips the title when there are no images.
		if(imageUrls.size() > 0) {
			chatPicTitle.setText((currentIndex + 1) + "/" + imageUrls.size());
		}
		onClick(currentUrl);
	}
	
	private void initViewFlipperItems()	{

		int imgCount = imageUrls.size();
		for (int i = 0; i < imgCount; i++) {
			String imageUrl = imageUrls.get(i);
			ImageView imageView = new ImageView(this);
			// The id doubles as the list index that the fling handler compares against.
			imageView.setId(i);
			// Images load asynchronously, so a child may be blank until its download completes.
			MyManager.getAsyncImageManager().loadImage(imageUrl, imageView);
			
			mPicFlipper.addView(imageView, i, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			));
		}
		
		// Shows the image that was opened rather than the first child.
		mPicFlipper.setDisplayedChild(currentIndex);
	}
	
	/**
	 * Slides a view from one parent width to the right into place over 500 ms with an accelerating
	 * curve; the other three animations mirror this for the other directions, and new instances
	 * are built on each flip.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_PARENT, +1.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	protected Animation outToLeftAnimation() {
		// Moves the current view from its place to one parent width left.
		Animation outtoLeft = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	protected Animation inFromLeftAnimation() {
		// Enters from one parent width left, used when paging back.
		Animation inFromLeft = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	protected Animation outToRightAnimation() {
		// Leaves toward the right, paired with inFromLeftAnimation.
		Animation outtoRight = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	/**
	 * Runs the download on a new thread so fetching the drawable does not block the UI thread.
	 */
	private static void saveImage(final String imgUrl) {
		new Thread(new Runnable() {
			public void run() {
				
				// 加载图片(异步)
				Drawable drawable = AsyncImageLoaderUpload.GetDrawableByUrl(imgUrl);

				// Nothing is written unless external storage is present, but the toast is still
				// shown by the caller.
				if (AsyncImageLoaderUpload.isSdPresent()) {
					Md5Util md5Util = new Md5Util();
					// The file name comes from the MD5 of the URL, so saving the same URL again
					// writes to the same ".png" file.
					String localURL = md5Util.md5CodeCommon(imgUrl);
					String localPath = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
					String localFilename = localURL + ".png";

					// 保存图片
					AsyncImageLoaderUpload.saveBitmap(drawable,localPath, localFilename);					
				}

			}
		}).start();

	}	
}
