package com.android.app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.android.app.AppHarness;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.PdfReadActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid213.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 下载管理页：下载、列出、打开（PDF 阅读器显示页数）、删除；下载失败；列出后文件已被删
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppHarness {

	private MyWebViewActivity page;
	private String dir; // the download folder the page is given

	/** From the launcher, logged in, to the download manager page (as the me page's link opens it). */
	private void openDownloadManager() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		home.dispatch("umsapp://view/download-manager", null);
		page = open(MyWebViewActivity.class, nextStarted());
		WebView webView = (WebView) page.findViewById(com.jalravel.umsapp.aphone.appid98.R.id.webView);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
		idleUntil(() -> answer().contains("onUmsappData(\"umsapp://data/download-manager-request"));
		dir = JSON.parseObject(answer().replaceAll("^.*?,(\\{.*\\})\\)$", "$1")).getString("path");
	}

	private String answer() {
		String js = shadowOf((WebView) page.findViewById(com.jalravel.umsapp.aphone.appid98.R.id.webView)).getLastEvaluatedJavascript();
		return js == null ? "" : js;
	}

	private void pageCalls(String event, String data, String answerTarget) throws Exception {
		pageCalls(page, event, data);
		idleUntil(() -> answer().contains("onUmsappData(\"umsapp://data/" + answerTarget));
	}

	@Test
	public void downloadListOpenAndDelete() throws Exception {
		openDownloadManager();
		pageCalls("umsapp://action/file-down", "{\"url\":\"" + base + "/stub/download/report.pdf\"}", "file-down");
		assertTrue(answer(), answer().contains("\"errcode\":0"));
		pageCalls("umsapp://action/file-list", null, "file-list");
		assertTrue(answer(), answer().contains("{\"file-list\":[\"report.pdf\"]}"));

		pageCalls(page, "umsapp://action/file-open?url=" + URLEncoder.encode(dir + "report.pdf", "UTF-8"), null);
		PdfReadActivity reader = open(PdfReadActivity.class, nextStarted());
		assertEquals(3, ((PDFView) reader.findViewById(R.id.pdfview)).getPageCount());

		pageCalls("umsapp://action/file-delete", "{\"name\":\"report.pdf\"}", "file-delete");
		assertTrue(answer(), answer().contains("\"errcode\":0"));
		assertFalse(new File(dir, "report.pdf").exists());
	}

	@Test
	public void failedDownloadIsReportedAndNotListed() throws Exception {
		openDownloadManager();
		pageCalls("umsapp://action/file-down", "{\"url\":\"" + base + "/stub/download/gone.pdf\"}", "file-down");
		assertTrue(answer(), answer().contains("\"errmsg\":\"" + page.getString(R.string.file_download_fail) + "\""));
		pageCalls("umsapp://action/file-list", null, "file-list");
		assertTrue(answer(), answer().contains("{\"file-list\":[]}"));
	}

	@Test
	public void fileDeletedWhileListed() throws Exception {
		openDownloadManager();
		pageCalls("umsapp://action/file-down", "{\"url\":\"" + base + "/stub/download/notes.txt\"}", "file-down");
		pageCalls("umsapp://action/file-list", null, "file-list");
		assertTrue(answer(), answer().contains("[\"notes.txt\"]"));
		File beside = new File(new File(dir).getParentFile(), "notes.txt"); // the user's folder, outside the downloads
		Files.write(beside.toPath(), "kept".getBytes());
		pageCalls(page, "umsapp://action/del-download-file?url=" + URLEncoder.encode(beside.getPath(), "UTF-8"), null);
		assertTrue(beside.exists());
		pageCalls(page, "umsapp://action/del-download-file?url=" + URLEncoder.encode(dir + "notes.txt", "UTF-8"), null);
		pageCalls("umsapp://action/file-delete", "{\"name\":\"notes.txt\"}", "file-delete");
		assertTrue(answer(), answer().contains("\"errmsg\":\"" + page.getString(R.string.file_delete_fail) + "\""));
		pageCalls("umsapp://action/file-list", null, "file-list");
		assertTrue(answer(), answer().contains("{\"file-list\":[]}"));
	}

	@Test
	public void chatFileDetailOpensTheReceivedPdf() throws Exception {
		open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		Map<String, String> me = UserInfoManager.getInstance().getUserInfo();
		File chat = new File(FileUtil.CURRENT_PATH + "/Government/" + me.get("corpId") + "_" + me.get("memberId") + "/77/");
		assertTrue(chat.mkdirs());
		try (InputStream in = new URL(base + "/stub/download/report.pdf").openStream()) { // as the chat row downloaded it
			Files.copy(in, new File(chat, "report.pdf").toPath());
		}
		HashMap<String, String> message = new HashMap<String, String>();
		message.put("messageId", "77");
		message.put("content", "{\"name\":\"report.pdf\",\"format\":\"pdf\",\"url\":\"" + base + "/stub/download/report.pdf\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class);
		IntentUtil.setData(intent, message);
		open(FileDetailActivity.class, intent).findViewById(com.jalravel.umsapp.aphone.appid98.R.id.file_open_btn).performClick();
		PdfReadActivity reader = open(PdfReadActivity.class, nextStarted());
		assertEquals(3, ((PDFView) reader.findViewById(R.id.pdfview)).getPageCount());
	}
}
