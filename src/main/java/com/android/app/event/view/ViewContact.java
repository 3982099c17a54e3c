/*
 * Shows the contacts tab fragment in the center container through BaseView's tab-tracking
 * showView.
 */
package com.android.app.event.view;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.android.app.ui.fragment.ContactsNewFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * @title :联系人界面
 * @describe :联系人界面
 */
public class ViewContact extends BaseView {

	public ViewContact(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		// Fragment transactions are posted to the UI thread; this requires a FragmentActivity
		// context, otherwise fragmentActivity is null.
		fragmentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Fragment contentFragment = mFragmentHelper
						.findFragment(ContactsNewFragment.class);// 联系人
				// The fixed key "contentFragment" means every contacts display reuses the same
				// entry in the shared fragment map.
				showView(contentFragment,		R.id.f_center_content, "contentFragment");
			}
		});
	}
}
