/*
 * Lets the user preview a font scale on a five-point slider and save it to the fontSize
 * preference. initData turns the stored rate into a slider position and highlight. Each slider
 * change updates fontSizeRate, the highlighted label and the scale used by the preview list. The
 * back key and the left navigation button both go through changeSystemFontSize. If the rate
 * differs from the stored one, a confirm dialog appears; confirming writes the rate and restarts
 * the app in a new process, otherwise the screen just closes.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ui.adapter.ConfigAdapter;
import com.android.app.ui.fragment.dialog.ConfirmDialog;
import com.android.app.ui.view.SetTextSizeView;
import com.android.custom.MyManager;
import com.android.custom.util.AppUtils;
import com.jalravel.umsapp.aphone.appid213.R;

public class FontSizeAcivity extends MyBaseActivity {

    /**
     * Assigned in initView and hides the inherited mContext within this class.
     */
    private Context mContext;
    private TextView sizeExtraLargeText,sizeLargeText, sizeMediumText, sizeStandardsText, sizeSmallText;
    /**
     * Scale currently previewed; compared with the stored preference to decide whether leaving
     * needs confirmation.
     */
    private float fontSizeRate = 1.0f;
    SetTextSizeView setSize;
    private ListView configList;
    private ConfigAdapter configAdapter;
    LinearLayout content;
    private ConfirmDialog dialog;

    @Override
    public int getRootViewId() {
        return R.layout.p_fontsize_set;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        setSize = (SetTextSizeView) findViewById(R.id.set_size);
        sizeSmallText = (TextView) findViewById(R.id.size_small);
        sizeStandardsText = (TextView) findViewById(R.id.size_standards);
        sizeMediumText = (TextView) findViewById(R.id.size_medium);
        sizeLargeText = (TextView) findViewById(R.id.size_large);
        sizeExtraLargeText = (TextView) findViewById(R.id.size_extra_large);
        configList = (ListView) findViewById(R.id.config_list);
        configList.setDividerHeight(0);
        // Built with the default 1.0 before the stored rate is read; initData passes the real rate
        // through fontScale afterwards.
        configAdapter = new ConfigAdapter(mContext, fontSizeRate);
        configList.setAdapter(configAdapter);
		findViewById(R.id.leftnavigation_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeSystemFontSize();
			}
		});
        setBackColor(mContext,rootView.findViewById(R.id.content));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Stored rates are only ever written from the exact literals below, so the exact float
        // comparisons match; any other value falls back to SIZE_STANDARDS.
        fontSizeRate = MyManager.getMyPreference().read("fontSize", 1.0f);

        FontSizePosition fontSizeEnum = FontSizePosition.SIZE_STANDARDS;

        if (fontSizeRate == 0.85f) {
            fontSizeEnum = FontSizePosition.SIZE_SMALL;
        } else if (fontSizeRate == 1.0f){
            fontSizeEnum = FontSizePosition.SIZE_STANDARDS;
        } else if (fontSizeRate == 1.15f){
            fontSizeEnum = FontSizePosition.SIZE_MEDIUM;
        } else if (fontSizeRate == 1.3f){
            fontSizeEnum = FontSizePosition.SIZE_LARGE;
        }else if (fontSizeRate == 1.4f){
            fontSizeEnum = FontSizePosition.SIZE_EXTRA_LARGE;
        }

        // Enum values are 1-based while the slider is 0-based, e.g. 1.15f maps to SIZE_MEDIUM (3)
        // and slider position 2.
        setSize.setInitPosition(fontSizeEnum.getIntValue() - 1);
        renderSelectColor(fontSizeEnum);
        configAdapter.fontScale(fontSizeRate);
        setSize.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int position) {
                // Converts the slider's 0-based position back to the enum's 1-based value.
                position = position +1;
                FontSizePosition fontSizeEnum = FontSizePosition.SIZE_STANDARDS;
                if (position == FontSizePosition.SIZE_SMALL.getIntValue()) {
                    fontSizeRate = 0.85f;
                    fontSizeEnum = FontSizePosition.SIZE_SMALL;
                } else if (position == FontSizePosition.SIZE_STANDARDS.getIntValue()) {
                    fontSizeRate = 1.0f;
                    fontSizeEnum = FontSizePosition.SIZE_STANDARDS;
                } else if (position == FontSizePosition.SIZE_MEDIUM.getIntValue()) {
                    fontSizeRate = 1.15f;
                    fontSizeEnum = FontSizePosition.SIZE_MEDIUM;
                } else if (position == FontSizePosition.SIZE_LARGE.getIntValue()) {
                    fontSizeRate = 1.3f;
                    fontSizeEnum = FontSizePosition.SIZE_LARGE;
                }else if (position == FontSizePosition.SIZE_EXTRA_LARGE.getIntValue()) {
                    fontSizeRate = 1.4f;
                    fontSizeEnum = FontSizePosition.SIZE_EXTRA_LARGE;
                }else if (position == 6) {
                    fontSizeRate = 2.0f;
                }
                renderSelectColor(fontSizeEnum);
                configAdapter.fontScale(fontSizeRate);
            }
        });
    }



    /**
     * Back goes through the same confirm-or-finish path as the navigation button and is consumed
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        changeSystemFontSize();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each constant carries its 1-based slider position.
     */
    enum FontSizePosition {
        SIZE_SMALL(1),
        SIZE_STANDARDS(2),
        SIZE_MEDIUM(3),
        SIZE_LARGE(4),
        SIZE_EXTRA_LARGE(5),;

        int mIntValue;

        FontSizePosition(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue(){
            return mIntValue;
        }
    }

    /**
     * Resets all five labels to the plain colour, then colours only the selected one;
     * SIZE_STANDARDS is handled by the default branch.
     */
    private void renderSelectColor(FontSizePosition fontSizeEnum) {
        sizeSmallText.setTextColor(getResources().getColor(R.color.black_61));
        sizeStandardsText.setTextColor(getResources().getColor(R.color.black_61));
        sizeMediumText.setTextColor(getResources().getColor(R.color.black_61));
        sizeLargeText.setTextColor(getResources().getColor(R.color.black_61));
        sizeExtraLargeText.setTextColor(getResources().getColor(R.color.black_61));
        switch (fontSizeEnum) {
            case SIZE_SMALL:
                sizeSmallText.setTextColor(getResources().getColor(R.color.chat_item_file_size));
                break;
            case SIZE_MEDIUM:
                sizeMediumText.setTextColor(getResources().getColor(R.color.chat_item_file_size));
                break;
            case SIZE_LARGE:
                sizeLargeText.setTextColor(getResources().getColor(R.color.chat_item_file_size));
                break;
            case SIZE_EXTRA_LARGE:
                sizeExtraLargeText.setTextColor(getResources().getColor(R.color.chat_item_file_size));
                break;
            default:
                sizeStandardsText.setTextColor(getResources().getColor(R.color.chat_item_file_size));
                break;
        }
    }

    public void reStartApp() {
        Intent intent = new Intent(this, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The process is killed right after InitActivity is started in a new task, so the app
        // comes back up in a fresh process.
        Process.killProcess(Process.myPid());
    }

    /**
     * 改变系统相关字体大小
     */
    private void changeSystemFontSize() {
        // Without a change, leaving needs no confirmation and the screen simply finishes.
        if (checkChange()) { //有改变
            String appName = AppUtils.getAppName(mContext);
            String tipInfo = getResources().getString(R.string.font_size_set_tipinfo, appName);
            dialog = new ConfirmDialog(this, tipInfo);
            dialog.setConfirListener(confirmInterface);
            // If showing the dialog throws, the exception is swallowed and the screen stays open
            // without a dialog.
            try {
				mFragmentHelper.showDialog(null, dialog);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            finish();
        }
    }

    /**
     * 检测字体大小是否有改变
     */
    private boolean checkChange() {
        // Reads the saved rate with the same 1.0 default used in initData, so an unset preference
        // counts as standard.
        float setFontSize = MyManager.getMyPreference().read("fontSize", 1.0f);
        return setFontSize != fontSizeRate;
    }

    private ConfirmDialog.ConfirmInterface confirmInterface = new ConfirmDialog.ConfirmInterface() {
        @Override
        public void negative() {
            // Cancelling keeps the screen and the previewed rate; nothing is saved.
            dialog.dismiss();
        }

        @Override
        public void positive() {
            // The rate is saved before the restart, so the new process sees it.
            dialog.dismiss();
            MyManager.getMyPreference().write("fontSize", fontSizeRate);
            reStartApp();
        }
    };

}
