/*
 * Shows the privacy-consent screen before startup goes on. initData joins five text pieces into
 * one string and makes the two bracketed document titles clickable spans. Agreeing stores
 * is_agree_agreement=true and passes this activity to InitManager.jumpActivity, which later
 * finishes it. Disagreeing or pressing back exits the app.
 */
package com.android.app.ui.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.app.manager.InitManager;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.utils.RichTextHelper;
import com.android.jmessage.utils.ToastUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

/**
 * 描    述：协议页面
 */
public class AgreementActivity extends MyBaseActivity implements View.OnClickListener, RichTextHelper.RichTextClickListener {

	private TextView tvAgreementContent;
	private Button btnAgree;
	private Button btnDisagree;

	/**
	 * The five pieces are joined in order and their lengths give the span offsets, so changing any
	 * piece moves the spans that come after it.
	 */
	private final String agreementContent_1 = "我们非常重视保护您的个人隐私，依据相关法律制定了";
	private final String agreementContent_2 = "《服务协议》";
	private final String agreementContent_3 = "和";
	private final String agreementContent_4 = "《用户隐私政策》";
	private final String agreementContent_5 = "，请您在点击同意之前仔细阅读并充分 理解相关条款。";

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		tvAgreementContent =(TextView) view.findViewById(R.id.tv_agreement_content);
		btnAgree = (Button) view.findViewById(R.id.btn_agree);
		btnDisagree = (Button) view.findViewById(R.id.btn_disagree);

		btnAgree.setOnClickListener(this);
		btnDisagree.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// LinkMovementMethod is needed for the click spans to receive touches.
		tvAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());
		RichTextHelper.Builder builder = new RichTextHelper.Builder(agreementContent_1 + agreementContent_2 + agreementContent_3 + agreementContent_4 + agreementContent_5);
		builder.setRichTextClickListener(this);
		// The first span covers piece 2: it starts at the length of piece 1 (24) and ends at 24 +
		// 6 = 30.
		builder.setForegroundAndClickSpan(agreementContent_1.length(), agreementContent_1.length() + agreementContent_2.length(), getResources().getColor(R.color.member_select_color));
		// The second span skips piece 3 and covers piece 4: it starts at 24 + 6 + 1 = 31 and ends
		// at 31 + 8 = 39.
		builder.setForegroundAndClickSpan(agreementContent_1.length() + agreementContent_2.length() + agreementContent_3.length(), agreementContent_1.length() + agreementContent_2.length() + agreementContent_3.length() + agreementContent_4.length(), getResources().getColor(R.color.member_select_color));
		tvAgreementContent.setText(builder.build().getSpanString());
	}

	@Override
	public void onclick(String result) {
		// Both spans call this one method, so either title opens the same fixed web page after a
		// toast with the result.
		ToastUtil.shortToast(this, result);
		Map<String,String> map = ObjectFactory.newHashMap();
		map.put("url", "https://www.baidu.com/");
		IntentUtil.startActivity(mContext, MyWebViewActivity.class, map);
	}

	@Override
	public int getRootViewId() {
		return R.layout.activity_agreement;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_agree:
				// The flag is written before jumpActivity is called, so it is already stored when
				// startup continues.
				MyManager.getMyPreference().write("is_agree_agreement", true);
				InitManager initManager = new InitManager();
				initManager.jumpActivity(this);
				break;
			case R.id.btn_disagree:
				exitApp();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole app instead of going to a previous screen; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		MainApp.getApp().exitApp();
		finish();
	}

}
