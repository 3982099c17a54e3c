/*
 * Shows the workbench. Inside HomeActivity it loads the themed workbench.html into
 * MyWebViewFragment in the centre container; from any other context it starts HomeActivity with
 * menu_index set to "1".
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class ViewWorkBench extends BaseView {

    public ViewWorkBench(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host is detected by text. Object.toString starts with the fully qualified
                // class name, so a HomeActivity context matches, and so does any context whose
                // class name contains that text.
                if(mContext.toString().contains("HomeActivity")){
                    String workUrl = "url=" + getThemeUrlPath("workbench.html");

                    Fragment contentFragment = mFragmentHelper.findFragment(MyWebViewFragment.class);

                    Bundle args = new Bundle();
                    String eventStr = addParms(viewString, workUrl);
                    args.putString("url", eventStr);
                    contentFragment.setArguments(args);

                    showView(contentFragment, R.id.f_center_content, workUrl);
                }else{
                    Map<String, String> mContactMap = ObjectFactory.newHashMap();
                    // The index travels in the extras map as the string "1", not as an int.
                    mContactMap.put("menu_index", "1");
                    IntentUtil.startActivity(mContext, HomeActivity.class,
                            mContactMap);
                }
            }
        });
    }
}
