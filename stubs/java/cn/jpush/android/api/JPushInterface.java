/*
 * Stand-in for the JPush SDK's JPushInterface (a push-cloud client). Pushes come from the project's
 * replacement server, found through the Java system property stubs.server (base URL; unset: offline,
 * setAlias answers a non-zero code). setAlias registers the alias there (POST /stub/push/register)
 * and a daemon thread polls GET /stub/push/poll about once a second (stopPush stops it, resumePush
 * resumes it), sending each new push to the app's package as the broadcast
 * ACTION_NOTIFICATION_RECEIVED with EXTRA_TITLE, EXTRA_ALERT and EXTRA_EXTRA (the extras as JSON).
 * A push with an alert (content) is also shown as the SDK's own notification (tag "jpush"); tapping it
 * broadcasts ACTION_NOTIFICATION_OPENED with the same extras; clearAllNotifications removes these.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String TAG = "JPushInterface";
	private static final OkHttpClient HTTP = new OkHttpClient();
	private static Context context;
	private static String alias = "";
	private static Set<String> tags;
	private static boolean stopped;
	private static volatile long lastId;
	private static int generation;

	public static void onResume(Context ctx) {
		Log.d(TAG, "onResume " + ctx.getClass().getName());
	}

	public static void onPause(Context ctx) {
		Log.d(TAG, "onPause " + ctx.getClass().getName());
	}

	/** Removes the notifications the SDK showed (not the app's own). */
	public static void clearAllNotifications(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			if ("jpush".equals(n.getTag())) {
				nm.cancel(n.getTag(), n.getId());
			}
		}
	}

	public static synchronized void stopPush(Context ctx) {
		stopped = true;
		generation++;
	}

	public static synchronized void resumePush(Context ctx) {
		context = ctx.getApplicationContext();
		stopped = false;
		restart();
	}

	/** Tags are kept here only: the replacement server addresses pushes by alias. */
	public static synchronized void setTags(Context ctx, int sequence, Set<String> tagSet) {
		tags = tagSet;
		Log.d(TAG, "setTags " + sequence + " " + tags);
	}

	public static void setAlias(Context ctx, int sequence, String newAlias) {
		setAlias(ctx, newAlias, null);
	}

	/** An empty alias unbinds: polling stops until an alias is set again. */
	public static void setAlias(Context ctx, final String newAlias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			context = ctx.getApplicationContext();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String msg = "";
				if (!newAlias.isEmpty()) {
					JSONObject r = call("/stub/push/register", new FormBody.Builder().add("alias", newAlias).build());
					code = r.getIntValue("code");
					msg = r.getString("msg");
				}
				if (code == 0) {
					synchronized (JPushInterface.class) {
						if (!newAlias.equals(alias)) {
							alias = newAlias;
							lastId = 0;
						}
						restart();
					}
				}
				Log.d(TAG, "setAlias " + newAlias + ": " + code + " " + msg);
				final int result = code;
				if (callback != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.gotResult(result, newAlias, tags);
						}
					});
				}
			}
		}, "jpush-alias").start();
	}

	private static void restart() {
		final int gen = ++generation;
		if (stopped || alias.isEmpty() || context == null) {
			return;
		}
		final String a = alias;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isCurrent(gen)) {
					try {
						JSONObject r = call("/stub/push/poll?alias=" + URLEncoder.encode(a, "UTF-8") + "&after=" + lastId, null);
						if (r.getIntValue("code") == 0 && r.getJSONArray("messages") != null) {
							for (Object o : r.getJSONArray("messages")) {
								deliver(gen, (JSONObject) o);
							}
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
		}, "jpush-poll");
		t.setDaemon(true);
		t.start();
	}

	private static synchronized boolean isCurrent(int gen) {
		return gen == generation;
	}

	private static synchronized void deliver(int gen, JSONObject m) {
		if (gen != generation || m.getLongValue("id") <= lastId) {
			return;
		}
		lastId = m.getLongValue("id");
		final Context ctx = context;
		final Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(ctx.getPackageName());
		intent.putExtra(EXTRA_TITLE, m.getString("title"));
		intent.putExtra(EXTRA_ALERT, m.getString("content"));
		JSONObject extras = m.getJSONObject("extras");
		intent.putExtra(EXTRA_EXTRA, extras == null ? "{}" : extras.toJSONString());
		final int id = (int) lastId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ctx.sendBroadcast(intent);
				String alert = intent.getStringExtra(EXTRA_ALERT);
				if (alert != null && !alert.isEmpty()) {
					Intent open = new Intent(intent).setAction(ACTION_NOTIFICATION_OPENED);
					((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify("jpush", id,
							new Notification.Builder(ctx).setSmallIcon(ctx.getApplicationInfo().icon).setAutoCancel(true)
									.setContentTitle(intent.getStringExtra(EXTRA_TITLE)).setContentText(alert)
									.setContentIntent(PendingIntent.getBroadcast(ctx, id, open, PendingIntent.FLAG_IMMUTABLE)).build());
				}
			}
		});
	}

	/** GET when body is null, else POST; an offline or failed call answers code -1. */
	private static JSONObject call(String path, RequestBody body) {
		JSONObject r = new JSONObject();
		String base = System.getProperty("stubs.server");
		if (base == null || base.isEmpty()) {
			r.put("code", -1);
			r.put("msg", "offline: stubs.server is not set");
			return r;
		}
		Request.Builder b = new Request.Builder().url(base.replaceAll("/+$", "") + path);
		if (body != null) {
			b.post(body);
		}
		try (Response response = HTTP.newCall(b.build()).execute()) {
			JSONObject o = JSON.parseObject(response.body().string());
			if (o != null) {
				return o;
			}
			r.put("code", -1);
			r.put("msg", "HTTP " + response.code() + " with an empty reply");
			return r;
		} catch (Exception e) {
			r.put("code", -1);
			r.put("msg", String.valueOf(e));
			return r;
		}
	}
}
