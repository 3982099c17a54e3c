/*
 * Runs a two-step sign-up screen. The user first enters a phone number and an SMS code, and the
 * server checks the code; then the user enters a password and the account is created. Which step
 * is active is held only in the visibility of checkLayout and setPasswordLayout, and the next-step
 * control and both back actions branch on it. Each server call builds a parameter map, looks up
 * its URL in UrlData and runs through HttpController, with a handler that treats errcode "0" as
 * success and otherwise shows errmsg as a toast. A Handler counts down the delay before another
 * code may be requested.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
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

public class RegisterActivity extends MyBaseActivity {

    /**
     * Result code passed to setResult after a successful registration, together with the mobile
     * and password extras.
     */
    private final int REGISTERSUCCESS = 1;
    /**
     * Message type for the resend countdown; it is the only what value mTimeHandler acts on.
     */
    private static final int TIMER_TO_GETCODE = 100;

    // 最上方标题
    private LinearLayout titleBackLayout;
    private TextView nextStep;      // 下一步
    private TextView registerTitle;
    // 验证布局 && 设置密码布局
    private RelativeLayout checkLayout, setPasswordLayout;

    // 密码
    private EditText inputPassword;
    // 手机号码
    private EditText userPhone;
    // 验证码
    private EditText smsCode;
    // 获取验证码
    private Button getSmsCode;

    /**
     * Seconds left before a new code may be requested; timeCountDown sets it to 60 and each
     * countdown message lowers it by one.
     */
    private int timeOutCode = 0;
    private Context mContext;

    @Override
    public int getRootViewId() {
        return R.layout.p_register;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;

        // 返回 && 下一步
        titleBackLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
        nextStep = (TextView) rootView.findViewById(R.id.next_step);
        registerTitle = (TextView) rootView.findViewById(R.id.register_title);

        // 输入账号 && 验证码
        checkLayout = (RelativeLayout) rootView.findViewById(R.id.check_layout);
        userPhone = (EditText) rootView.findViewById(R.id.userphone);
        smsCode = (EditText) rootView.findViewById(R.id.sms_code);
        getSmsCode = (Button) rootView.findViewById(R.id.get_sms_code);

        setPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.set_password_layout);
        // The screen opens on the phone-and-code step; the password step stays hidden until the
        // server accepts the code.
        checkLayout.setVisibility(View.VISIBLE);
        setPasswordLayout.setVisibility(View.GONE);
        inputPassword = (EditText) rootView.findViewById(R.id.input_password);

        titleBackLayout.setOnClickListener(onClickListener);
        nextStep.setOnClickListener(onClickListener);
        getSmsCode.setOnClickListener(onClickListener);
        // Only the code field gets the watcher, so the enabled state of the next-step control is
        // recomputed on each edit of that field.
        smsCode.addTextChangedListener(smsTextWatcher);

        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), registerTitle);
    }

    /**
     * Enables the next-step control only while both the phone field and the code field hold at
     * least one character; for example, a filled phone with the code cleared disables it.
     */
    private TextWatcher smsTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(userPhone.getText().toString()) && !"".equals(smsCode.getText().toString())) {
                nextStep.setEnabled(true);
            } else {
                nextStep.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onBackPressed() {
        // On the password step, back returns to the code step and restores its title and the
        // next-step label instead of closing; the phone and code values stay as entered, so the
        // same code is sent again at registration.
        if (setPasswordLayout.getVisibility() == View.VISIBLE) {
            hideKeyBoard();
            setPasswordLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            String resetPsw = getResources().getString(R.string.register_account);
            registerTitle.setText(resetPsw);
            String nextStepText = getResources().getString(R.string.next_step);
            nextStep.setText(nextStepText);
        } else {
            hideKeyBoard();
            finish();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout: // 返回按钮
                    // Same step logic as onBackPressed, so the on-screen back control and the
                    // system back key behave alike.
                    if (setPasswordLayout.getVisibility() == View.VISIBLE) {
                        hideKeyBoard();
                        setPasswordLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.VISIBLE);
                        String resetPsw = getResources().getString(R.string.register_account);
                        registerTitle.setText(resetPsw);
                        String nextStepText = getResources().getString(R.string.next_step);
                        nextStep.setText(nextStepText);
                    } else {
                        hideKeyBoard();
                        finish();
                    }
                    break;

                case R.id.next_step: // 下一步 && 完成
                    // The visible layout decides what the control does: on the code step it
                    // validates input and asks the server to check the code; on the password step
                    // it validates the password and registers.
                    if (checkLayout.getVisibility() == View.VISIBLE) {
                        String phoneNum = userPhone.getText().toString();
                        String mInputSmsCode = smsCode.getText().toString();

                        // The phone format is checked before the code, so a bad number reports
                        // only the phone message even when the code is also empty.
                        if (!checkPhoneNum(phoneNum)) {
                            String inputRightPhone = getResources().getString(R.string.input_right_phone);
                            UIUtils.showToast(mContext, inputRightPhone);
                        } else if ("".equals(mInputSmsCode)) {
                            String inputSms = getResources().getString(R.string.input_verifi);
                            UIUtils.showToast(mContext, inputSms);
                        } else {
                            checkSmsCode();
                        }
                    } else {
                        if (checkPassword()) {
                            registerUser();
                        }
                    }
                    break;

                case R.id.get_sms_code: // 获取验证码
                    // An empty number gets its own prompt, while a non-empty number that fails
                    // checkPhoneNum gets the format message.
                    if ("".equals(userPhone.getText().toString())) {
                        String inputPhoneNo = getResources().getString(R.string.phone_input);
                        UIUtils.showToast(mContext, inputPhoneNo);
                    } else {
                        String phoneNum = userPhone.getText().toString();
                        if (!checkPhoneNum(phoneNum)) {
                            String inputRightPhone = getResources().getString(R.string.input_right_phone);
                            UIUtils.showToast(mContext, inputRightPhone);
                        } else {
                            getSmsCode(phoneNum);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getSmsCode(String phoneNum) {
        // Sends the number to the URL stored under api_0006; the reply goes to getCodeHandler.
        String getCodeURL = (String) UrlData.getUrlData().get("api_0006");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNum);
        HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(getCodeResult, "errcode");
            String message = MapUtil.getString(getCodeResult, "errmsg");

            // The countdown starts only after the server reports success, so a failed request
            // leaves the button enabled for another try.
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
     * 进行短信验证
     */
    private void checkSmsCode() {
        // Sends both the number and the typed code to the URL stored under api_0007;
        // checkCodeHandler switches steps on success.
        String getCodeURL = (String) UrlData.getUrlData().get("api_0007");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", userPhone.getText().toString());
        paramsMap.put("smsCode", smsCode.getText().toString());
        HttpAsyncTask task = TaskFactory.createTask(checkCodeHandler, getCodeURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private MyBaseHttpHandler checkCodeHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(getCodeResult, "errcode");
            String message = MapUtil.getString(getCodeResult, "errmsg");
            // On success the layouts swap and the title and control label change to the password
            // step, which is what later makes next_step call registerUser.
            if ("0".equals(returnCode)) {
                checkLayout.setVisibility(View.GONE);
                setPasswordLayout.setVisibility(View.VISIBLE);
                String setPassword = getResources().getString(R.string.set_password);
                registerTitle.setText(setPassword);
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


    private void registerUser() {
        // Registration sends the number, the password and the SMS code already accepted in the
        // first step to the URL stored under api_0001.
        String resetPwdURL = (String) UrlData.getUrlData().get("api_0001");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", userPhone.getText().toString());
        paramsMap.put("password", inputPassword.getText().toString());
        paramsMap.put("smsCode", smsCode.getText().toString());

        HttpAsyncTask task = TaskFactory.createTask(registerHandler, resetPwdURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private MyBaseHttpHandler registerHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> resetPwdResult = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(resetPwdResult, "errcode");
            String message = MapUtil.getString(resetPwdResult, "errmsg");

            // On success the activity ends with REGISTERSUCCESS and an intent holding mobile and
            // password extras, read from the fields as they are at that moment.
            if ("0".equals(returnCode)) {
                String loginTip = getResources().getString(R.string.login_tip);
                UIUtils.showToast(mContext, loginTip);

                Intent intent = new Intent();
                String phoneNum = userPhone.getText().toString();
                String password = inputPassword.getText().toString();
                intent.putExtra("mobile", phoneNum);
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

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Accepts a number only when it starts with "1" and has exactly 11 characters. For example,
     * "13800000000" passes, while a 10-character string or one starting with "2" fails. Null and
     * empty input give false.
     */
    private boolean checkPhoneNum(String phoneNum) {
        boolean isRight = false;
        if (phoneNum == null || "".equals(phoneNum)) {
            isRight = false;
        } else {
            if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
                isRight = false;
            } else {
                isRight = true;
            }
        }

        return isRight;
    }

    /**
     * Any password shorter than 6 characters, the empty one included, shows the hint text as a
     * toast and returns false; 6 or more characters return true.
     */
    private boolean checkPassword() {
        boolean isValid = false;
        String password = inputPassword.getText().toString();
        String inputPswInfo = getResources().getString(R.string.edit_password_hint);

        if ("".equals(password)) {
			UIUtils.showToast(mContext, inputPswInfo);
        } else if ("".equals(password) || password.length() < 6) {
			UIUtils.showToast(mContext, inputPswInfo);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Sets the counter to 60 and clears any pending tick before posting one at once, so a second
     * successful request restarts the count instead of running two timers.
     */
    private void timeCountDown() {
        timeOutCode = 60;
        removeTimeHandler();
        mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 0);
    }

    private void removeTimeHandler() {
        if (mTimeHandler.hasMessages(TIMER_TO_GETCODE)) {
            mTimeHandler.removeMessages(TIMER_TO_GETCODE);
        }
    }

    /**
     * Each tick lowers the counter, shows the seconds left with the button disabled, and posts the
     * next tick one second later. Traced from 60: the first tick shows 59, and the tick that
     * lowers the counter to 1 shows 1. The next tick, about 59 seconds after the start, sees 1,
     * restores the re-get text, enables the button and posts no further tick.
     */
    Handler mTimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_TO_GETCODE:
                    try {
                        if (timeOutCode == 1) {
                            String getCodetext = getResources().getString(R.string.show_step_re_get_code);
                            getSmsCode.setText(getCodetext);
                            getSmsCode.setEnabled(true);
                            mTimeHandler.removeMessages(TIMER_TO_GETCODE);
                        } else {
                            timeOutCode--;
                            String getCodetext = getResources().getString(R.string.show_step_code_time, timeOutCode);
                            getSmsCode.setText(getCodetext);
                            getSmsCode.setEnabled(false);
                            mTimeHandler.sendEmptyMessageDelayed(TIMER_TO_GETCODE, 1000);
                        }
                    } catch (Exception e) {

                    }
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler run its own handleMessage after this callback as
            // well.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
