/*
 * Upgrade prompt whose look depends on the arguments bundle. Key "2" shows only the upgrade button
 * with the forced text, background and panel; key "1" shows both buttons with the optional text
 * and panel. Both version labels show a fixed prefix string followed by the version argument. A
 * tap dismisses first and then calls the OnButtonClickListener, which is a shared no-op until
 * onCallBackListener replaces it. cancelable() returns false, so the buttons are the only way out
 * that this class provides.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid213.R;

public class UpdateDialog extends MyBaseDialog {
    private TextView tvUpdateNo,tvUpdateDes,tvUpdateFore,tvUpdateFree;
    private TextView tvUpdateYes;
    private String upgradeType;
    private String lastVersion;
    private int dialog_height = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupView(View v, Bundle savedInstanceState) {

        RelativeLayout rlBgTop = (RelativeLayout) v.findViewById(R.id.rl_bg_top);

        LinearLayout llUpdateForce = (LinearLayout) v.findViewById(R.id.ll_update_force);
        LinearLayout llUpdateFree = (LinearLayout) v.findViewById(R.id.ll_update_free);

        tvUpdateDes = (TextView) v.findViewById(R.id.tv_update_des);
        tvUpdateNo = (TextView) v.findViewById(R.id.tv_update_no);
        tvUpdateYes = (TextView) v.findViewById(R.id.tv_update_yes);

        tvUpdateNo.setOnClickListener(mOnClickListener);
        tvUpdateYes.setOnClickListener(mOnClickListener);

        // Arguments holding key and version must be set before the dialog is shown, because
        // getArguments() is used without a null check.
        upgradeType = getArguments().getString("key");
        lastVersion = getArguments().getString("version");

        tvUpdateFore = (TextView) v.findViewById(R.id.tv_update_fore);
        tvUpdateFree = (TextView) v.findViewById(R.id.tv_update_free);

        // A missing version argument shows the text null after the prefix.
        tvUpdateFore.setText(getResources().getString(R.string.news_version) + lastVersion);
        tvUpdateFree.setText(getResources().getString(R.string.news_version) + lastVersion);

        //1选择升级  2强制升级
        if ("2".equals(upgradeType)) {
            tvUpdateNo.setVisibility(View.GONE);
            tvUpdateYes.setVisibility(View.VISIBLE);
            tvUpdateDes.setText(getResources().getString(R.string.update_des_force));
            rlBgTop.setBackgroundResource(R.drawable.bg_update_force);
            llUpdateForce.setVisibility(View.VISIBLE);
            llUpdateFree.setVisibility(View.GONE);
        } else if ("1".equals(upgradeType)) {
            tvUpdateNo.setVisibility(View.VISIBLE);
            tvUpdateYes.setVisibility(View.VISIBLE);
            tvUpdateDes.setText(getResources().getString(R.string.update_des_soft));
            rlBgTop.setBackgroundResource(R.drawable.bg_update_free);
            llUpdateForce.setVisibility(View.GONE);
            llUpdateFree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupData(Bundle savedInstanceState) {
    }

    //返回dialog的布局
    @Override
    public int getConvertViewId() {
        return R.layout.layout_dialog_updata;
    }

    //返回样式
    @Override
    public int getTheme() {
        return MYTHEME5;
    }

    /**
     * Starts as the static no-op listener, so a tap before onCallBackListener is called does not
     * hit null.
     */
    private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;// 接口
    /**
     * Static and stateless, so one instance is shared by every dialog.
     */
    private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {
        @Override
        public void onPositive() {
        }

        @Override
        public void onNegative() {
        }
    };
    /**
     * Both buttons share this listener and are told apart by view id.
     */
    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_update_no:
                    // Dismisses before calling back, so the callback runs while the dialog is
                    // already closing.
                    dismiss();
                    mOnButtonClickListener.onNegative();
                    break;
                case R.id.tv_update_yes:
                    dismiss();
                    mOnButtonClickListener.onPositive();
                    break;
            }
        }
    };

    @Override
    public int displayWindowLocation() {
        return Gravity.CENTER;
    }

    @Override
    public boolean cancelable() {
        return false;
    }

    /**
     * 封装接口,让使用者具体实现
     */
    public void onCallBackListener(OnButtonClickListener l) {
        // l must be non-null, because the click handler calls it without a check.
        mOnButtonClickListener = l;
    }

    public interface OnButtonClickListener {
        void onNegative();// 不升级

        void onPositive();// 升级
    }
}
