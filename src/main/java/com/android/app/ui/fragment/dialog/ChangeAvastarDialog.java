package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 更换头像/发送图片：选择拍照或从相册选取
 */
public class ChangeAvastarDialog extends MyBaseDialog {

	private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

		@Override
		public void onTakePhoto() {
		}

		@Override
		public void onPickPhoto() {
		}
	};

	private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;

	@Override
	public void setupView(View rootView, Bundle bundle) {
		rootView.findViewById(R.id.btn_take_photo).setOnClickListener(mOnClickListener);
		rootView.findViewById(R.id.btn_pick_photo).setOnClickListener(mOnClickListener);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
	}

	@Override
	public void setupData(Bundle bundle) {
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				mOnButtonClickListener.onTakePhoto();
				break;
			case R.id.btn_pick_photo:
				mOnButtonClickListener.onPickPhoto();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getConvertViewId() {
		return R.layout.d_change_avastar;
	}

	@Override
	public int getTheme() {
		return MYTHEME1;
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.BOTTOM;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	public void onCallBackListener(OnButtonClickListener onButtonClickListener) {
		this.mOnButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener {
		void onTakePhoto();

		void onPickPhoto();
	}
}
