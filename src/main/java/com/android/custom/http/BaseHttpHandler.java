/*
 * Base Handler for HTTP task callbacks; it can show a progress dialog while a request runs and
 * inspects each response map before passing the message to a subclass. onHttpRequest and
 * onHttpResponse post the dialog's show and dismiss onto this Handler's thread, and the dialog
 * reference is the state they share. handleMessage logs the response fields and handles error code
 * 4011 by stopping push, marking the stored user unchecked, broadcasting cancel and forced-logout
 * intents and routing to the login view. Otherwise it may re-register the push alias; then a what
 * of 1 goes to onMessageHandle and anything else to onExceptionHandle.
 */
package com.android.custom.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpHandler;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;
import java.util.Set;

public abstract class BaseHttpHandler extends HttpHandler {

	private Context mLoadingContext;
	private boolean mShowLoading;
	private String mLoadingMsg;
	private ProgressDialog mLoadingDialog;

	/**
	 * With this constructor mShowLoading stays false, so no dialog is ever shown.
	 */
	public BaseHttpHandler() {
	}

	/**
	 * 请求进行中在 context（界面）上显示带 loadingMsg 的加载框，返回后关闭
	 */
	public BaseHttpHandler(Context context, boolean showLoading, String loadingMsg) {
		mLoadingContext = context;
		mShowLoading = showLoading;
		mLoadingMsg = loadingMsg;
	}

	// 请求回调可能来自工作线程，加载框在本 Handler 的线程上开关
	@Override
	public void onHttpRequest() {
		// A dialog needs an Activity; with any other Context the loading box is skipped.
		if (mShowLoading && mLoadingContext instanceof Activity) {
			post(new Runnable() {
				@Override
				public void run() {
					// The null check stops overlapping requests from stacking dialogs, and the
					// isFinishing check avoids opening a window on an Activity that is closing.
					if (mLoadingDialog == null && !((Activity) mLoadingContext).isFinishing()) {
						mLoadingDialog = ProgressDialog.show(mLoadingContext, null, mLoadingMsg);
					}
				}
			});
		}
	}

	@Override
	public void onHttpResponse(BaseUserTask task) {
		// Posted on every response, so one response dismisses the shared dialog even when several
		// requests on this handler are still running.
		post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		});
	}

	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MyLog.d("WWW==return msg.obj:"+msg.obj);
		// When present, msg.obj is cast to a Map<String,Object>; a null obj skips straight to the
		// switch below.
		if(msg.obj!=null){
			@SuppressWarnings("unchecked")
			Map<String,Object> mapData = (Map<String, Object>) msg.obj;
			MyLog.d("WWW==return data code:"+MapUtil.getString(mapData, "errcode"));
			MyLog.d("WWW==return data msg:"+MapUtil.getString(mapData, "errmsg"));
			MyLog.d("WWW==return data msg:"+MapUtil.getString(mapData, "total"));
			MyLog.d("WWW==return data msg:"+MapUtil.getString(mapData, "list"));
			int errorCode=MapUtil.getInt(mapData, "errcode");
			// For code 4011 the method returns before the switch, so neither onMessageHandle nor
			// onExceptionHandle is called.
			if(errorCode==4011){
				String errorMsg = MapUtil.getString(mapData, "errmsg");
				Toast.makeText(MainApp.getApp(), errorMsg, Toast.LENGTH_SHORT).show();
				// Clearing the alias and stopping push means this device stops receiving pushes
				// addressed to the user.
				JPushInterface.setAlias(MainApp.getApp(), "", null);
				JPushInterface.stopPush(MainApp.getApp());
				Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
				// The stored user info is written back with "check" set to "false".
				userMap.put("check","false");
				UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userMap);
				Intent intent=new Intent();
				intent.setAction("com.service.MyLocationService.cancle");
				MainApp.getApp().sendBroadcast(intent);
				// 告知用户已被迫下线（LogoutBroadCastReceiver 打开 AlertForceLogoutActivity）
				MainApp.getApp().sendBroadcast(new Intent("com.activity.forcelogout").setPackage(MainApp.getApp().getPackageName()));
	                            	
	            // Queues navigation to the login view through the event processor.
	            EventProcessor.getInstance(MainApp.getApp()).addAction("umsapp://view/login",MainApp.getApp());
		        return;
			}
			
			// When the response sets jpushLoginRequired, push is resumed and the alias is set from
			// the stored userId with each '-' turned into '_', e.g. "a-b-c" becomes "a_b_c".
			boolean jpushLoginRequired = MapUtil.getBoolean(mapData, "jpushLoginRequired");
			if(jpushLoginRequired){
				JPushInterface.resumePush(MainApp.getApp());
				String phoneNum=MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
				String userId = phoneNum.replaceAll("-", "_");
				JPushInterface.setAlias(MainApp.getApp(), userId,new TagAliasCallback() {
					
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						
					}
				});
			}
			
			Map<String, Object> backData = ObjectFactory.newHashMap();
			backData = MapUtil.getMap(mapData, "data");
			backData.put("errcode", errorCode);
			backData.put("errmsg", MapUtil.getString(mapData, "errmsg"));
		}
		
		// Dispatch runs for every message except code 4011; what == 1 is the normal path.
		switch (msg.what) {
		case 1:
			onMessageHandle(msg);
			break;
			
		default:
			onExceptionHandle(msg);
			break;
		}
	}

	protected abstract void onMessageHandle(Message msg);
	
	/**
	 * Does nothing by default; subclasses override it to react to non-success messages.
	 */
	protected void onExceptionHandle(Message msg) {
	}
}
