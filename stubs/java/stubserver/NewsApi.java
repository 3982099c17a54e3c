/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * the news search of SearchDynamicFragment (api NEWS_SEARCH) and the page a result opens.
 * News items come from seed.json "news".
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class NewsApi {
	private final ReplacementServer s;
	private final List<JSONObject> items = new ArrayList<JSONObject>();

	NewsApi(ReplacementServer s) {
		this.s = s;
		for (Object o : s.seed.getJSONObject("news").getJSONArray("items")) {
			items.add((JSONObject) o);
		}
		items.sort(Comparator.comparingLong(i -> i.getLongValue("recommendTimestamp")));
	}

	void register() {
		s.routes.put("/api/NEWS_SEARCH", r -> { // start = page number, limit = page size
			List<Object> found = new ArrayList<Object>();
			for (int i = items.size() - 1; i >= 0; i--) {
				JSONObject item = items.get(i);
				if (item.getString("title").contains(r.s("title"))) {
					JSONObject o = new JSONObject(true);
					o.put("title", item.getString("title"));
					o.put("releaseTimestamp", item.getLongValue("recommendTimestamp"));
					o.put("releaseTime", item.getString("releaseTime"));
					o.put("showType", item.getString("showType"));
					o.put("commentCount", item.getIntValue("commentCount"));
					o.put("likeCount", item.getIntValue("likeCount"));
					o.put("imgUrls", item.getJSONArray("imgUrls"));
					o.put("contentUrl", s.base + "/stub/news/page?itemId=" + item.getString("itemId"));
					found.add(o);
				}
			}
			int limit = r.p.getIntValue("limit") > 0 ? r.p.getIntValue("limit") : 15;
			int from = Math.min(found.size(), Math.max(0, r.p.getIntValue("start")) * limit);
			JSONObject o = ReplacementServer.err("200", "");
			o.put("data", new JSONArray(found.subList(from, Math.min(found.size(), from + limit))));
			return o;
		});
		s.routes.put("/stub/news/page", r -> { // the page a search result opens in the web view
			JSONObject item = item(r.s("itemId"));
			r.contentType = "text/html;charset=UTF-8";
			String html = item == null ? "<html><body>404</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + item.getString("title") + "</title></head><body><h1>"
							+ item.getString("title") + "</h1><p>" + item.getString("source") + " " + item.getString("releaseTime")
							+ "</p>" + item.getString("detail") + "</body></html>";
			return html.getBytes(StandardCharsets.UTF_8);
		});
	}

	/** The item itemId; null if none. */
	JSONObject item(String itemId) {
		for (JSONObject item : items) {
			if (item.getString("itemId").equals(itemId)) {
				return item;
			}
		}
		return null;
	}
}
