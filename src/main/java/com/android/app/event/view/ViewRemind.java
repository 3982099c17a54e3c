/*
 * Shows the reminders tab, a fragment loading remind-list.html, through BaseView's tab-tracking
 * showView.
 */
package com.android.app.event.view;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.android.app.ui.fragment.RemindFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * @title :我的待办
 * @describe :我的待办
 */
public class ViewRemind extends BaseView {

	public ViewRemind(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		// Unlike the contacts and "me" tabs, this runs on the caller's thread, so render must be
		// called on the UI thread.
		String workUrl = "url=" + getThemeUrlPath("remind-list.html");
		Fragment contentFragment = mFragmentHelper.findFragment(RemindFragment.class);
		Bundle args = new Bundle();
		String eventStr = addParms(viewString, workUrl);
		args.putString("url", eventStr);
		contentFragment.setArguments(args);
		// The tab key is workUrl without the caller's parameters, so later calls reuse the first
		// fragment stored for it.
		showView(contentFragment,  R.id.f_center_content,workUrl);
		
	}
}
