/*
 * Bottom dialog with pin and favourite buttons whose labels come from the caller, plus a cancel
 * button. The labels are passed to the constructor, stored in the arguments bundle, read back in
 * onCreate and applied in setupView. Later label changes go through setFavoriteText and
 * setTopText. Each action button closes the dialog first and then calls the registered
 * OnButtonClickListener.
 */
package com.android.app.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid98.R;

@SuppressLint("ValidFragment")
public class DetailNoticeDialog extends MyBaseDialog {
    /**
     * Shared no-op listener in place until onCallBackListener is called, so clicks before
     * registration just close the dialog.
     */
    private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

        @Override
        public void onNoticeSetTop() {
        }

        @Override
        public void onNoticeSetFavorite() {
        }

    };

    private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;
    private String favoriteState;
    private String topState;
    private Button favoriteButton;
    private Button topButton;
    /**
     * Placeholder height. setupView replaces it with the logout_dialog_height dimension in pixels,
     * truncated to int.
     */
    private int dialog_height = 270;

    /** The framework re-creates the dialog with this one after a rotation or restore. */
    public DetailNoticeDialog() {
    }

    public DetailNoticeDialog(String favoriteState, String topState) {
        this.favoriteState = favoriteState;
        this.topState = topState;
        // The labels go into the arguments bundle so they are still available when the framework
        // recreates the dialog through the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("favoriteState", favoriteState);
        arguments.putString("topState", topState);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the labels back from the arguments, overwriting the fields the constructor set.
        favoriteState = getArguments().getString("favoriteState");
        topState = getArguments().getString("topState");
    }

    @Override
    public void setupView(View rootView, Bundle bundle) {
        dialog_height = (int) getResources().getDimension(R.dimen.logout_dialog_height);
        // Width fills the parent; height is the dimension read above.
        setDialogSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT, dialog_height);
        ((TextView) rootView.findViewById(R.id.d_title)).setText(R.string.dialog_tips_title);
        topButton = (Button) rootView.findViewById(R.id.btn_settop);
        topButton.setText(topState);
        topButton.setOnClickListener(mOnClickListener);
        favoriteButton = (Button) rootView.findViewById(R.id.btn_setfav);
        favoriteButton.setText(favoriteState);
        favoriteButton.setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

    }

    @Override
    public void setupData(Bundle bundle) {

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;
                case R.id.btn_settop:
                    dismiss();
                    mOnButtonClickListener.onNoticeSetTop();
                    break;
                case R.id.btn_setfav:
                    dismiss();
                    mOnButtonClickListener.onNoticeSetFavorite();
                    break;
                default:
                    break;
            }
        }
    };

    public void setFavoriteText(String favoriteState) {
        // Before setupView has run the button is null, and the new label is dropped rather than
        // stored for later.
        if (favoriteButton != null)
            favoriteButton.setText(favoriteState);
    }

    public void setTopText(String topState) {
        if (topButton != null)
            topButton.setText(topState);
    }

    private void setDialogSize(View rootView, int width, int height) {
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_root);
        // LinearLayout parameters are used, so the size takes effect only when dialog_root's
        // parent is a LinearLayout.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
        rootLayout.setLayoutParams(lp1);
    }

    @Override
    public int getConvertViewId() {
        return R.layout.d_detail_notice;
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

    /**
     * Replaces the no-op default; the new listener receives every later pin or favourite click.
     */
    public void onCallBackListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Callbacks fired, after dismissal, by the pin and favourite buttons respectively.
     */
    public interface OnButtonClickListener {
        public void onNoticeSetTop();

        public void onNoticeSetFavorite();
    }

}
