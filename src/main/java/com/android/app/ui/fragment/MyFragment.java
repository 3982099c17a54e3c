/*
 * Shows the signed-in member's profile page and runs its actions: changing the avatar, opening the
 * password and upgrade screens, reloading contacts, switching company, sharing a QR code and
 * logging out. The name and avatar come first from the local ContactsDB row for the current
 * memberId, then from the api_0016 request sent on each resume. A new avatar moves through a
 * chain: the picker dialog callback, a camera or gallery activity, CropImageActivity, UploadUtil,
 * mHandler, then saveMyInfo and myInfoHandle, which write the avatar back to ContactsDB. The
 * isUpdateAvatar flag is shared between the click listener and onResume. One wait dialog field,
 * mWaitDialog, is shared by the upload, logout and contact-download flows and is closed by
 * dismissLoadingDialog.
 */
package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.image.ImageUtils;
import com.android.app.service.AlertService;
import com.android.app.ui.activity.ChangePasswordActivity;
import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.app.ui.activity.CropImageActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.ui.BaseActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for the "my" tab, hosted by an activity that must be a BaseActivity, and for several
 * actions a HomeActivity, because of the casts below.
 */
public class MyFragment extends MyBaseFragment {

	// ----------------------控件声明----------------------//
	/**
	 * 用户头像
	 */
	private CircleImageView userHead;

	/**
	 * 用户姓名
	 */
	private TextView userName;

	/**
	 * 重置密码
	 */
	private RelativeLayout resetPassword;

	/**
	 * 检查更新
	 */
	private RelativeLayout checkUpdate;

	/**
	 * 分享二维码
	 */
	private RelativeLayout shareQrcode;

	/**
	 * 更新通讯录
	 */
	private RelativeLayout contactUpgrade;

	/**
	 * 切换公司
	 */
	private RelativeLayout changeCorporation;

	/**
	 * 退出登录
	 */
	private Button logoutBtn;

	/**
	 * 公司未读数量
	 */
	private ImageView corpsUnreadCount;

	/**
	 * 是否为更新头像
	 */
	private boolean isUpdateAvatar = false;

	/**
	 * 是否有新的公司未读信息
	 */
	private boolean hasNewCorpsMsg;

	/**
	 * 全局数据库
	 */
	private GlobalDB myGlobalDB;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * SD卡的存储路径
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * 应用公共文件夹
	 */
	public static final String IMAGE_PATH = "CorpUMSApp";
	/**
	 * Application folder at the root of external storage; the temporary camera directory below
	 * resolves "/DCIM/Camera/temp" as a child of this folder, not as an absolute path.
	 */
	public static final File FILE_LOCAL = new File(MyFragment.FILE_SDCARD,
			MyFragment.IMAGE_PATH);

	/**
	 * 图片文件临时存放目录
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(
			MyFragment.FILE_LOCAL, "/DCIM/Camera/temp");

	/**
	 * 上传头像的路径
	 */
	private String picPath = "";

	/**
	 * 更新完成
	 */
	private static final int FLAG_MODIFY_FINISH = 7;

	/**
	 * 选择图片
	 */
	private static final int FLAG_CHOOSE_IMG = 8;

	/**
	 * 拍照
	 */
	private static final int FLAG_CHOOSE_PHONE = 9;

	/**
	 * 临时图片名字 以时间命名
	 */
	private static String localTempImageFileName = "";


	/**
	 * 等待对话框
	 */
	private MyProgressDialog mWaitDialog;

	/**
	 * 用户信息
	 */
	private Map<String, String> userDetailMap;

	/**
	 * 上传成功，隐藏提示框
	 */
	private static final int UPLOAD_FILE_DONE = 2;

	/**
	 * What-codes for refreshHandler only; TYPE_DISMISS_DIALOG shares the value 2 with
	 * UPLOAD_FILE_DONE without clashing, because that one goes to mHandler.
	 */
	private final int REF_CONTACT_SUCCESS =1;// 下载通讯录成功
	private final int TYPE_DISMISS_DIALOG =2;// 隐藏对话框

