/*
 * Non-cancelable progress dialog for a download. setProcessInfo moves a bar whose maximum is 100
 * and shows the downloaded size over the total size, both formatted by MyFormatter. The close icon
 * only dismisses the dialog.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ui.view.HorProgressView;
import com.android.util.MyFormatter;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

public class UpdateDownLoadDialog extends MyBaseDialog {
    private HorProgressView hpvDownLoad;
    private TextView tvDownLoadDes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupView(View v, Bundle savedInstanceState) {

        ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        hpvDownLoad = (HorProgressView) v.findViewById(R.id.hpv_down_load);
        tvDownLoadDes = (TextView) v.findViewById(R.id.tv_down_load_des);
        // Fixed at 100 so the percent value maps straight onto the bar.
        hpvDownLoad.setMaxValue(100);
    }

    /**
     * Expects percent as a numeric String and dldlength and totalLength as Long values; other
     * types throw when parsed or cast. Parsing runs before the detached check, so bad input throws
     * even when the dialog is detached. For example, a percent of "42" sets the bar to 42 of 100.
     */
    public void setProcessInfo(Map<String, Object> map){
        String s = (String) map.get("process");
        int precent = Integer.parseInt((String) map.get("percent"));
        long dldlength = (long) map.get("dldlength");
        long totalLength = (long) map.get("totalLength");
        // Returns once the dialog is detached, since there is then no activity to supply the
        // context for size formatting.
        if(getActivity() == null){
            return;
        }
        hpvDownLoad.setCurrentValue(precent);
        tvDownLoadDes.setText("正在下载升级包，"+ MyFormatter.formateFileSize(getActivity(), dldlength) +"/"+MyFormatter.formateFileSize(getActivity(), totalLength));
    }

    @Override
    public void setupData(Bundle savedInstanceState) {
    }

    //返回dialog的布局
    @Override
    public int getConvertViewId() {
        return R.layout.layout_dialog_updata_download;
    }

    //返回样式
    @Override
    public int getTheme() {
        return MYTHEME5;
    }

    @Override
    public int displayWindowLocation() {
        return Gravity.CENTER;
    }

    @Override
    public boolean cancelable() {
        return false;
    }
}
