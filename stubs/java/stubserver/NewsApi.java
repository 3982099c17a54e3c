/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * the news backend of com.android.recommend (its ApiService, paths <base>/api/news/..., i.e. beside
 * api NEWS_SEARCH) and the news search of SearchDynamicFragment (api NEWS_SEARCH).
 * News items and channels come from seed.json "news"; views, likes, favourites, dislikes and
 * comments are kept in memory. Feeds page by serial numbers: each item gets one (older = smaller);
 * a refresh (direction -1) sends items newer than firstSerialNumber, a load-more (1) older than
 * lastSerialNumber. Hot news is ordered by view count; its serial numbers count down that order.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NewsApi {
	/** Channel id of the app's fixed "推荐" tab: items of every channel. */
	static final String RECOMMEND = "recommend";

	private final ReplacementServer s;
	private final JSONArray channels;
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> dislikes = new HashMap<String, Set<String>>();
	private long commentSeq;

	NewsApi(ReplacementServer s) {
		this.s = s;
		JSONObject news = s.seed.getJSONObject("news");
		channels = news.getJSONArray("channels");
		for (Object o : news.getJSONArray("items")) {
			items.add((JSONObject) o);
		}
		items.sort(Comparator.comparingLong(i -> i.getLongValue("recommendTimestamp")));
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("serialNumber", i + 1);
		}
	}

	void register() {
		s.routes.put("/api/news/channels", r -> {
			JSONObject data = new JSONObject(true);
			data.put("channelList", channels);
			return ok(data);
		});
		s.routes.put("/api/news/recommend", r -> {
			String channel = r.s("channelId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject item : visible(r)) {
				if (RECOMMEND.equals(channel) || channel.equals(item.getString("channelId"))) {
					list.add(item);
				}
			}
			list.sort(Comparator.comparingLong((JSONObject i) -> i.getLongValue("serialNumber")).reversed());
			return feed(r, list, true);
		});
		s.routes.put("/api/news/hot", r -> {
			List<JSONObject> list = visible(r);
			list.sort(Comparator.comparingLong((JSONObject i) -> i.getLongValue("viewCount"))
					.thenComparingLong(i -> i.getLongValue("serialNumber")).reversed());
			return feed(r, list, false);
		});
		s.routes.put("/api/news/detail", r -> {
			JSONObject item = item(r.s("itemId"), "", "");
			if (item == null) {
				return noSuchItem();
			}
			String user = userId(r);
			JSONObject d = new JSONObject(true);
			d.put("title", item.getString("title"));
			d.put("source", item.getString("source"));
			d.put("releaseTime", item.getString("releaseTime"));
			d.put("detail", item.getString("detail"));
			d.put("tag", item.containsKey("tag") ? item.getJSONArray("tag") : new JSONArray());
			d.put("commentCount", commentsOf(item).size());
			d.put("likeCount", item.getIntValue("likeCount"));
			d.put("isPraise", user != null && set(likes, item.getString("itemId")).contains(user));
			d.put("isCollect", user != null && set(favorites, item.getString("itemId")).contains(user));
			return ok(d);
		});
		s.routes.put("/api/news/browse", r -> {
			JSONObject item = item(r.s("itemId"), r.s("appId"), r.s("spId"));
			if (item == null) {
				return noSuchItem();
			}
			item.put("viewCount", item.getIntValue("viewCount") + 1);
			JSONObject d = new JSONObject(true);
			d.put("viewCount", item.getIntValue("viewCount"));
			return ok(d);
		});
		s.routes.put("/api/news/comments", r -> {
			JSONObject item = item(r.s("itemId"), r.s("appIdOfItem"), r.s("spIdOfItem"));
			if (item == null) {
				return noSuchItem();
			}
			List<JSONObject> all = commentsOf(item);
			int from = 0;
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getString("id").equals(r.s("startId"))) {
					from = i + 1;
				}
			}
			int limit = r.p.getIntValue("limit") > 0 ? r.p.getIntValue("limit") : all.size();
			return ok(new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + limit)))));
		});
		s.routes.put("/api/news/comment/add", r -> {
			String user = userId(r);
			if (user == null) {
				return fail(ReplacementServer.needLogin());
			}
			JSONObject item = item(r.s("itemId"), r.s("appIdOfItem"), r.s("spIdOfItem"));
			if (item == null) {
				return noSuchItem();
			}
			String content = r.s("content").trim();
			if (content.isEmpty()) {
				return fail("3002", "评论内容不能为空");
			}
			JSONObject u = s.user(user);
			JSONObject c = new JSONObject(true);
			c.put("id", String.valueOf(++commentSeq));
			c.put("itemId", item.getString("itemId"));
			c.put("memberId", memberId(r));
			c.put("memberName", u.getString("name"));
			c.put("memberIcon", u.containsKey("icon") ? u.getString("icon") : "");
			c.put("content", content);
			c.put("createTime", System.currentTimeMillis());
			c.put("commentCount", 0);
			comments.add(c);
			return ok(c);
		});
		s.routes.put("/api/news/comment/delete", r -> {
			if (userId(r) == null) {
				return fail(ReplacementServer.needLogin());
			}
			for (JSONObject c : comments) {
				if (c.getString("id").equals(r.s("id"))) {
					if (!c.getString("memberId").equals(memberId(r))) {
						return fail("3003", "只能删除自己的评论");
					}
					comments.remove(c);
					return ok(true);
				}
			}
			return fail("3004", "评论不存在");
		});
		s.routes.put("/api/news/like", r -> mark(r, likes, true, "likeCount"));
		s.routes.put("/api/news/like/cancel", r -> mark(r, likes, false, "likeCount"));
		s.routes.put("/api/news/favorite/add", r -> mark(r, favorites, true, null));
		s.routes.put("/api/news/favorite/cancel", r -> mark(r, favorites, false, null));
		s.routes.put("/api/news/dislike", r -> {
			String user = userId(r);
			if (user == null) {
				return fail(ReplacementServer.needLogin());
			}
			if (item(r.s("itemId"), "", "") == null) {
				return noSuchItem();
			}
			set(dislikes, user).add(r.s("itemId"));
			return ok(true);
		});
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
					o.put("commentCount", commentsOf(item).size());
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
			JSONObject item = item(r.s("itemId"), "", "");
			r.contentType = "text/html;charset=UTF-8";
			String html = item == null ? "<html><body>404</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + item.getString("title") + "</title></head><body><h1>"
							+ item.getString("title") + "</h1><p>" + item.getString("source") + " " + item.getString("releaseTime")
							+ "</p>" + item.getString("detail") + "</body></html>";
			return html.getBytes(StandardCharsets.UTF_8);
		});
	}

	static JSONObject ok(Object data) {
		JSONObject o = ReplacementServer.ok();
		o.put("data", data);
		return o;
	}

	/** A failed reply carries no data (the app's parser expects data of the call's own type). */
	static JSONObject fail(JSONObject err) {
		err.remove("data");
		return err;
	}

	static JSONObject fail(String code, String msg) {
		return fail(ReplacementServer.err(code, msg));
	}

	static JSONObject noSuchItem() {
		return fail("3001", "资讯不存在");
	}

	static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> set = map.get(key);
		if (set == null) {
			set = new HashSet<String>();
			map.put(key, set);
		}
		return set;
	}

	/** The userId of the request's session; null without one. */
	String userId(ReplacementServer.Req r) {
		JSONObject session = s.session(r);
		return session == null ? null : session.getString("userId");
	}

	/** The memberId the session entered its corporation with, else the user's first one. */
	String memberId(ReplacementServer.Req r) {
		JSONObject session = s.session(r);
		if (session.getString("memberId") != null) {
			return session.getString("memberId");
		}
		JSONArray corps = s.user(session.getString("userId")).getJSONArray("corps");
		return corps.isEmpty() ? session.getString("userId") : corps.getJSONObject(0).getString("memberId");
	}

	/** The item itemId; null if none, or if appId / spId are given and are not the item's. */
	JSONObject item(String itemId, String appId, String spId) {
		for (JSONObject item : items) {
			if (item.getString("itemId").equals(itemId)) {
				boolean appOk = appId.isEmpty() || appId.equals(item.getString("appId"));
				boolean spOk = spId.isEmpty() || spId.equals(item.getString("spId"));
				return appOk && spOk ? item : null;
			}
		}
		return null;
	}

	/** The items the request's user has not marked "not interested". */
	List<JSONObject> visible(ReplacementServer.Req r) {
		String user = userId(r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (user == null || !set(dislikes, user).contains(item.getString("itemId"))) {
				list.add(item);
			}
		}
		return list;
	}

	/** Comments of the item, newest first. */
	List<JSONObject> commentsOf(JSONObject item) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.getString("itemId").equals(item.getString("itemId"))) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** Adds (on) or removes the user's mark on the item; count names the item's counter to keep in step. */
	JSONObject mark(ReplacementServer.Req r, Map<String, Set<String>> marks, boolean on, String count) {
		String user = userId(r);
		if (user == null) {
			return fail(ReplacementServer.needLogin());
		}
		JSONObject item = item(r.s("itemId"), r.s("appId"), r.s("spId"));
		if (item == null) {
			return noSuchItem();
		}
		Set<String> users = set(marks, item.getString("itemId"));
		boolean changed = on ? users.add(user) : users.remove(user);
		if (changed && count != null) {
			item.put(count, item.getIntValue(count) + (on ? 1 : -1));
		}
		if (on && count == null) {
			JSONObject d = new JSONObject(true);
			d.put("itemId", item.getString("itemId"));
			return ok(d);
		}
		return ok(on || changed);
	}

	/**
	 * One page of list (display order, serial numbers falling): pinned ("TOP") items apart when
	 * withTop, on the first load and on refresh only.
	 */
	JSONObject feed(ReplacementServer.Req r, List<JSONObject> list, boolean withTop) {
		int size = r.p.getIntValue("pageSize") > 0 ? r.p.getIntValue("pageSize") : 15;
		int direction = r.p.getIntValue("direction");
		long first = r.p.getLongValue("firstSerialNumber");
		long last = r.p.getLongValue("lastSerialNumber");
		JSONArray top = new JSONArray();
		JSONArray normal = new JSONArray();
		long newFirst = 0;
		long newLast = 0;
		for (int i = 0; i < list.size(); i++) {
			JSONObject item = list.get(i);
			long serial = withTop ? item.getLongValue("serialNumber") : list.size() - i;
			if (withTop && "TOP".equals(item.getString("showType"))) {
				if (direction != 1) {
					top.add(brief(item));
				}
				continue;
			}
			boolean wanted = direction == 1 ? serial < last : direction != -1 || serial > first;
			if (wanted && normal.size() < size) {
				normal.add(brief(item));
				newFirst = newFirst == 0 ? serial : newFirst;
				newLast = serial;
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("firstSerialNumber", direction == 1 || newFirst == 0 && direction == -1 ? first : newFirst);
		d.put("lastSerialNumber", direction == -1 || newLast == 0 && direction == 1 ? last : newLast);
		d.put("topItems", top);
		d.put("items", normal);
		return ok(d);
	}

	/** An item as a feed lists it. */
	JSONObject brief(JSONObject item) {
		JSONObject o = new JSONObject(true);
		for (String key : new String[] { "itemId", "appId", "spId", "title", "source", "abstracts", "imgUrls", "showType" }) {
			o.put(key, item.get(key));
		}
		o.put("itemType", item.getIntValue("itemType"));
		o.put("viewCount", item.getIntValue("viewCount"));
		o.put("recommendTimestamp", item.getLongValue("recommendTimestamp"));
		return o;
	}
}