	@Override
	public int getRootViewId() {
		// Layout inflated by the base fragment and passed into initView.
		return R.layout.f_mys;
	};

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		// Cached context used by the listeners and handlers below after the view is built.
		mContext = getActivity();
		myGlobalDB = GlobalDB.getInstance(getActivity());
		corpsUnreadCount = (ImageView) rootView
				.findViewById(R.id.corps_unread_count);
		userHead = (CircleImageView) rootView.findViewById(R.id.user_head);
		resetPassword = (RelativeLayout) rootView
				.findViewById(R.id.reset_password);
		checkUpdate = (RelativeLayout) rootView.findViewById(R.id.check_update);
		contactUpgrade = (RelativeLayout) rootView
				.findViewById(R.id.contact_upgrade);
		changeCorporation = (RelativeLayout) rootView
				.findViewById(R.id.change_corporation);
		shareQrcode = (RelativeLayout) rootView.findViewById(R.id.share_qrcode);
		logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
		userName = (TextView) rootView.findViewById(R.id.user_name);

		String corpId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "corpId");
		// Boolean lookup in GlobalDB for unread company messages under the current corpId.
		hasNewCorpsMsg = myGlobalDB.getAllCorpsUnread(corpId);

		if (hasNewCorpsMsg) {
			corpsUnreadCount.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift.
			corpsUnreadCount.setVisibility(View.INVISIBLE);
		}

		userHead.setOnClickListener(onClickListener);
		resetPassword.setOnClickListener(onClickListener);
		checkUpdate.setOnClickListener(onClickListener);
		contactUpgrade.setOnClickListener(onClickListener);
		changeCorporation.setOnClickListener(onClickListener);
		shareQrcode.setOnClickListener(onClickListener);
		logoutBtn.setOnClickListener(onClickListener);

		// Hands the status_pic drawable to the window styling helper each time the view is built.
		TitleNavigationColorUtil.initWindow(mContext, R.drawable.status_pic);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		// Caches the local contact row; isInContact later replaces this map, and the upload
		// handler writes the new avatar into it.
		userDetailMap = ContactsDB.getInstance(mContext).selectContactBymemberId(
				memberId);

		// Fills the header from local data at once, before the network refresh in onResume
		// answers.
		initUserInfo();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the server refresh while an avatar change is under way, so returning from the
		// camera, gallery or crop screen does not redraw the header mid-flow. The flag is set when
		// the head is tapped and reset only in the change-company branch.
		if (!isUpdateAvatar) {
			refreshUserInfo();
		}
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		Map<String, String> memberInfo = ContactsDB.getInstance(mContext)
				.selectContactBymemberId(memberId);
		String memberName = MapUtil.getString(memberInfo, "name");
		String avatar = MapUtil.getString(memberInfo, "avatar");
		String sex = MapUtil.getString(memberInfo, "gender");

		userName.setText(memberName);
		// An empty avatar picks a placeholder by gender: "M" gives the man icon, "F" the woman
		// icon, and any other value the neutral one.
		if ("".equals(avatar)) {
			if ("M".equals(sex)) {
				userHead.setImageResource(R.drawable.head_man);
			} else if ("F".equals(sex)) {
				userHead.setImageResource(R.drawable.head_woman);
			} else {
				userHead.setImageResource(R.drawable.head_human);
			}
		} else {
			// A non-empty avatar is loaded asynchronously into the head view by the shared image
			// manager.
			MyManager.getAsyncImageManager().loadImage(avatar, userHead);
		}
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// Asks the server for fresh member details; the answer arrives in memberInfoHandle, not
		// here.
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", memberId);
		// The endpoint is looked up by key in the UrlData table; the same key is used by
		// saveMyInfo.
		String getMemberInfoURL = (String) UrlData.getUrlData().get(
				"api_0016");
		HttpAsyncTask task = TaskFactory.createTask(memberInfoHandle,
				getMemberInfoURL, paramsMap);
		HttpController.getInstance().execute(task);

	}

	/**
	 * 用户信息的请求Handler
	 */
	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			// msg.obj is taken to be a String map; only errcode "0" changes the UI, so other codes
			// leave the local data shown.
			Map<String, String> memberInfo = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(memberInfo, "errcode");
			if ("0".equals(returnCode)) {
				String memberName = MapUtil.getString(memberInfo, "name");
				String avatar = MapUtil.getString(memberInfo, "avatar");
				String sex = MapUtil.getString(memberInfo, "gender");

				userName.setText(memberName);
				if ("".equals(avatar)) {
					if ("M".equals(sex)) {
						userHead.setImageResource(R.drawable.head_man);
					} else if ("F".equals(sex)) {
						userHead.setImageResource(R.drawable.head_woman);
					} else {
						userHead.setImageResource(R.drawable.head_human);
					}
				} else {
					// Besides showing the avatar, writes it into ContactsDB so initUserInfo shows
					// it on later visits without a network round trip.
					MyManager.getAsyncImageManager().loadImage(avatar, userHead);
					// 将对应的用户更新
					String memberId = MapUtil.getString(memberInfo, "memberId");
					ContactsDB.getInstance(mContext).updateUserAvatar(avatar,
							memberId);
				}
			}
		};

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all seven clickable views and dispatches on the view id.
			switch (v.getId()) {
			case R.id.user_head:// 上传用户头像
				// Set before the dialog opens, so any resume that follows the picker or crop
				// screen sees it.
				isUpdateAvatar = true;
				showChangeAvastarDialog();
				break;
			case R.id.reset_password:// 重置密码
				IntentUtil.startActivity(mContext, ChangePasswordActivity.class,
						null);
				break;
			case R.id.check_update:// 检查更新
				IntentUtil.startActivity(mContext, CheckUpgradeActivity.class,
						null);
				break;
			case R.id.contact_upgrade:// 更新通讯录
				downContact();
				break;
			case R.id.change_corporation:// 切换公司
				// Company switch: clears the avatar flag and the refreshItem preference, wipes
				// both local databases, and gives HomeActivity an empty contact list, so no data
				// from the old company stays visible. Only then does it route to the company list.
				isUpdateAvatar = false;
				MyManager.getMyPreference().write("refreshItem", false);
				MyDataBase.getInstance(mContext).clearMyDataBase();
				ContactsDB.getInstance(mContext).clearContactDb();
				List<Map<String, String>> contactList = ObjectFactory.newArrayList();
				((HomeActivity)getActivity()).setContactData(contactList);
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://view/corp-list", mContext);
				break;
			case R.id.share_qrcode:// 查看二维码
				// The QR page address comes from api_0036 and is encoded as protocol parameters
				// onto the webview route, which MyWebViewActivity receives in its "url" extra.
				Map<String, String> shareQrcode = new HashMap<String, String>();
				shareQrcode.put("url", MapUtil.getString(UrlData.getUrlData(), "api_0036"));
	
				Map<String,String> webviewData = ObjectFactory.newHashMap();
				webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(shareQrcode));
				
				IntentUtil.startActivity(mContext, MyWebViewActivity.class,
						webviewData);	
				break;
			case R.id.logout_btn:// 退出登录
				// Logout order: show the wait dialog, mark the stored user as unchecked, set the
				// upgrade preference, wipe local data, stop AlertService, clear the push alias and
				// stop push, notify the server, then route to login and finish.
				String isLogout = mContext.getResources().getString(
						R.string.user_logout);
				showWaitDialog(isLogout);
				// 将UserInfoManager中用户信息的值更新
				Map<String, String> userMap = UserInfoManager.getInstance()
						.getUserInfo();
				// Only "check" is changed, so memberId is still in the user info that logoutAuth
				// reads later in this branch.
				userMap.put("check", "false");
				UserInfoManager.getInstance().reSetUserInfo(mContext, userMap);
				MyManager.getMyPreference().write("softUpgrade", true);
				MyDataBase.getInstance(getActivity()).clearMyDataBase();
				ContactsDB.getInstance(mContext).clearContactDb();

				Intent alertIntent = new Intent(mContext, AlertService.class);
				getActivity().stopService(alertIntent);

				// An empty alias detaches this device from the member; the callback does nothing
				// with the result.
				JPushInterface.setAlias(mContext, "", new TagAliasCallback() {// 清空极光推送别名
									@Override
									public void gotResult(int arg0,
											String arg1, Set<String> arg2) {
									}
								});
						JPushInterface.stopPush(getActivity());

				// Sent before finish(); the request runs through HttpController, separate from
				// this fragment's lifetime.
				logoutAuth();

				EventProcessor.getInstance(mContext).addAction(
						"umsapp://view/login", mContext);
				getActivity().finish();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 退出认证
	 */
	private void logoutAuth() {
		// Posts the current memberId to api_0004; logoutHandler receives the reply.
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));

		String logoutAuthURL = (String) UrlData.getUrlData().get(
				"api_0004");
		HttpAsyncTask task = TaskFactory.createTask(logoutHandler,
				logoutAuthURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 退出认证handler
	 */
	private BaseHttpHandler logoutHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			// The reply is read and its errcode compared, but neither outcome leads to any action.
			Map<String, String> submitMap = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(submitMap, "errcode");
			if ("0".equals(returnCode)) {

			}
		}
	};

	public void showChangeAvastarDialog() {
		// A new dialog each tap; its camera or gallery choice comes back through
		// mOnButtonClickListener.
		ChangeAvastarDialog mChangeAvastarDialog = new ChangeAvastarDialog();
		mChangeAvastarDialog.onCallBackListener(mOnButtonClickListener);
		((BaseActivity) getActivity()).showDialog(null, mChangeAvastarDialog);
	}

	/**
	 * ChangeAvastarDialog选择回调
	 */
	private ChangeAvastarDialog.OnButtonClickListener mOnButtonClickListener = new ChangeAvastarDialog.OnButtonClickListener() {

		@Override
		public void onTakePhoto() {// 照相
			// Without mounted external storage, tapping "take photo" does nothing, because the
			// photo file must live there.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					localTempImageFileName = "";
					// Names the file from the current millisecond count, so a count of 12345 gives
					// "12345.png". It is kept in a static field so onActivityResult can rebuild
					// the same path after the camera returns.
					localTempImageFileName = String.valueOf(new Date().getTime())
							+ ".png";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						// Creates the temp directory tree on first use; the camera cannot write
						// into a missing folder.
						filePath.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					// EXTRA_OUTPUT makes the camera write the full image to this file, so the
					// result Intent carries no image data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					// A device with no camera app throws here; the catch ignores it and nothing
					// happens.
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {

				}
			}
		}

		@Override
		public void onPickPhoto() {// 调用图库
			// Lets the user pick any image type from a gallery; the chosen Uri comes back under
			// FLAG_CHOOSE_IMG.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_IMG);

		}
	};


	/**
	 * 回传值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three stages share this method: a gallery or camera result opens CropImageActivity under
		// FLAG_MODIFY_FINISH, and the crop result is saved and uploaded.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			// 从相册来的回调图片，跳转到裁剪界面，并将本地路径传过去
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = mContext.getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						String notFoundPic = getResources().getString(R.string.not_found_pic);
						UIUtils.showToast(mContext,
								notFoundPic);
						return;
					}
					// 光标移动至开头 获取图片路径
					int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// No rows, or no DATA column in the result, means no usable path: the cursor
					// is closed and a toast shown instead of cropping.
					if (!cursor.moveToFirst() || dataIndex < 0) {
						cursor.close();
						String notFoundPic = getResources().getString(R.string.not_found_pic);
						UIUtils.showToast(mContext,
								notFoundPic);
						return;
					}
					// The cursor is closed as soon as the path is read; every exit after the query
					// closes it.
					String path = cursor.getString(dataIndex);
					cursor.close();
					Intent intent = new Intent(mContext,
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					// 跳转到裁剪界面
					Intent intent = new Intent(mContext,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// 跳转到裁剪界面
			File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			// Rebuilds the photo path from the static name set in onTakePhoto; the camera result
			// Intent is not used.
			Intent intent = new Intent(mContext, CropImageActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);

		} else if (requestCode == FLAG_CHOOSE_PHONE) {

		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// CropImageActivity returns the cropped file's path under "path".
				picPath = data.getStringExtra("path");
				// The image is decoded and written back to the same path before uploading; if
				// saving throws, the upload is skipped and only the stack trace is printed.
				Bitmap bm = ImageUtils.decodeFile(picPath);
				try {
					// 将裁剪好的图片存放本地
					ImageUtils.saveMyBitmap(picPath, bm);
					// 上传到服务器
					toUploadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传服务器
	 */
	private void toUploadFile() {
		// Shows the wait dialog that mHandler dismisses when the upload reports back.
		String isUpdateContact = mContext.getResources().getString(R.string.to_upload_avtar);
		showWaitDialog(isUpdateContact);

		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The handler is attached to the shared UploadUtil instance before each upload, so the
		// result reaches this fragment.
		uploadUtil.setHandler(mHandler);
		Map<String, String> params = new HashMap<String, String>();
		String memId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		params.put("memberId", memId);
		String actionUrl = MapUtil.getString(UrlData.getUrlData(), "api_0009");
		uploadUtil.uploadFile(picPath, actionUrl, params);
	}

	/**
	 * 上传文件的handler
	 */
	private BaseHttpHandler mHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			// Only UPLOAD_FILE_DONE is parsed; every what-code, this one included, ends by
			// dismissing the wait dialog.
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				String resultCode = "";
				// arg1 values 2 and 3 force the failure path. Any other value parses msg.obj as
				// JSON: obj {"errcode":"0","avatar":"a.png"} gives resultCode "0" and avatar
				// "a.png", leading to the success toast and image load.
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					resultCode = msg.obj.toString();
					resultCode = "false";
				}
				
				Map<String, String> resultMap = ObjectFactory.newHashMap();

				if (!"false".equals(resultCode)) {// 上传成功的情况下
					String resString = msg.obj.toString();
					resultMap = JSON.parseObject(resString, Map.class);
					resultCode = MapUtil.getString(resultMap, "errcode");
				}

				// Anything but errcode "0", including the forced "false", shows the failure toast.
				if ("0".equals(resultCode)) {
					String avatar = MapUtil.getString(resultMap, "avatar");
					if (!"".equals(avatar)) {
						String submitSucceed = getResources().getString(R.string.submit_succeed);
						UIUtils.showToast(mContext, submitSucceed );
						MyManager.getAsyncImageManager().loadImage(avatar, userHead);
						userDetailMap.put("avatar", avatar);
						// Only when the member has a local contact row: set contactChangeFlag and
						// fetch the member info again, so myInfoHandle stores the new avatar in
						// ContactsDB.
						boolean isInContact = isInContact();
						if(isInContact)
						{
							MyManager.getMyPreference().write("contactChangeFlag", true);
							saveMyInfo();						
						}
					}
				} else {
					String submitFail = getResources().getString(R.string.submit_fail);
					UIUtils.showToast(mContext, submitFail);
				}
				dismissLoadingDialog();
				break;
			default:
				dismissLoadingDialog();
			}
		}
	};
	
	private void showWaitDialog(String showWhat)
	{
		// Replaces the reference each call; the host is cast to HomeActivity, so this fails under
		// any other activity.
		mWaitDialog = new MyProgressDialog(showWhat);
		((HomeActivity) getActivity()).showDialog(null, mWaitDialog);
	}
	
	protected void dismissLoadingDialog() {
		try {
			// The null check and reset make repeated calls harmless; an exception from dismiss is
			// printed rather than thrown.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传头像成功后调用
	 */
	private void saveMyInfo() {
		// Same endpoint as refreshUserInfo, but the reply goes to myInfoHandle, which updates only
		// the database and not the views.
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", memberId);
		String getMemberInfoURL = (String) UrlData.getUrlData().get(
				"api_0016");
		HttpAsyncTask task = TaskFactory.createTask(myInfoHandle,
				getMemberInfoURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 查询联系人是否存在
	 */
	private boolean isInContact() {
		String memberId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "memberId");
		// Replaces the cached userDetailMap with a fresh query; an empty map means no row, and a
		// non-null result is needed.
		userDetailMap = ContactsDB.getInstance(mContext)
				.selectContactBymemberId(memberId);
		return !userDetailMap.isEmpty();
	}
	
	/**
	 * 保存个人信息的Handler
	 */
	private BaseHttpHandler myInfoHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			// Writes the avatar for the returned memberId into ContactsDB only when errcode is "0"
			// and the avatar is not empty.
			Map<String, String> memberInfo = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(memberInfo, "errcode");
			if ("0".equals(returnCode)) {
				String avatar = MapUtil.getString(memberInfo, "avatar");
				if (!"".equals(avatar)) {
					String memberId = MapUtil.getString(memberInfo, "memberId");
					ContactsDB.getInstance(mContext).updateUserAvatar(avatar, memberId);
				}
			}
		};

	};
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success and failure end the same way: the wait dialog is closed.
			case REF_CONTACT_SUCCESS:
				dismissLoadingDialog();
				break;
			case TYPE_DISMISS_DIALOG:
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};
	
	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {

		@Override
		public void downSuccess() {
			// Success only closes the dialog; no views are refreshed here.
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
		}

		@Override
		public void downException(String exceptionInfo) {
			// The exception text is dropped; only the dismiss code is posted.
			refreshHandler.sendEmptyMessage(TYPE_DISMISS_DIALOG);					
		}
	};
	
	
	// 显示等待并下载通讯录
	private void downContact() {
		// The dialog is shown first, and downCallBack dismisses it through refreshHandler when the
		// download manager reports success or failure.
		String isUpdateContact = mContext.getResources().getString(R.string.is_update_contact);
		showWaitDialog(isUpdateContact);		
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		ContactDownloadManager downManager = new ContactDownloadManager(userInfo,downCallBack);
		downManager.downloadContact();
	}


}
