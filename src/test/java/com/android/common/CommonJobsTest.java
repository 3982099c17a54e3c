package com.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.android.common.cache.fi.CacheManager;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.cache.fi.dao.CacheDao;
import com.android.common.db.DaoManager;
import com.android.common.db.DatabaseConfig;
import com.android.common.download.DownloadBean;
import com.android.common.download.DownloadDao;
import com.android.common.download.DownloadException;
import com.android.common.download.DownloadItem;
import com.android.common.download.DownloadTask;
import com.android.common.download.IDownload;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpHandler;
import com.android.common.http.TaskFactory;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.common.http.task.HttpAsyncTask;
import com.android.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

	private static final byte[] FILE = new byte[70 * 1024];

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < FILE.length; i++) {
			FILE[i] = (byte) (i * 31);
		}
		DatabaseConfig.initTable(CacheBean.class);
		DatabaseConfig.initTable(DownloadBean.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** /file: the download with its size and MD5 headers; /json: a JSON reply; /fail: HTTP 500 */
	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " range=" + ex.getRequestHeaders().getFirst("Range")
				+ " charset=" + ex.getRequestHeaders().getFirst("charset") + " body=" + body);
		byte[] out;
		int code = 200;
		if (path.startsWith("/file")) {
			ex.getResponseHeaders().add("fileSize", String.valueOf(FILE.length));
			ex.getResponseHeaders().add("MD5-value", path.contains("bad") ? "00" : md5(FILE));
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			out = Arrays.copyOfRange(FILE, from, FILE.length);
			code = from > 0 ? 206 : 200;
		} else if (path.startsWith("/json")) {
			ex.getResponseHeaders().add("ACCESSTOKEN", "legacy-token");
			ex.getResponseHeaders().add("Access-Token", "new-token");
			out = "{\"resultCode\":\"0\",\"data\":{\"name\":\"Li\"}}".getBytes(StandardCharsets.UTF_8);
		} else {
			code = 500;
			out = "{}".getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String md5(byte[] data) throws IOException {
		File f = File.createTempFile("md5", null);
		Files.write(f.toPath(), data);
		return Md5Util.md5sum(f);
	}

	// ---- download ----

	private static class Events implements IDownload {
		final List<String> list = new ArrayList<String>();
		DownloadException failure;

		public void onDownloadStart(DownloadItem item) { list.add("start"); }
		public void onDownloading(DownloadItem item, float progress) { list.add("progress " + progress); }
		public void onDownloadCompleted(DownloadItem item) { list.add("completed"); }
		public void onDownloadStop(DownloadItem item) { list.add("stop"); }
		public void onDownloadFailed(DownloadException e, DownloadItem item) { failure = e; list.add("failed"); }
	}

	private DownloadItem item(String path, String key) throws IOException {
		DownloadBean bean = new DownloadBean();
		bean.setKey(key);
		bean.setDownloadUrl(base + path);
		bean.setFilePath(new File(context.getFilesDir(), key + ".bin").getAbsolutePath());
		DownloadItem item = new DownloadItem();
		item.downloadBean = bean;
		return item;
	}

	private DownloadDao downloadDao() {
		return new DaoManager(context).getDao(DownloadDao.class);
	}

	@Test
	public void downloadFetchesSizeAndMd5ThenWritesCheckedFileAndSavesState() throws Exception {
		DownloadItem item = item("/file", "k'1");
		Events events = new Events();
		DownloadDao dao = downloadDao();
		new DownloadTask(events, item, dao).run();

		assertEquals(Arrays.asList("start", "progress 1.0", "completed"), events.list);
		assertArrayEquals(FILE, Files.readAllBytes(new File(item.downloadBean.getFilePath()).toPath()));
		assertTrue(requests.get(0).startsWith("GET /file=getSize range=bytes=0-1024"));
		DownloadBean saved = dao.query("key='k''1'");
		assertEquals(3, saved.getStatus());
		assertEquals(FILE.length, saved.getDownLength());
		assertEquals(md5(FILE), saved.getMd5());
	}

	@Test
	public void downloadResumesFromSavedLength() throws Exception {
		DownloadItem item = item("/file", "resume");
		DownloadBean bean = item.downloadBean;
		bean.setTotalLength(FILE.length);
		bean.setMd5(md5(FILE));
		bean.setDownLength(1000);
		Files.write(new File(bean.getFilePath()).toPath(), Arrays.copyOf(FILE, 1000));
		Events events = new Events();
		new DownloadTask(events, item, downloadDao()).run();

		assertEquals("completed", events.list.get(events.list.size() - 1));
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).contains("range=bytes=1000-"));
		assertArrayEquals(FILE, Files.readAllBytes(new File(bean.getFilePath()).toPath()));
	}

	@Test
	public void downloadWithWrongMd5Fails() throws Exception {
		DownloadItem item = item("/file-bad", "bad");
		Events events = new Events();
		DownloadDao dao = downloadDao();
		new DownloadTask(events, item, dao).run();

		assertEquals("ERROR_MD5", events.failure.getMessage());
		assertEquals(4, dao.query("key='bad'").getStatus());
	}

	// ---- data cache ----

	@Test
	public void cacheSavesByUrlAndReplacesOnSecondSave() {
		CacheManager cache = new CacheManager(context);
		cache.saveCache(base + "/a", 1, "one".getBytes());
		cache.saveCache(base + "/a", 1, "two".getBytes());
		CacheBean bean = cache.checkCache(base + "/a");
		// rows are read in insertion order, so an added second row would still read "one"
		assertArrayEquals("two".getBytes(), bean.getParseResult());
		cache.release();
	}

	@Test
	public void cacheOlderThanAWeekIsDeletedAndByTypeToo() {
		CacheManager cache = new CacheManager(context);
		CacheDao dao = new DaoManager(context).getDao(CacheDao.class);
		CacheBean old = new CacheBean();
		old.setUrl("old");
		old.setCacheTime(String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		dao.saveOrUpdateHttpCache(old, "old");
		cache.saveCache("fresh", 2, "f".getBytes());
		cache.saveCache("typed", 3, "t".getBytes());

		cache.deleteOutTimeCache();
		cache.deleteCacheByType(3);
		assertNull(cache.checkCache("old"));
		assertNull(cache.checkCache("typed"));
		assertNotNull(cache.checkCache("fresh"));
	}

	// ---- http ----

	private static class Recorder extends HttpHandler {
		final CountDownLatch done;
		final List<Message> messages = new ArrayList<Message>();
		int requested;

		Recorder(int responses) {
			done = new CountDownLatch(responses);
		}

		@Override
		public void onHttpRequest() {
			requested++;
		}

		@Override
		public void onHttpResponse(BaseUserTask task) {
			done.countDown();
		}

		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}

		Message await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
			return messages.get(0);
		}
	}

	@Test
	public void httpTaskPostsParamsAndDeliversParsedMapAndToken() throws Exception {
		HttpConfig.resetHeaderMap(new HashMap<String, String>());
		Recorder handler = new Recorder(1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", "li");
		TaskFactory.createTask(handler, base + "/json", params).execute();

		Message msg = handler.await();
		assertEquals(1, msg.what);
		assertEquals("Li", ((Map<?, ?>) ((Map<?, ?>) msg.obj).get("data")).get("name"));
		assertEquals(1, handler.requested);
		assertEquals("POST /json range=null charset=UTF-8 body=loginId=li", requests.get(0));
		assertEquals("legacy-token", HttpConfig.getHeaderMap().get("ACCESSTOKEN"));
	}

	@Test
	public void httpTaskReportsServerErrorAs11() throws Exception {
		Recorder handler = new Recorder(2);
		TaskFactory.createTask(handler, base + "/fail").execute();
		handler.await();
		assertEquals(Arrays.asList(16, 11), Arrays.asList(handler.messages.get(0).what, handler.messages.get(1).what));
	}

	@Test
	public void cachedTaskAnswersFromFreshCacheWithoutRequest() throws Exception {
		CacheManager cache = new CacheManager(context);
		cache.saveCache(base + "/json", 1, "{\"from\":\"cache\"}".getBytes());
		Recorder handler = new Recorder(1);
		HttpAsyncTask task = TaskFactory.createTask(handler, base + "/json", null, 1, cache);
		task.execute();

		assertEquals("cache", ((Map<?, ?>) handler.await().obj).get("from"));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void okHttpJsonPostDeliversParsedMapAndStoresAccessToken() throws Exception {
		Recorder handler = new Recorder(1);
		OkHttpAnsy.getInstance(context).doPostJson(base + "/json", "{\"a\":1}", handler);

		Message msg = handler.await();
		assertEquals(1, msg.what);
		assertEquals("0", ((Map<?, ?>) msg.obj).get("resultCode"));
		assertTrue(requests.get(0).endsWith("body={\"a\":1}"));
		assertEquals("new-token", HttpConfig.getHeaderMap().get("token"));
	}
}
