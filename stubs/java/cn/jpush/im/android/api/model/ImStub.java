/*
 * Stand-in internals of the JMessage SDK (cn.jpush.im.*; no SDK class of this name): the link to
 * the project's replacement server, found through the Java system property stubs.server (base URL;
 * unset: offline, calls answer code ERROR), the logged-in user, the users, groups and conversations
 * seen since login (in memory), the message poll (GET /stub/im/poll about once a second while
 * logged in) and the delivery of events, notifications and callbacks on the main Looper.
 */
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ImStub {
	public static final int ERROR = -1;
	private static final String TAG = "JMessage";
	private static final String ACTION_CLICK = "cn.jpush.im.android.stub.NOTIFICATION_CLICK";
	private static final OkHttpClient HTTP = new OkHttpClient();
	private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
	private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private static final Map<Long, GroupInfo> groups = new HashMap<Long, GroupInfo>();
	private static final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
	private static volatile String user;
	private static volatile long lastId;
	private static int generation;
	private static Handler main;
	private static BroadcastReceiver clickReceiver;

	private ImStub() {
	}

	/** The logged-in user name, or null. */
	public static String user() {
		return user;
	}

	public static synchronized void post(Runnable r) {
		if (main == null) {
			main = new Handler(Looper.getMainLooper());
		}
		main.post(r);
	}

	public static void background(Runnable r) {
		Thread t = new Thread(r, "jmessage");
		t.setDaemon(true);
		t.start();
	}

	public static JSONObject error(String msg) {
		JSONObject r = new JSONObject();
		r.put("code", ERROR);
		r.put("msg", msg);
		return r;
	}

	private static String url(String path) {
		String base = System.getProperty("stubs.server");
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return base == null || base.isEmpty() ? null : base.replaceAll("/+$", "") + path;
	}

	/** GET when body is null, POST of a RequestBody as it is or of anything else as JSON. */
	public static JSONObject call(String path, Object body) {
		String url = url(path);
		if (url == null) {
			return error("offline: stubs.server is not set");
		}
		Request.Builder b = new Request.Builder().url(url);
		if (body != null) {
			b.post(body instanceof RequestBody ? (RequestBody) body
					: RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(body)));
		}
		try (Response response = HTTP.newCall(b.build()).execute()) {
			JSONObject r = JSON.parseObject(response.body().string());
			return r != null ? r : error("HTTP " + response.code() + " with an empty reply");
		} catch (Exception e) {
			return error(String.valueOf(e));
		}
	}

	static Context app() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** The app key of the application's manifest (meta-data JPUSH_APPKEY), or null. */
	static String appKey() {
		try {
			Context app = app();
			Bundle md = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return md == null ? null : md.getString("JPUSH_APPKEY");
		} catch (Exception e) {
			return null;
		}
	}

	static synchronized UserInfo userInfo(String name) {
		UserInfo u = users.get(name);
		if (u == null) {
			JSONObject r = call("/stub/im/user?username=" + name, null);
			u = new UserInfo(name, r.getString("nickname"));
			if (r.getIntValue("code") == 0) { // kept once the server has named the user
				users.put(name, u);
			}
		}
		return u;
	}

	static synchronized GroupInfo group(long id) {
		GroupInfo g = groups.get(id);
		if (g == null) {
			groups.put(id, g = new GroupInfo(id));
		}
		return g;
	}

	/** Refreshes the group's name and members from the server (kept as they were when that fails). */
	public static GroupInfo loadGroup(long id) {
		JSONObject r = call("/stub/im/group?groupId=" + id, null);
		GroupInfo g = group(id);
		if (r.getIntValue("code") == 0) {
			List<UserInfo> members = new ArrayList<UserInfo>();
			JSONArray list = r.getJSONArray("members");
			for (int i = 0; list != null && i < list.size(); i++) {
				members.add(userInfo(list.getString(i)));
			}
			synchronized (ImStub.class) {
				g.update(r.getString("name"), members);
			}
		} else {
			Log.w(TAG, "group " + id + ": " + r.getString("msg"));
		}
		return g;
	}

	public static synchronized Conversation find(ConversationType type, String targetId) {
		return conversations.get(type + ":" + targetId);
	}

	static synchronized Conversation conversation(ConversationType type, String targetId) {
		Conversation c = find(type, targetId);
		if (c == null) {
			c = new Conversation(type, targetId,
					type == ConversationType.group ? group(Long.parseLong(targetId)) : userInfo(targetId));
			conversations.put(type + ":" + targetId, c);
		}
		return c;
	}

	/** The conversations, latest message first. */
	public static synchronized List<Conversation> conversations() {
		List<Conversation> list = new ArrayList<Conversation>(conversations.values());
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.latest(), a.latest());
			}
		});
		return list;
	}

	public static void addReceiver(Object receiver) {
		receivers.add(receiver);
	}

	/** Logs the user in here and starts polling; another user starts with no conversations. */
	public static synchronized void startSession(final String name) {
		if (!name.equals(user)) {
			conversations.clear();
			lastId = 0;
		}
		user = name;
		final int gen = ++generation;
		background(new Runnable() {
			@Override
			public void run() {
				poll(name, gen);
			}
		});
	}

	private static synchronized boolean isCurrent(int gen) {
		return gen == generation;
	}

	/** The first batch after login is the history: stored, without events or notifications. */
	private static void poll(String name, final int gen) {
		boolean history = true;
		while (isCurrent(gen)) {
			try {
				JSONObject r = call("/stub/im/poll?user=" + URLEncoder.encode(name, "UTF-8") + "&after=" + lastId, null);
				final JSONArray list = r.getJSONArray("messages");
				if (r.getIntValue("code") == 0 && list != null) {
					for (int i = 0; i < list.size(); i++) {
						JSONObject m = list.getJSONObject(i);
						if ("group".equals(m.getString("targetType"))
								&& find(ConversationType.group, m.getString("targetId")) == null) {
							loadGroup(Long.parseLong(m.getString("targetId")));
						}
						lastId = Math.max(lastId, m.getLongValue("id"));
					}
					final boolean notify = !history;
					post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < list.size() && isCurrent(gen); i++) {
								receive(list.getJSONObject(i), notify);
							}
						}
					});
					history = false;
				}
			} catch (Exception e) {
				Log.w(TAG, "poll: " + e);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Stores a message in the wire form of the server (once per id); notify: also hands it to the
	 * receivers as a MessageEvent and shows a notification, when another user sent it. */
	public static Message receive(JSONObject o, boolean notify) {
		Message m;
		synchronized (ImStub.class) {
			String from = o.getString("from");
			String targetId = o.getString("targetId");
			Conversation c = "group".equals(o.getString("targetType")) ? conversation(ConversationType.group, targetId)
					: conversation(ConversationType.single, from.equals(user) ? targetId : from);
			long id = o.getLongValue("id");
			for (Message old : c.messages) {
				if (old.serverId == id) {
					return old;
				}
			}
			String ct = o.getString("contentType");
			ContentType type = "image".equals(ct) ? ContentType.image : "file".equals(ct) ? ContentType.file : ContentType.text;
			Map<String, String> extras = null;
			if (o.getJSONObject("extras") != null) {
				extras = new HashMap<String, String>();
				for (Map.Entry<String, Object> e : o.getJSONObject("extras").entrySet()) {
					extras.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			MessageContent content = type == ContentType.text ? new TextContent(o.getString("text"))
					: new FileContent(o.getString("fileName"), o.getString("fileUrl"), extras);
			m = new Message(c, id, userInfo(from), type, content, o.getLongValue("createTime"));
			c.messages.add(m);
			Collections.sort(c.messages, new Comparator<Message>() {
				@Override
				public int compare(Message a, Message b) {
					return a.createTime != b.createTime ? Long.compare(a.createTime, b.createTime)
							: Long.compare(a.serverId, b.serverId);
				}
			});
			notify = notify && !from.equals(user);
		}
		if (notify) {
			dispatch(new MessageEvent(m));
			showNotification(m);
		}
		return m;
	}

	/** Calls each receiver's public onEvent(event type), where it has one. */
	static void dispatch(Object event) {
		for (Object r : receivers) {
			try {
				r.getClass().getMethod("onEvent", event.getClass()).invoke(r, event);
			} catch (NoSuchMethodException e) {
				// this receiver takes no such event
			} catch (Exception e) {
				Log.e(TAG, "onEvent of " + r.getClass().getName(), e);
			}
		}
	}

	private static void showNotification(Message m) {
		Context app = app();
		if (app == null) {
			return;
		}
		synchronized (ImStub.class) {
			if (clickReceiver == null) {
				clickReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Conversation c = find(ConversationType.valueOf(intent.getStringExtra("type")), intent.getStringExtra("target"));
						for (Message msg : c == null ? new ArrayList<Message>() : c.messages) {
							if (msg.serverId == intent.getLongExtra("id", 0)) {
								dispatch(new NotificationClickEvent(msg));
							}
						}
					}
				};
				app.registerReceiver(clickReceiver, new IntentFilter(ACTION_CLICK), Context.RECEIVER_NOT_EXPORTED);
			}
		}
		Intent click = new Intent(ACTION_CLICK).setPackage(app.getPackageName())
				.putExtra("type", m.getTargetType().name()).putExtra("target", m.conversation.getTargetId())
				.putExtra("id", m.serverId);
		PendingIntent pi = PendingIntent.getBroadcast(app, (int) m.serverId, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("jmessage", "JMessage", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
		String text = m.content instanceof TextContent ? ((TextContent) m.content).getText()
				: ((FileContent) m.content).getFileName();
		nm.notify((int) m.serverId, new Notification.Builder(app, "jmessage").setSmallIcon(icon)
				.setContentTitle(m.getTargetName()).setContentText(text).setAutoCancel(true).setContentIntent(pi).build());
	}

	/** Downloads a message's file into the app's files (jmessage/<message id>/), reporting progress
	 * to the message's ProgressUpdateCallback; the results come on the main Looper. */
	public static void download(final Message message, final String fileUrl, final String fileName,
			final DownloadCompletionCallback done) {
		background(new Runnable() {
			@Override
			public void run() {
				String url = fileUrl == null ? null : url(fileUrl);
				int code = ERROR;
				String desc;
				File file = null;
				if (url == null) {
					desc = "offline: stubs.server is not set";
				} else {
					try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
						if (!response.isSuccessful()) {
							throw new java.io.IOException("HTTP " + response.code());
						}
						Context app = app();
						File dir = new File(app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
								"jmessage/" + message.serverId);
						dir.mkdirs();
						file = new File(dir, fileName);
						long total = response.body().contentLength();
						long sum = 0;
						int percent = 0;
						byte[] buf = new byte[8192];
						try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
							for (int n; (n = in.read(buf)) != -1;) {
								out.write(buf, 0, n);
								sum += n;
								if (total > 0 && sum * 100 / total > percent) {
									percent = (int) (sum * 100 / total);
									progress(message, (double) sum / total);
								}
							}
						}
						if (percent < 100) {
							progress(message, 1);
						}
						code = 0;
						desc = "";
					} catch (Exception e) {
						desc = String.valueOf(e);
						file = null;
					}
				}
				final int c = code;
				final String d = desc;
				final File f = file;
				post(new Runnable() {
					@Override
					public void run() {
						done.onComplete(c, d, f);
					}
				});
			}
		});
	}

	private static void progress(final Message message, final double percent) {
		if (message.progressCallback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					message.progressCallback.onProgressUpdate(percent);
				}
			});
		}
	}
}
