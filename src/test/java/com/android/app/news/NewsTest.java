package com.android.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.AppHarness;
import com.android.app.home.HomeTest;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.SearchActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 资讯搜索：工作台页的搜索（umsapp://view/search）找到资讯并打开其页面
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppHarness {

	@Test
	public void newsSearchFindsAndOpensTheNews() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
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

		keyword.setText("无此资讯");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> found.getAdapter().getItemCount() == 1 && found.findViewHolderForAdapterPosition(0) != null
				&& found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_dynamic_title) == null);
		ArrayList<View> said = new ArrayList<View>();
		found.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(said, "没有找到相关内容", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, said.size()); // nothing found, and the list says so
	}
}
