/*
 * Shows the home web page inside the main content area instead of a new screen, by giving the web
 * view fragment a "url" argument and passing it to showView.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid213.R;

public class ViewHome extends BaseView
{
    public ViewHome(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // runOnUiThread runs the block at once when already on the UI thread, otherwise queues it
        // there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String workUrl = "url=" + getThemeUrlPath("home.html");
                Fragment contentFragment = mFragmentHelper.findFragment(MyWebViewFragment.class);
                Bundle args = new Bundle();
                String eventStr = addParms(viewString, workUrl);
                args.putString("url", eventStr);
                contentFragment.setArguments(args);
                // showView gets the bare workUrl, while the fragment argument holds the merged
                // string.
                showView(contentFragment, R.id.f_center_content, workUrl);
            }
        });
    }
}
