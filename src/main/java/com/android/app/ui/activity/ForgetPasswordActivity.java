/*
 * Resets a forgotten password in two steps on one page. In step one, the user enters a phone
 * number, requests an SMS code and submits both for checking. Once the server accepts them, step
 * two shows a new-password field. nextStep acts on whichever layout is visible: it checks the
 * code, or sends phone, code and new password. Each of the three requests goes through
 * HttpController to a URL looked up in UrlData, and its handler treats errcode "0" as success and
 * otherwise shows errmsg. A successful reset returns the phone and password to the calling
 * activity and closes the page.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码页面
 */

public class ForgetPasswordActivity extends MyBaseActivity {

	/** 上一页页面布局 */
	private LinearLayout titleBackLayout;
	/** 下一步按钮 */
	private TextView nextStep;
	/** 页面标题id */
	private TextView passwordForgetTitle;
	/** 验证手机页面 */
	private RelativeLayout checkLayout;
	/** 用户输入手机号码编辑框 */
	private EditText userPhone;
	/** 验证码编辑框 */
	private EditText smsCode;
	/** 输入新密码编辑框 */
	private EditText inputPassword;
	/** 获取验证码按钮 */
	private Button getSmsCode;
	/** 设置密码页面布局 */
	private RelativeLayout setPasswordLayout;
	/** 上下文对象 */
	private Context mContext;
	/**
	 * Result code returned with the "phone" and "password" extras after a successful reset.
	 */
	private final int REGISTERSUCCESS = 1;
	/**
	 * Message code for the once-a-second countdown tick on mTimeHandler.
	 */
	private final static int TIMER_TO_GETCODE = 100;
	/**
	 * Seconds left before the code button is usable again; timeCountDown sets it to 60.
	 */
	private int timeOutCode = 0;

