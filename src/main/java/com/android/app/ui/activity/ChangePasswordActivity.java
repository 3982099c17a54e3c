/*
 * Runs a two-step password reset on one screen: step one verifies the phone number and an SMS
 * code, and step two sends a new password. Only one of checkLayout and setPasswordLayout is
 * visible at a time, and that visibility decides what the next-step button and both back paths do.
 * Each server call builds a parameter map, wraps it with TaskFactory and runs it through
 * HttpController; its handler reads "errcode" and treats "0" as success. On start a background
 * task loads the member's contact record so the phone field can be filled in and locked, and a
 * Handler-driven countdown limits how often a code can be requested.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends MyBaseActivity {

	private Context mContext;

	/**
	 * Written on a background thread by InitUserTask and read on the main thread only after that
	 * task posts TYPE_USER_REF.
	 */
	private EditText userPhone, smsCode, inputPassword;
	private TextView changePswTitle, nextStep;
	private Button getSmsCode;
	private LinearLayout titleBackLayout;
	private RelativeLayout checkLayout, setPasswordLayout;
	private Map<String, String> userAccount;

	
	@Override
	public int getRootViewId() {
		return R.layout.p_change_password;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		nextStep = (TextView) rootView.findViewById(R.id.next_step);
		changePswTitle = (TextView) rootView.findViewById(R.id.change_password_title);
		
		checkLayout = (RelativeLayout) rootView.findViewById(R.id.check_layout);
		userPhone = (EditText) rootView.findViewById(R.id.userphone);
		smsCode = (EditText) rootView.findViewById(R.id.sms_code);
		getSmsCode = (Button) rootView.findViewById(R.id.get_sms_code);
		
		setPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.set_password_layout);
		
		// Starts in step one; the step-two layout stays hidden until the server accepts the SMS
		// code.
		checkLayout.setVisibility(View.VISIBLE);
		setPasswordLayout.setVisibility(View.GONE);
		
		inputPassword = (EditText) rootView.findViewById(R.id.input_password);
		
		titleBackLayout.setOnClickListener(onClickListener);
		nextStep.setOnClickListener(onClickListener);
		getSmsCode.setOnClickListener(onClickListener);
		smsCode.addTextChangedListener(smsTextWatcher);
		setBackColor(mContext,
				(RelativeLayout) rootView.findViewById(R.id.top_layout),
				changePswTitle);
	}

	/**
	 * Attached only to the SMS field, so the button state is checked again when the code changes
	 * but not when the phone number changes.
	 */
	private TextWatcher smsTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!"".equals(userPhone.getText().toString())
					&& !"".equals(smsCode.getText().toString())) {
				nextStep.setEnabled(true);
			} else {
				nextStep.setEnabled(false);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	public void onBackPressed() {
		// In step two, back returns to step one and restores its title and button text instead of
		// closing; the phone and code fields keep their values. The back_layout click case repeats
		// this logic, so both paths must be changed together.
		if(setPasswordLayout.getVisibility() == View.VISIBLE){
			hideKeyBoard();
			setPasswordLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.VISIBLE);
			String resetPsw = getResources().getString(R.string.reset_password);
			changePswTitle.setText(resetPsw);
			String nextStepText = getResources().getString(R.string.next_step);
			nextStep.setText(nextStepText);
		}else{
			hideKeyBoard();
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				if(setPasswordLayout.getVisibility() == View.VISIBLE){
					hideKeyBoard();
					setPasswordLayout.setVisibility(View.GONE);
					checkLayout.setVisibility(View.VISIBLE);
					String resetPsw = getResources().getString(R.string.reset_password);
					changePswTitle.setText(resetPsw);
					String nextStepText = getResources().getString(R.string.next_step);
					nextStep.setText(nextStepText);
				}else{
					hideKeyBoard();
					finish();
				}
				break;
			case R.id.next_step:
				// checkLayout visibility tells the two steps apart: step one checks the phone and
				// code and asks the server to verify them, and step two checks the password and
				// submits it.
				if(checkLayout.getVisibility() == View.VISIBLE){
					String phoneNum = userPhone.getText().toString();
					String mInputSmsCode = smsCode.getText().toString();
					if (!checkPhoneNum(phoneNum)) {
						String inputRightPhone = getResources().getString(
								R.string.input_right_phone);
						UIUtils.showToast(mContext, inputRightPhone);
						break;
					}
					if ("".equals(mInputSmsCode)) {
						String inputSms = getResources().getString(
								R.string.input_verifi);
						UIUtils.showToast(mContext, inputSms);
						break;
					}
					// The layouts are switched only in checkCodeHandler when the server accepts
					// the code, not here.
					checkSmsCode();
				}else{
					if(checkPassword()){
						changePassword();
					}
				}
				
				break;
			case R.id.get_sms_code:
				if ("".equals(userPhone.getText().toString())) {
					String inputPhoneNo = getResources().getString(
							R.string.phone_input);
					UIUtils.showToast(mContext, inputPhoneNo);
					break;
				}
				String phoneNum = userPhone.getText().toString();
				if (!checkPhoneNum(phoneNum)) {
					String inputRightPhone = getResources().getString(
							R.string.input_right_phone);
					UIUtils.showToast(mContext, inputRightPhone);
					break;
				}
				// Only the first character and the length are checked before the request; the
				// countdown starts only after the server answers with errcode "0".
				getSmsCode(phoneNum);
				break;
			default:
				break;
			}
		}
	};
	
	// 获取验证码
	private void getSmsCode(String phoneNum) {
		String getCodeURL = (String) UrlData.getUrlData().get("api_0006");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", phoneNum);
		HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeURL,
				paramsMap);
		HttpController.getInstance().execute(task);
	}

	// 获取验证码code Handler
	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(getCodeResult, "errcode");
			String message = MapUtil.getString(getCodeResult, "errmsg");
			// Success does not switch screens here; it only starts the 60-second lock on the
			// request button.
			if ("0".equals(returnCode)) {
				timeCountDown();
			} else {
				UIUtils.showToast(mContext, message);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

	};

	private void checkSmsCode() {
		String getCodeURL = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Sends the current text of both fields, so edits made after the request button was
		// pressed are the values that get verified.
		paramsMap.put("mobile", userPhone.getText().toString());
		paramsMap.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, getCodeURL,
				paramsMap);
		HttpController.getInstance().execute(task);
	}
	
	// 验证验证码code Handler
	private MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(getCodeResult, "errcode");
			String message = MapUtil.getString(getCodeResult, "errmsg");
			// Moves to step two and relabels the title and button; this is the only place that
			// makes setPasswordLayout visible.
			if ("0".equals(returnCode)) {
				checkLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);
				String newLoginPsw = getResources().getString(R.string.new_login_password);
				changePswTitle.setText(newLoginPsw);
				String complete = getResources().getString(R.string.finish);
				nextStep.setText(complete);
			} else {
				UIUtils.showToast(mContext, message);
			}
		}
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
	
	private void changePassword() {
		String resetPwdURL = (String) UrlData.getUrlData().get("api_0010");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The account is identified by memberId from the logged-in user info, not by the phone
		// field, and the SMS code verified in step one is sent again with the new password.
		paramsMap.put("memberId",
				MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),
						"memberId"));
		paramsMap.put("password", inputPassword.getText().toString());
		paramsMap.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(resetPwdHandler, resetPwdURL,
				paramsMap);
		HttpController.getInstance().execute(task);
	}
	
	// 重置密码 Handler
	private MyBaseHttpHandler resetPwdHandler = new MyBaseHttpHandler() {
				@Override
				protected void onMessageHandle(Message msg) {
					@SuppressWarnings("unchecked")
					Map<String, String> resetPwdResult = (Map<String, String>) msg.obj;
					String returnCode = MapUtil.getString(resetPwdResult, "errcode");

					// On success the screen closes right after the toast; on failure it stays in
					// step two so the password can be entered again.
					if ("0".equals(returnCode)) {
						String message = getResources().getString(R.string.reset_password_success);
						UIUtils.showToast(mContext, message);
						finish();
					} else {
						String message = MapUtil.getString(resetPwdResult, "errmsg");
						UIUtils.showToast(mContext, message);
					}
				}

				@Override
				protected void onExceptionHandle(Message msg) {
					super.onExceptionHandle(msg);
				}
			};
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// The database lookup runs off the main thread; the UI is updated only after onPostExecute
		// posts to refreshMessage.
		InitUserTask initUserTask = new InitUserTask();
		initUserTask.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshMessage = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_USER_REF:
				// Prefers the contact's mobile number; an empty value falls back to "user_count"
				// from the user info. The field is then disabled, so the reset always targets this
				// account.
				String phoneNo = MapUtil.getString(userAccount, "mobile");
				if ("".equals(phoneNo)) {
					String userAccount = MapUtil.getString(UserInfoManager
							.getInstance().getUserInfo(), "user_count");
					userPhone.setText(userAccount);
				} else {
					userPhone.setText(phoneNo);
				}
				userPhone.setEnabled(false);
				inputPassword.requestFocus();
				break;
			}
		}
	};

	private class InitUserTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// 获取当前用户的联系人信息
			String memberId = MapUtil.getString(UserInfoManager.getInstance()
					.getUserInfo(), "memberId");
			userAccount = ContactsDB.getInstance(mContext).selectContactBymemberId(
					memberId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshMessage.sendEmptyMessage(TYPE_USER_REF);
		}

	}

	/**
	 * Accepts a non-null string that starts with "1" and is exactly 11 characters long, e.g.
	 * "13800000000" passes while "23800000000" and "1380000000" fail; no other characters are
	 * checked.
	 */
	private boolean checkPhoneNum(String phoneNum) {
		if (phoneNum == null || "".equals(phoneNum) || !phoneNum.startsWith("1")
				|| phoneNum.length() != 11) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true only for a password of 6 or more characters: "abc12" shows the hint and returns
	 * false, "abc123" returns true.
	 */
	private boolean checkPassword() {
		boolean issucces = false;
		String password = inputPassword.getText().toString();
		String inputPswInfo = getResources()
				.getString(R.string.edit_password_hint);
		if ("".equals(password)) {
			UIUtils.showToast(mContext, inputPswInfo);
		} else if("".equals(password)  || password.length() < 6) {
			UIUtils.showToast(mContext, inputPswInfo);
		}else{
			issucces = true;
		}
		return issucces;
	}

	private static final int TIMER_TO_GETCODE = 100;
	/**
	 * Seconds left in the request lock; set to 60 by timeCountDown and counted down by
	 * mTimeHandler.
	 */
	private int timeOutCode = 0;
	final private int TYPE_USER_REF = 0x1;

	Handler mTimeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_TO_GETCODE:
				try {
					// Trace: it starts at 60, and the first message lowers it to 59 and shows 59.
					// Each later message, one second apart, lowers it by one until 1 is shown. The
					// next message sees 1, restores the label and enables the button, so the lock
					// lasts about 59 seconds.
					if (timeOutCode == 1) {
						String getCodetext = getResources().getString(
								R.string.show_step_re_get_code);
						getSmsCode.setText(getCodetext);
						getSmsCode.setEnabled(true);
						mTimeHandler.removeMessages(TIMER_TO_GETCODE);
					} else {
						timeOutCode--;
						String getCodetext = getResources().getString(
								R.string.show_step_code_time, timeOutCode);
						getSmsCode.setText(getCodetext);
						getSmsCode.setEnabled(false);
						mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE,
								1000);
					}
				} catch (Exception e) {
					break;
				}
				break;
			}
			return false;
		}
	});

	private void timeCountDown() {
		timeOutCode = 60;
		// Clearing pending ticks first keeps a second successful request from running two
		// countdown chains at once.
		removeTimeHandler();
		mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 0);
	}

	private void removeTimeHandler() {
		if (mTimeHandler.hasMessages(TIMER_TO_GETCODE)) {
			mTimeHandler.removeMessages(TIMER_TO_GETCODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
