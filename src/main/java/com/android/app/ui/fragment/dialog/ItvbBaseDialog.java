/*
 * Generic dialog whose title, icon, progress bar, message and up to four buttons are set through
 * setters and applied only when initView binds the d_dialog layout. The setters therefore have to
 * run before the view is created; values set later are kept in the fields but not shown. Each
 * button appears only when its text is non-null and non-empty. Clicking a button calls its
 * listener, which by default just dismisses. setView and getContentLayout give callers a container
 * for custom content.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.ui.BaseDialogFragment;
import com.jalravel.umsapp.aphone.appid98.R;

public class ItvbBaseDialog extends BaseDialogFragment {

    private LinearLayout _contentLayout;
    private LinearLayout dialogTitleLayout = null;

    private View _rootView = null;
    private Button _positiveButton;
    private Button _negativeButton;
    private Button _middleButton;

    private CharSequence resTitle;
    private CharSequence warningMessage = null;
    private CharSequence positiveButtonText = null;
    private CharSequence negativeButtonText = null;
    private CharSequence middleButtonText = null;
    private CharSequence oneButtonText = null;
    private ImageView icon;

    private ProgressBar processBar;

    private TextView title;
    private boolean showProcessFlg = false; // 是否显示进度条
    private int res_icon;
    private boolean btnShowFlg = true;

    private Window window;
    WindowManager.LayoutParams lp;

    private Button _onlyOneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title; the dialog is styled by itvbDialogTheme.
        setStyle(STYLE_NO_TITLE, R.style.itvbDialogTheme);

    }

    @Override
    public void initView(View rootView, Bundle bundle) {
        _rootView = rootView;
        icon = (ImageView) rootView.findViewById(R.id.icon);
        processBar = (ProgressBar) rootView.findViewById(R.id.icon_processBar);
        title = (TextView) rootView.findViewById(R.id.title);
        _contentLayout = (LinearLayout) rootView.findViewById(wd.android.framework.R.id.content);
        _positiveButton = (Button) rootView.findViewById(R.id.dialog_positive_button);
        _middleButton = (Button) rootView.findViewById(R.id.dialog_middle_button);
        _negativeButton = (Button) rootView.findViewById(R.id.dialog_negative_button);
        dialogTitleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        _onlyOneButton = (Button) rootView.findViewById(R.id.dialog_one_button);
        // Only a positive resource id shows the icon. Zero, the default, leaves the icon as the
        // layout declares it.
        if (res_icon > 0) {
            icon.setVisibility(View.VISIBLE);// 显示图标
            icon.setImageResource(res_icon);// 设置图标
            this.title.setGravity(Gravity.CENTER_VERTICAL);// 设置标题居中
            this.title.setGravity(Gravity.LEFT);// 设置标题居左
        }
        // The progress bar takes the icon's place and hides the icon even when an icon resource
        // was set.
        if (showProcessFlg) {
            icon.setVisibility(View.GONE);// 隐藏图标
            processBar.setVisibility(View.VISIBLE);
            this.title.setGravity(Gravity.CENTER_VERTICAL);// 设置标题居中
            this.title.setGravity(Gravity.LEFT);// 设置标题居左
        }
        // The title row is made visible only for a non-empty title; otherwise it keeps the
        // layout's visibility.
        if (null != resTitle && !"".equals(resTitle)) {
            title.setText(resTitle);
            title.setVisibility(View.VISIBLE);
            dialogTitleLayout.setVisibility(View.VISIBLE);
        }
        if (null != warningMessage && !"".equals(warningMessage)) {
            TextView message = (TextView) _rootView.findViewById(R.id.message);
            _contentLayout.setVisibility(View.VISIBLE);
            message.setVisibility(View.VISIBLE);
            message.setText(this.warningMessage);
        }

        // The positive, negative and middle buttons share button_layout, which any one of them
        // makes visible.
        if (null != positiveButtonText && !"".equals(positiveButtonText)) {
            _positiveButton.setVisibility(View.VISIBLE);
            _rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            _positiveButton.setText(this.positiveButtonText);
            _positiveButton.setOnClickListener(onPositiveButtonClickListener);
        }
        if (null != negativeButtonText && !"".equals(negativeButtonText)) {
            _negativeButton.setVisibility(View.VISIBLE);
            _negativeButton.setText(this.negativeButtonText);
            _rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            _negativeButton.setOnClickListener(onNegativeButtonClickListener);
        }
        if (null != middleButtonText && !"".equals(middleButtonText)) {
            _middleButton.setVisibility(View.VISIBLE);
            _middleButton.setText(this.middleButtonText);
            _rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            _middleButton.setOnClickListener(onMiddleButtonClickListener);
        }
        // One-button mode hides button_layout, even if other buttons were configured above, and
        // shows one_button_layout instead.
        if (null != oneButtonText && !"".equals(oneButtonText)) {
            _onlyOneButton.setVisibility(View.VISIBLE);
            _onlyOneButton.setText(this.oneButtonText);
            _rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
            _rootView.findViewById(R.id.one_button_layout).setVisibility(View.VISIBLE);
            _onlyOneButton.setOnClickListener(onOneButtonClickListener);
        }
        // Checked last, so false hides the three-button row whatever texts were set;
        // one_button_layout is not affected.
        if (btnShowFlg == false) {
            _rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public int getRootViewId() {
        return R.layout.d_dialog;
    }

    /**
     * The default handlers only dismiss. A listener passed to a setter replaces its default
     * entirely, so that listener must call dismiss itself if the dialog should close.
     */
    private View.OnClickListener onPositiveButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener onNegativeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private View.OnClickListener onMiddleButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private View.OnClickListener onOneButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * _contentLayout is assigned in initView, so this works only once the view exists. It clears
     * whatever the content area held, adds the given view and makes the area visible.
     */
    public ItvbBaseDialog setView(View view) {
        _contentLayout.setVisibility(View.VISIBLE);
        _contentLayout.removeAllViews();
        _contentLayout.addView(view);
        return this;
    }

    /**
     * This only works once the dialog has been created; before that getDialog() is null.
     */
    public void setAlpha(float n) {
        window = getDialog().getWindow();
        lp = window.getAttributes();
        lp.alpha = n;
        window.setAttributes(lp);
    }

    public void setTitles(CharSequence title) {
        this.resTitle = title;
    }

    public LinearLayout getContentLayout() {
        return _contentLayout;
    }

    public void setIcon(int icon) {
        this.res_icon = icon;
    }

    /**
     * One-way flag. initView then shows the progress bar instead of the icon.
     */
    public void setProcessBar() {
        this.showProcessFlg = true;
    }

    /**
     * Passing false makes initView hide the three-button row.
     */
    public void setBtnShowFlg(boolean btnShowFlg) {
        this.btnShowFlg = btnShowFlg;
    }

    public void setMessage(CharSequence message) {
        warningMessage = message;
    }

    /**
     * Text and listener are both read in initView. An empty or null text keeps the button hidden,
     * and calling this after the view exists leaves the shown button unchanged.
     */
    public void setPositiveButton(CharSequence message, View.OnClickListener listerner) {
        positiveButtonText = message;
        onPositiveButtonClickListener = listerner;
    }

    public void setMiddleButton(CharSequence str, View.OnClickListener listerner) {
        middleButtonText = str;
        onMiddleButtonClickListener = listerner;
    }

    public void setNegativeButton(CharSequence message, View.OnClickListener listerner) {
        negativeButtonText = message;
        onNegativeButtonClickListener = listerner;
    }

    /**
     * A non-empty text switches the dialog to one-button mode, which initView applies by hiding
     * the normal button row.
     */
    public void setOnlyOneButton(CharSequence message, View.OnClickListener listerner) {
        oneButtonText = message;
        onOneButtonClickListener = listerner;
    }

}
