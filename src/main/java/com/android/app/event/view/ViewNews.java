package com.android.app.event.view;

import android.content.Context;

import com.android.recommend.fragment.RecommendFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 资讯页签：新闻频道与列表（RecommendFragment）
 */
public class ViewNews extends BaseView {

	public ViewNews(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		fragmentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showView(mFragmentHelper.findFragment(RecommendFragment.class), R.id.f_center_content, viewString);
			}
		});
	}
}
