/*
 * Shows the "me" tab as a web fragment loading me.html, switched in through BaseView's
 * tab-tracking showView on the UI thread.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * @title :我的界面
 * @describe :我的界面
 */
public class ViewMe extends BaseView {

	public ViewMe(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		fragmentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String meUrl = "url=" + getThemeUrlPath("me.html");
				// The fragment's arguments carry the full protocol string with url= appended,
				// under "url".
				Fragment contentFragment = mFragmentHelper.findFragment(MyWebViewFragment.class);
				Bundle args = new Bundle();
				String eventStr = addParms(viewString, meUrl);
				args.putString("url", eventStr);
				contentFragment.setArguments(args);
				// The tab key is the short "url=..." string, not eventStr, so the same fragment is
				// reused whatever parameters the protocol string carries.
				showView(contentFragment,  R.id.f_center_content,meUrl);
			}
		});
	}
}
