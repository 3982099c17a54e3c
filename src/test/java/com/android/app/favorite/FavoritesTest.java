package com.android.app.favorite;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.android.app.AppHarness;
import com.android.app.ui.activity.FavoriteListActivity;
import com.android.app.ui.activity.HomeActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 收藏：umsapp://view/favorites 打开收藏列表，列出服务器上该成员的收藏
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppHarness {

	@Test
	public void favoritesListShowsTheMembersFavorites() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		home.dispatch("umsapp://view/favorites", null);
		FavoriteListActivity favorites = open(FavoriteListActivity.class, nextStarted());
		ListView list = (ListView) favorites.findViewById(R.id.favorite_list_view);
		idleUntil(() -> list.getAdapter() != null // m1001 has one favourite
				&& list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		TextView title = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_article_title);
		assertEquals("公司年会圆满举行", title.getText().toString());
	}
}
