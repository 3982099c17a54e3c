/*
 * Handles the screen shown after the account is pushed offline. It stops AlertService once its
 * view is set up. Its button copies the stored user info into a JSON object with "check" forced to
 * "false", finishes every activity on the stack and opens the login view through the event
 * processor.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.AlertService;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;
import java.util.Set;

/**
 * 处理被挤下线后的情况
 */
public class AlertForceLogoutActivity extends MyBaseActivity {
	private Context mContext;
	private Button btnLogout;

	@Override
	public int getRootViewId() {
		return R.layout.p_force_logout;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext=this;
		btnLogout = (Button) rootView.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(onClickListener);
		
		// AlertService is stopped as soon as the view is set up, so no further alerts run while
		// this screen is shown.
		Intent alertService = new Intent(mContext,AlertService.class);
		stopService(alertService);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			JSONObject login = new JSONObject();
			Map<String, String> userMap = UserInfoManager.getInstance()
					.getUserInfo();
			// getUserInfo must return a non-null map here, and each of its values is copied as a
			// string under the same key.
			Set<String> mKeys = userMap.keySet();
			for (String userKey : mKeys) {
				if ("check".equals(userKey)) {
					login.put(userKey, "false");
				} else {
					login.put(userKey, MapUtil.getString(userMap, userKey));
				}
			}
			// All stacked activities are finished before the login route is dispatched, so login
			// opens on an emptied stack, and this activity's own finish follows.
			ActivityStack.getInstance().finishAll();

			EventProcessor.getInstance(mContext).addAction(
					"umsapp://view/login",
					mContext);
			finish();
		}
	};

	/**
	 * This replaces the base key handling without calling super, so the default onKeyDown
	 * behaviour, including back-key tracking, does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