	@Override
	public int getRootViewId() {
		return R.layout.p_forget;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleBackLayout = (LinearLayout) rootView
				.findViewById(R.id.back_layout);
		nextStep = (TextView) rootView.findViewById(R.id.next_step);
		passwordForgetTitle = (TextView) rootView
				.findViewById(R.id.password_forget_title);
		checkLayout = (RelativeLayout) rootView.findViewById(R.id.check_layout);
		userPhone = (EditText) rootView.findViewById(R.id.userphone);
		smsCode = (EditText) rootView.findViewById(R.id.sms_code);
		inputPassword = (EditText) rootView.findViewById(R.id.input_password);
		getSmsCode = (Button) rootView.findViewById(R.id.get_sms_code);
		setPasswordLayout = (RelativeLayout) rootView
				.findViewById(R.id.set_password_layout);
		// The page always opens on step one, phone and code.
		checkLayout.setVisibility(View.VISIBLE);
		setPasswordLayout.setVisibility(View.GONE);
		titleBackLayout.setOnClickListener(onClickListener);
		nextStep.setOnClickListener(onClickListener);
		getSmsCode.setOnClickListener(onClickListener);
		// Only edits to the code field re-evaluate whether nextStep is enabled, though the check
		// reads both fields.
		smsCode.addTextChangedListener(smsTextWatcher);
		setBackColor(mContext, (RelativeLayout) rootView
				.findViewById(R.id.top_layout),passwordForgetTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone 手机号码
	 */
	private void getSmsCode(String phone) {
		// The request URL is looked up under a key in UrlData; only the phone number is sent.
		String getCodeURL = (String) UrlData.getUrlData().get("api_0006");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", phone);
		HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeURL,
				paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 获取验证码结果处理
	 */
	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(getCodeResult, "errcode");
			String message = MapUtil.getString(getCodeResult, "errmsg");
			// Any errcode other than "0" shows the server's errmsg, and the countdown does not
			// start, so the button stays usable.
			if (!"0".equals(returnCode)) {
				UIUtils.showToast(mContext, message);
			} else {
				timeCountDown();
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

	};

	/**
	 * 校验手机号 校验验证码
	 */
	private void checkSmsCode() {
		// Sends the phone and code as currently typed, which may differ from the number the code
		// was requested for.
		String getCodeURL = (String) UrlData.getUrlData().get("api_0007");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", userPhone.getText().toString());
		paramsMap.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler,
				getCodeURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 校验验证码结果处理
	 */
	private MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(getCodeResult, "errcode");
			String message = MapUtil.getString(getCodeResult, "errmsg");
			// Success switches to step two: it shows the password layout and changes the title and
			// nextStep's text. The next click on nextStep then takes the resetPassword branch.
			if ("0".equals(returnCode)) {
				checkLayout.setVisibility(View.GONE);
				setPasswordLayout.setVisibility(View.VISIBLE);
				String setNewPassword = getResources().getString(
						R.string.set_new_password);
				passwordForgetTitle.setText(setNewPassword);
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

	/**
	 * 执行忘记密码操作
	 */
	private void resetPassword() {
		String resetPwdURL = (String) UrlData.getUrlData().get("api_0011");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", userPhone.getText().toString());
		paramsMap.put("password", inputPassword.getText().toString());
		// The SMS code is sent again with the new password, so the reset request carries phone,
		// code and password together.
		paramsMap.put("smsCode", smsCode.getText().toString());
		HttpAsyncTask task = TaskFactory.createTask(forgetPwdHandler,
				resetPwdURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 执行操作结果处理
	 */
	private MyBaseHttpHandler forgetPwdHandler = new MyBaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> resetPwdResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(resetPwdResult, "errcode");
			String message = MapUtil.getString(resetPwdResult, "errmsg");
			if ("0".equals(returnCode)) {

				String loginTip=getResources().getString(R.string.login_tip);
				UIUtils.showToast(mContext,loginTip);
				Intent intent = new Intent();
				String phone = userPhone.getText().toString();
				String password = inputPassword.getText().toString();
				// The caller receives the phone and the new password as typed, under these extra
				// keys, with result code REGISTERSUCCESS.
				intent.putExtra("phone", phone);
				intent.putExtra("password", password);
				setResult(REGISTERSUCCESS, intent);
				finish();
			} else {
				UIUtils.showToast(mContext, message);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

	};

	/*
	 * 按钮点击监听处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_layout:
				// From step two, back returns to step one and restores its title and button text
				// instead of leaving. The typed code and password stay in their fields.
				if (setPasswordLayout.getVisibility() == View.VISIBLE) {
					hideKeyBoard();
					setPasswordLayout.setVisibility(View.GONE);
					checkLayout.setVisibility(View.VISIBLE);
					String regAccount = getResources().getString(
							R.string.check_phone);
					passwordForgetTitle.setText(regAccount);
					String nextStepText = getResources().getString(
							R.string.next_step);
					nextStep.setText(nextStepText);
				} else {
					hideKeyBoard();
					finish();
				}
				break;
			case R.id.next_step:
				// Which request nextStep sends depends on checkLayout's visibility, not on a
				// separate state field.
				if (checkLayout.getVisibility() == View.VISIBLE) {
					String phoneNum = userPhone.getText().toString();
					String mInputSmsCode = smsCode.getText().toString();
					// The phone must pass the format check before the empty-code check. For
					// example, "13800000000" passes, while a 10-character number or one starting
					// with "2" is rejected.
					if (!checkPhoneNum(phoneNum)) {
						String inputRightPhone = getResources().getString(
								R.string.input_right_phone);
						UIUtils.showToast(mContext, inputRightPhone);
						return;
					}
					if ("".equals(mInputSmsCode)) {
						String inputSms = getResources().getString(
								R.string.input_verifi);
						UIUtils.showToast(mContext, inputSms);
						return;
					}
					checkSmsCode();
				} else {
					boolean flag = checkPassword();
					if (flag) {
						resetPassword();
					}
				}
				break;
			case R.id.get_sms_code:
				// An empty field gets its own prompt before the format check runs.
				if ("".equals(userPhone.getText().toString())) {
					String inputPhoneNo = getResources().getString(
							R.string.phone_input);
					UIUtils.showToast(mContext, inputPhoneNo);
					return;
				}
				String phoneNum = userPhone.getText().toString();
				if (!checkPhoneNum(phoneNum)) {
					String inputRightPhone = getResources().getString(
							R.string.input_right_phone);
					UIUtils.showToast(mContext, inputRightPhone);
					return;
				}
				getSmsCode(phoneNum);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 短信验证码改变监听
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
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 判断手机号是否合法
	 * 
	 * @param phoneNum
	 * @return
	 */
	private boolean checkPhoneNum(String phoneNum) {
		// Accepts any 11-character string starting with "1". Null or empty input is rejected
		// first.
		if (phoneNum != null && !"".equals(phoneNum)
				&& phoneNum.startsWith("1") && phoneNum.length() == 11) {
			return true;
		}
		return false;
	}
	
	/**
	 * 对密码合法性进行检查
	 * 不少于6位
	 * @return
	 */
	private boolean checkPassword() {
		String password = inputPassword.getText().toString();
		String inputPswInfo = getResources().getString(R.string.edit_password_hint);
		// Empty and too-short passwords get the same hint. For example, "abc12" (5 characters) is
		// rejected and "abc123" passes.
		if ("".equals(password)) {
			UIUtils.showToast(mContext, inputPswInfo);
		}else if("".equals(password)||password.length() < 6){
			UIUtils.showToast(mContext, inputPswInfo);
		}else{
			return true;
		}
		return false;
	}
	
	/*
	 * 60秒倒计时后恢复获取验证码按钮状态
	 */
	private void timeCountDown() {
		// Pending ticks are removed before the first one is posted, so two accepted requests never
		// run two countdowns at once.
		timeOutCode = 60;
		removeTimeHandler();
		mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
	}

	@SuppressWarnings("static-access")
	Handler mTimeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_TO_GETCODE:
				try {
					// With 60 to start, the first 59 ticks show 59 down to 1 with the button
					// disabled. The 60th tick sees 1, restores the text and re-enables the button,
					// about 60 seconds after the server accepted.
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
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well; the plain
			// Handler's version does nothing.
			return false;
		}
	});

	private void removeTimeHandler() {
		if (mTimeHandler.hasMessages(TIMER_TO_GETCODE)) {
			mTimeHandler.removeMessages(TIMER_TO_GETCODE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the title back button: in step two it returns to step one,
		// otherwise it closes the page. Both cases return true to consume the key, while other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (setPasswordLayout.getVisibility() == View.VISIBLE) {
				hideKeyBoard();
				setPasswordLayout.setVisibility(View.GONE);
				checkLayout.setVisibility(View.VISIBLE);
				String regAccount = getResources().getString(
						R.string.check_phone);
				passwordForgetTitle.setText(regAccount);
				String nextStepText = getResources().getString(R.string.next_step);
				nextStep.setText(nextStepText);
			} else {
				hideKeyBoard();
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
