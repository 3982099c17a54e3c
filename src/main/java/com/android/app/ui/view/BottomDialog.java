/*
 * Shows a bottom-aligned, full-width dialog made of stacked buttons. The Builder creates the
 * dialog and a vertical LinearLayout at once, and each addButton call appends one button styled by
 * its Type. build() sets that layout as content and shows the dialog. Showing triggers onCreate,
 * which stretches the window to the screen width and pins it to the bottom. Each button dismisses
 * the dialog after reporting a click, but only when a listener was given.
 */
package com.android.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalravel.umsapp.aphone.appid213.R;

public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        // Uses BottomDialogStyle as the default theme.
        this(context, R.style.BottomDialogStyle);
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 创建Dialog后的回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the back key and taps outside the window cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        // Screen width in pixels from the display metrics, so the window spans the full width of
        // the display.
        attrs.width = getScreenWidth();
        attrs.gravity = Gravity.BOTTOM;

        // The modified attributes must be written back for the width and gravity to apply.
        getWindow().setAttributes(attrs);
    }

    private int getScreenWidth() {
        Context context = getContext();
        int screenWidth = context.getResources()
                .getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    /**
     * item类型
     */
    public enum Type {
        /**
         * Picks the background drawable and spacing: TOP and MIDDLE add a 1dp divider after the
         * button, while BOTTOM and SINGLE add a 10dp bottom margin instead.
         */
        TOP, MIDDLE, BOTTOM, SINGLE
    }

    /**
     * 底部dialog点击监听
     */
    public interface OnBottomDialogListener {
        void onDialogClick(View view);
    }

    /**
     * Builder
     */
    public static class Builder {
        private BottomDialog dialog;
        private Context mContext;
        private LinearLayout dialogLayout;//整个layout都装在dialog中

        public Builder(Context context) {
            mContext = context;
            dialog = new BottomDialog(context);
            dialogLayout = new LinearLayout(mContext);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
        }

        public Builder addButton(int textId, Type type, String tag, final OnBottomDialogListener listener) {
            // Resolves the string resource and delegates to the String overload.
            return addButton(mContext.getString(textId), type, tag, listener);
        }

        public Builder addButton(String text, Type type, String tag, final OnBottomDialogListener listener) {
            Button button = new Button(mContext);
            button.setText(text);
            button.setTextColor(Color.BLACK);
            // Listeners can read this tag back from the clicked view to tell buttons apart.
            button.setTag(tag);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp2Px(8);
            params.rightMargin = dp2Px(8);
            // 10dp of vertical padding, for example 30px top and bottom at density 3.0.
            button.setPadding(0, dp2Px(10), 0, dp2Px(10));

            // A null type matches no branch, so the button is configured and given a listener but
            // never added to the layout.
            if (type == Type.TOP) {
                button.setBackgroundResource(R.drawable.dialog_btn_top);
                dialogLayout.addView(button);
                View divider = new View(mContext);
                LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(1));
                dividerLayoutParams.leftMargin = dp2Px(8);
                dividerLayoutParams.rightMargin = dp2Px(8);
                divider.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));
                divider.setLayoutParams(dividerLayoutParams);
                dialogLayout.addView(divider);
            } else if (type == Type.MIDDLE) {
                button.setBackgroundResource(R.drawable.dialog_btn_middle);
                dialogLayout.addView(button);
                View divider = new View(mContext);
                LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(1));
                dividerLayoutParams.leftMargin = dp2Px(8);
                dividerLayoutParams.rightMargin = dp2Px(8);
                divider.setLayoutParams(dividerLayoutParams);
                divider.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));
                dialogLayout.addView(divider);
            } else if (type == Type.BOTTOM) {
                button.setBackgroundResource(R.drawable.dialog_btn_bottom);
                // The margin goes into params before setLayoutParams below applies them, so it
                // takes effect even though the button is already added.
                params.bottomMargin = dp2Px(10);
                dialogLayout.addView(button);
            } else if (type == Type.SINGLE) {
                button.setBackgroundResource(R.drawable.dialog_btn_single);
                params.bottomMargin = dp2Px(10);
                dialogLayout.addView(button);
            }
            // Applied after addView and replaces the default params the layout gave the button, so
            // the full width and margins take effect.
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDialogClick(view);
                        // Dismissal follows the callback; with a null listener the button does
                        // nothing.
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public BottomDialog build() {
            // Buttons added after this are not shown until the dialog's content is set again,
            // because the layout is attached and shown here.
            dialog.setContentView(dialogLayout);
            dialog.show();
            return dialog;
        }

        /**
         * dp转px
         */
        private int dp2Px(int dp){
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, mContext.getResources().getDisplayMetrics());
        }
    }
}
