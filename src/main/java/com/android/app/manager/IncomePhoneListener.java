/*
 * Shows a floating contact card while the phone rings and removes it when the call goes idle. On
 * ringing, it looks up the incoming number in the local contacts database. If a contact is found,
 * it inflates a card with avatar, name, department, position and mobile and adds it to the
 * WindowManager. The window layout is held in a static LayoutParams shared by all instances and is
 * filled in only while no card has been created yet.
 */
package com.android.app.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.service.XmppConnectService;
import com.android.common.image.ImageManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

/**
 * 来电监听类
 * 
 */
public class IncomePhoneListener extends PhoneStateListener {

	private final XmppConnectService connectService;
	private WindowManager windowManager;
	private ImageManager imageManager;
	private DisplayMetrics displayMetrics;
	/**
	 * This static flag is set when mobile data connects and cleared when it disconnects, so all
	 * listener instances share it.
	 */
	private static boolean phoneStateChange = false;
	private View mPhoneShow;
	public static LayoutParams wmParams = new LayoutParams();

	public IncomePhoneListener(XmppConnectService mConnectService) {
		this.connectService = mConnectService;
		imageManager = new ImageManager();
		imageManager.init(connectService, null, android.R.color.transparent);
		windowManager = (WindowManager) connectService.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		// The screen size is read once here and used later to size and place the overlay.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		if (state == TelephonyManager.DATA_DISCONNECTED) {
			phoneStateChange = false;
		} else if (state == TelephonyManager.DATA_CONNECTED) {
			if (!phoneStateChange) {
				if (connectService != null) {

				}
			}
			phoneStateChange = true;
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			// Any card left from an earlier ring is removed first so two overlays are not stacked;
			// the isShown check keeps removeView from running on a view that is not attached.
			if (mPhoneShow != null && mPhoneShow.isShown()) {
				windowManager.removeView(mPhoneShow);
			}
			showUserInfo(incomingNumber);
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (null != windowManager) {
				if (null != mPhoneShow && mPhoneShow.isShown()) {
					windowManager.removeView(mPhoneShow);
				}
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
		}
	}

	private void showUserInfo(String phoneNum) {
		Map<String, String> userInfo = ObjectFactory.newHashMap();
		// Lookup failures are only printed; userInfo then stays the empty map and no card is
		// shown.
		try {
			userInfo = ContactsDB.getInstance(connectService).selectContactByMobile(phoneNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userInfo == null || userInfo.isEmpty()) {
		} else {

			if (mPhoneShow == null) {
				// params is the same object as the static wmParams, so these writes change the
				// shared layout directly. On a 1080x1920 display the card is 1080 wide, 640 high
				// (1920/3) and placed 384 pixels from the top (1920/5).
				LayoutParams params = wmParams;
				params.type = 2007;
				params.flags = 40;
				params.width = displayMetrics.widthPixels;
				params.height = displayMetrics.heightPixels / 3;
				params.alpha = 10f;
				// Adding the two gravity constants acts as a bitwise OR because their bits do not
				// overlap.
				params.gravity = Gravity.LEFT + Gravity.TOP;
				params.x = 0;
				params.y = displayMetrics.heightPixels / 5;
				wmParams = params;
				wmParams.format = 1;
				wmParams.type = LayoutParams.TYPE_TOAST; // 设置window type
			}
			mPhoneShow = getShowView(userInfo);
			windowManager.addView(mPhoneShow, wmParams);
		}
	}

	private View getShowView(Map<String, String> userInfo) {
		View thisView = LayoutInflater.from(connectService).inflate(R.layout.l_phone_imcome_view, null);
		ImageView userAvastar = (ImageView) thisView.findViewById(R.id.user_avastar);
		setPersonAvastar(userAvastar, userInfo);
		String userName = MapUtil.getString(userInfo, "name");
		TextView txtUserName = (TextView) thisView.findViewById(R.id.user_name);
		// Each field is formatted through a string resource that takes one argument; the
		// department comes from a second lookup of the contact's group by contactId.
		String mUserName = connectService.getResources().getString(R.string.user_name, userName);
		txtUserName.setText(mUserName);
		String contactId = MapUtil.getString(userInfo, "contactId");
		Map<String, String> mDepartMent = ContactsDB.getInstance(connectService).getContactInGroup(contactId);
		String departmentName = MapUtil.getString(mDepartMent, "name");
		String mDepartment = connectService.getResources().getString(R.string.department, departmentName);
		TextView txtDepartment = (TextView) thisView.findViewById(R.id.department);
		txtDepartment.setText(mDepartment);
		String userPosition = MapUtil.getString(userInfo, "post");
		String mPosition = connectService.getResources().getString(R.string.position, userPosition);
		TextView txtUserPosition = (TextView) thisView.findViewById(R.id.user_position);
		txtUserPosition.setText(mPosition);
		String phoneNum = MapUtil.getString(userInfo, "mobile");
		String mPhoneNum = connectService.getResources().getString(R.string.incoming_phone, phoneNum);
		TextView txtMes = (TextView) thisView.findViewById(R.id.phone_num);
		txtMes.setText(mPhoneNum);
		return thisView;
	}

	public void setPersonAvastar(ImageView personPhoto, Map<String, String> contactData) {
		String filegw_url = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "filegw_url");
		String originPath = "/image/origin/";
		if (contactData != null && personPhoto != null) {
			String avatar = MapUtil.getString(contactData, "avatar");
			// A non-empty avatar is loaded from filegw_url + /image/origin/ + avatar, so avatar
			// a.png gives <filegw_url>/image/origin/a.png; otherwise the default head image is
			// set. Nothing happens if the contact map or the view is null.
			if (!"".equals(avatar)) {
				String mAvatar = filegw_url + originPath + avatar;
				imageManager.loadImage(mAvatar, personPhoto);
			} else {
				personPhoto.setImageResource(R.drawable.head_human);
			}
		}
	}

}
