/*
 * Shows MyWebViewFragment in the centre content container and gives it the raw view string as its
 * url argument, with no theme page added.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid98.R;

public class ViewWebViewFragment extends BaseView {

    public ViewWebViewFragment(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    public ViewWebViewFragment(String viewStr, Object data, Context mContext) {
        super(viewStr, data, mContext);
    }

    @Override
    public void render() {
        // Posting through runOnUiThread lets render be called off the main thread, and the
        // fragment work then runs on the UI thread; if render is already on the UI thread, the
        // Runnable runs at once.
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment contentFragment = mFragmentHelper.findFragment(MyWebViewFragment.class);
                Bundle args = new Bundle();
                args.putString("url", viewString);
                contentFragment.setArguments(args);
                contentFragment.setArguments(args);

                showView(contentFragment, R.id.f_center_content, viewString);
            }
        });
    }
}
