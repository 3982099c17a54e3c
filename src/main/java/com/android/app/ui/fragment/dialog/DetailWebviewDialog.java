/*
 * Bottom dialog offering refresh and copy-link actions plus cancel, sized to the
 * weiview_dialog_height dimension. Each action button dismisses the dialog and then notifies the
 * OnButtonClickListener set through onCallBackListener. Without one, a no-op default absorbs the
 * calls.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalravel.umsapp.aphone.appid98.R;

public class DetailWebviewDialog extends MyBaseDialog {
    /**
     * Default, so the click handler can always call through mOnButtonClickListener without a null
     * check.
     */
    private static OnButtonClickListener mSummyOnButtonClickListener = new OnButtonClickListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onCopyLink() {
        }

    };

    private OnButtonClickListener mOnButtonClickListener = mSummyOnButtonClickListener;

    private Button favoriteButton;
    /**
     * Initial value only; setupView overwrites it with the dimension in pixels before it is used.
     */
    private int dialog_height = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setupView(View rootView, Bundle bundle) {
        dialog_height = (int) getResources().getDimension(R.dimen.weiview_dialog_height);
        setDialogSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT, dialog_height);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
        
        rootView.findViewById(R.id.btn_browser_refresh).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.btn_browser_link).setOnClickListener(mOnClickListener);

    }

    @Override
    public void setupData(Bundle bundle) {

    }

    /**
     * Cancel only dismisses. Refresh and link dismiss first, then call onRefresh or onCopyLink.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;

                case R.id.btn_browser_refresh:
                    dismiss();
                    mOnButtonClickListener.onRefresh();
                    break;

                case R.id.btn_browser_link:
                    dismiss();
                    mOnButtonClickListener.onCopyLink();
                    break;

                default:
                    break;
            }
        }
    };

    public void setFavoriteText(String favoriteState) {
        if (favoriteButton != null)
            favoriteButton.setText(favoriteState);
    }

    private void setDialogSize(View rootView, int width, int height) {
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_root);
        // The root gets LinearLayout parameters, which apply only if its parent is a LinearLayout.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
        rootLayout.setLayoutParams(lp1);
    }

    @Override
    public int getConvertViewId() {
        return R.layout.d_detail_webview;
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
     * Registers the receiver of the refresh and copy-link callbacks, replacing the no-op default.
     */
    public void onCallBackListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        public void onCopyLink();

        public void onRefresh();

    }

}
