/*
 * Shows a centered, non-cancelable dialog whose body is an HTML description rendered in a WebView,
 * plus a toggleable choice icon and two close controls. The description is stored by setData and
 * only rendered when setupData runs, so setData has to be called before then for content to
 * appear. Either close control dismisses the dialog, first calling the registered listener's
 * onNegative only if the choice is toggled on.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid213.R;
import com.tencent.smtt.sdk.WebView;

public class ProductUpdateDialog extends MyBaseDialog implements View.OnClickListener {

    private ImageView ivChoice;
    private ImageView ivClose;
    private TextView tvBtnClose;
    private WebView wbContent;

    /**
     * Starts off, so closing without ever tapping the choice icon never notifies the listener.
     */
    private boolean isChoose = false;

    private String description;

    private UpdateDialog.OnButtonClickListener mOnButtonClickListener;

    // 回调接口
    public interface OnButtonClickListener {
        void onPositive();

        void onNegative();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getTheme() {
        //设置style
        return MYTHEME5;
    }

    @Override
    public int displayWindowLocation() {
        return  Gravity.CENTER;
    }

    @Override
    public boolean cancelable() {
        return false;
    }

    @Override
    public void setupView(View rootView,Bundle savedInstanceState) {

        LinearLayout llRootView = (LinearLayout) rootView.findViewById(R.id.ll);

        ivChoice = (ImageView) llRootView.findViewById(R.id.iv_choice);
        ivClose = (ImageView) llRootView.findViewById(R.id.iv_close);
        tvBtnClose = (TextView) llRootView.findViewById(R.id.tv_btn_close);
        wbContent = (WebView) llRootView.findViewById(R.id.wb_content);

        ivClose.setOnClickListener(this);
        tvBtnClose.setOnClickListener(this);
        ivChoice.setOnClickListener(this);
    }

    @Override
    public void setupData(Bundle savedInstanceState) {
        // A null or empty description skips loading, leaving the WebView blank.
        if (!TextUtils.isEmpty(description)){
            Log.i("TAG", "setupData: ====>"+description);
            wbContent.getSettings().setDefaultTextEncodingName("UTF-8") ;
            // The string is rendered as UTF-8 HTML with no base URL and no history URL.
            wbContent.loadDataWithBaseURL(null,description,"text/html;charset=UTF-8","UTF-8",null);

        }
    }

    @Override
    public int getConvertViewId() {
        return R.layout.dialo_product_update;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_choice:
                isChoose = !isChoose;
                // For example, the first tap sets isChoose to true and shows btn_choice, and a
                // second tap sets it back to false and restores bg_ring_1.
                ivChoice.setBackgroundResource(isChoose?R.drawable.btn_choice:R.drawable.bg_ring_1);
                break;
            case R.id.iv_close:
                // When isChoose is true, a listener must already be set through
                // onCallBackListener, because it is called without a null check.
                if (isChoose){
                    mOnButtonClickListener.onNegative();
                }
                dismiss();
                break;
            case R.id.tv_btn_close:
                if (isChoose){
                    mOnButtonClickListener.onNegative();
                }
                dismiss();
                break;

        }
    }

    public void setData(String description){
        this.description = description;
    }

    /**
     * The stored listener uses UpdateDialog's interface type, not the nested OnButtonClickListener
     * declared above.
     */
    public void onCallBackListener(UpdateDialog.OnButtonClickListener l) {
        mOnButtonClickListener = l;
    }
}
