package com.android.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.home.HomeTest;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.SearchActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.common.http.HttpConfig;
import com.android.framework.util.IntentUtil;
import com.android.recommend.activity.NewsDetailActivity;
import com.android.recommend.adapter.HomePageAdapter;
import com.android.recommend.adapter.RecyclerAdapter;
import com.android.recommend.bean.NewsResult;
import com.android.recommend.fragment.RecommendFragment;
import com.android.recommend.widget.flowlayout.FlowLayout;
import com.android.util.MapUtil;
import com.google.android.material.tabs.TabLayout;
import com.jalravel.umsapp.aphone.appid213.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 资讯：频道页签、新闻列表（刷新、分页）、详情（评论、点赞、收藏、浏览量）、搜索、greenDAO 缓存。
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppHarness {

	HomeActivity home;

	/** Logs in as m1001 from the launcher and opens the home screen's news tab. */
	RecommendFragment newsTab() throws Exception {
		if (home == null) {
			home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		}
		home.findViewById(R.id.rb_news).performClick();
		idleUntil(() -> HomeTest.shown(home) instanceof RecommendFragment);
		RecommendFragment news = (RecommendFragment) HomeTest.shown(home);
		TabLayout tabs = news.getView().findViewById(R.id.tl_home_tab);
		idleUntil(() -> tabs.getTabCount() == 5);
		return news;
	}

	/** The list of channel tab i, once shown. */
	static RecyclerView channel(RecommendFragment news, int i) throws Exception {
		ViewPager pager = news.getView().findViewById(R.id.vp_home_viewpager);
		pager.setCurrentItem(i);
		Fragment page = ((HomePageAdapter) pager.getAdapter()).getItem(i);
		idleUntil(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.rv_home_recycler)).getAdapter() != null);
		return page.getView().findViewById(R.id.rv_home_recycler);
	}

	/** The refresh header above a list (shown while a pull-down refresh runs). */
	static View header(RecyclerView list) {
		return ((ViewGroup) list.getParent()).getChildAt(0);
	}

	static List<String> titles(RecyclerView list) {
		List<String> titles = new ArrayList<String>();
		for (NewsResult n : ((RecyclerAdapter) list.getAdapter()).getDataList()) {
			titles.add(n.getTitle());
		}
		return titles;
	}

	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	@Test
	public void channelTabsAndAnEmptyChannel() throws Exception {
		RecommendFragment news = newsTab();
		TabLayout tabs = news.getView().findViewById(R.id.tl_home_tab);
		String[] names = { "推荐", "热点", "企业", "科技", "公告" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], tabs.getTabAt(i).getText().toString());
		}
		RecyclerView tech = channel(news, 3);
		idleUntil(() -> titles(tech).equals(Arrays.asList("新版客户端发布")) && tech.findViewHolderForAdapterPosition(0) != null);
		tech.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_home_dislike).performClick(); // "not interested"
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_no_interest).performClick();
		assertEquals(0, titles(tech).size());
		RecyclerView empty = channel(news, 4); // 公告: nothing; a pull-down asks again and ends with nothing
		drag((View) empty.getParent(), 300);
		assertEquals(View.VISIBLE, header(empty).getVisibility());
		idleUntil(() -> header(empty).getVisibility() == View.GONE);
		assertEquals(0, empty.getAdapter().getItemCount());
		home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)); // the home screen again
		RecyclerView recommend = channel(newsTab(), 0); // the server leaves it out
		idleUntil(() -> titles(recommend).equals(Arrays.asList("公司年会圆满举行")));
	}

	@Test
	public void newsListRefreshesAndPagesToTheEnd() throws Exception {
		moreNews(20); // 科技 then holds 21 items: two pages and a bit
		RecyclerView tech = channel(newsTab(), 3);
		idleUntil(() -> titles(tech).size() == 15);
		assertEquals("科技 20", titles(tech).get(0));
		tech.scrollBy(0, 100000);
		idleUntil(() -> titles(tech).size() == 21);
		assertEquals("新版客户端发布", titles(tech).get(20));
		tech.scrollBy(0, 100000); // the end: nothing more comes
		drag((View) tech.getParent(), -300);
		View footer = ((ViewGroup) tech.getParent()).getChildAt(2);
		assertEquals(View.VISIBLE, footer.getVisibility());
		idleUntil(() -> footer.getVisibility() == View.GONE);
		tech.scrollBy(0, -100000);
		drag((View) tech.getParent(), 300); // refresh: nothing newer
		assertEquals(View.VISIBLE, header(tech).getVisibility());
		idleUntil(() -> header(tech).getVisibility() == View.GONE);
		assertEquals(21, titles(tech).size());
		assertEquals(21, new HashSet<String>(titles(tech)).size());
	}

	@Test
	public void newsDetailCommentsLikeFavouriteAndBrowseCount() throws Exception {
		RecyclerView recommend = channel(newsTab(), 0);
		idleUntil(() -> titles(recommend).size() == 2 && recommend.findViewHolderForAdapterPosition(0) != null);
		recommend.findViewHolderForAdapterPosition(0).itemView.performClick(); // n1, seen 12 times
		NewsDetailActivity detail = open(NewsDetailActivity.class, nextStarted());
		View article = header(detail);
		TextView title = article.findViewById(R.id.tv_news_title);
		idleUntil(() -> "公司年会圆满举行".equals(title.getText().toString()));
		FlowLayout tags = article.findViewById(R.id.fl_flow);
		assertEquals("年会", ((TextView) tags.getChildAt(0)).getText().toString());
		idleUntil(() -> recommend.findViewHolderForAdapterPosition(0) != null // the browse count event: 12 -> 13
				&& "浏览 13".equals(((TextView) recommend.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_one_pic_browse)).getText().toString()));

		CheckBox like = article.findViewById(R.id.cb_like_check);
		like.setPressed(true);
		like.performClick();
		idleUntil(() -> "4".equals(like.getText().toString()));
		CheckBox favourite = detail.findViewById(R.id.cb_news_detail_favorite);
		favourite.setPressed(true);
		favourite.performClick();
		idleUntil(() -> detail.getString(R.string.favorite_success).equals(lastToast()));

		publish(detail, "祝贺！");
		RecyclerView comments = detail.findViewById(R.id.rv_news_comment);
		idleUntil(() -> comments.getAdapter().getItemCount() == 2); // header + the new comment
		// opened again: the comment, the like and the favourite come back from the server
		NewsDetailActivity again = open(NewsDetailActivity.class, detailIntent(detail));
		RecyclerView list = again.findViewById(R.id.rv_news_comment);
		idleUntil(() -> list.getAdapter().getItemCount() == 2);
		list.scrollToPosition(1);
		idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
		assertEquals("祝贺！", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_comment_content)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_news_detail_favorite)).isChecked());
	}

	@Test
	public void commentTheServerRefusesIsNotListed() throws Exception {
		RecyclerView recommend = channel(newsTab(), 0);
		idleUntil(() -> recommend.findViewHolderForAdapterPosition(0) != null);
		recommend.findViewHolderForAdapterPosition(0).itemView.performClick();
		NewsDetailActivity detail = open(NewsDetailActivity.class, nextStarted());
		header(detail);
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/api_0004").openConnection(); // the session ends elsewhere
		c.setRequestProperty("ACCESSTOKEN", MapUtil.getString(HttpConfig.getHeaderMap(), "ACCESSTOKEN"));
		c.getInputStream().close();
		publish(detail, "第一");
		idleUntil(() -> "登录已过期，请重新登录".equals(lastToast()));
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_news_comment)).getAdapter().getItemCount());
	}

	@Test
	public void newsSearchFindsAndOpensTheNews() throws Exception {
		home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		HomeTest.shownPageCalls(home, "umsapp://view/search"); // the workbench page's 搜索
		SearchActivity search = open(SearchActivity.class, nextStarted());
		EditText keyword = search.findViewById(R.id.et_search_keyword);
		keyword.setText("发布");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		search.findViewById(R.id.rb_search_dynamic).performClick();
		RecyclerView found = search.findViewById(R.id.rv_search_dynamic);
		idleUntil(() -> found.getAdapter().getItemCount() == 1 && found.findViewHolderForAdapterPosition(0) != null);
		assertEquals("新版客户端发布", ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_dynamic_title)).getText().toString());
		found.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent page = nextStarted();
		assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
		String url = MapUtil.getString((Map<String, String>) IntentUtil.getData(page), "url");
		assertTrue(url, URLDecoder.decode(url, "UTF-8").contains(base + "/stub/news/page?itemId=n2"));
	}

	@Test
	public void channelsAndNewsComeFromTheCacheWhenTheServerIsDown() throws Exception {
		RecyclerView recommend = channel(newsTab(), 0);
		idleUntil(() -> titles(recommend).size() == 2);
		server.stop();
		home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)); // the home screen again
		RecyclerView cached = channel(newsTab(), 0); // five tabs again, from the database
		idleUntil(() -> titles(cached).size() == 2);
	}

	/** The article above the comments of a detail screen. */
	static View header(NewsDetailActivity detail) throws Exception {
		RecyclerView comments = detail.findViewById(R.id.rv_news_comment);
		idleUntil(() -> comments.findViewHolderForAdapterPosition(0) != null);
		return comments.findViewHolderForAdapterPosition(0).itemView;
	}

	/** Taps the comment bar (the keyboard comes up with the input above it), writes and publishes. */
	static void publish(NewsDetailActivity detail, String text) throws Exception {
		detail.onKeyboardHeightChanged(600, Configuration.ORIENTATION_PORTRAIT);
		View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.et_comment_input)).setText(text);
		input.findViewById(R.id.tv_comment_publish).performClick();
	}

	static Intent detailIntent(NewsDetailActivity detail) {
		return new Intent(detail.getIntent());
	}

	/** Restarts the server with n more items in channel 2 (科技), newest last. */
	void moreNews(int n) throws Exception {
		server.stop();
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), StandardCharsets.UTF_8));
		JSONArray items = seed.getJSONObject("news").getJSONArray("items");
		for (int i = 1; i <= n; i++) {
			JSONObject item = JSON.parseObject(items.getJSONObject(1).toJSONString());
			item.put("itemId", "t" + i);
			item.put("title", "科技 " + i);
			item.put("recommendTimestamp", 1800000000000L + i);
			items.add(item);
		}
		File f = File.createTempFile("seed", ".json");
		Files.write(f.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.seed", f.getPath());
		try {
			startServer();
		} finally {
			System.clearProperty("stubserver.seed");
		}
	}
}
