package com.android.custom.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.android.app.ui.activity.PdfReadActivity;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * Root of every file the app keeps; set by DirData.initWorkDir at startup and whenever storage
	 * is mounted or removed.
	 */
	public static String CURRENT_PATH;
	/**
	 * Same root as CURRENT_PATH, set together with it by DirData.initWorkDir.
	 */
	public static String LOCAL_PATH;

	private static final Pattern CONTENT_DISPOSITION_NAME = Pattern
			.compile("filename\\*?\\s*=\\s*(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	private FileUtil() {
	}

	/**
	 * Deletes everything inside dir, sub folders included; dir itself stays.
	 */
	public static void deleteAllFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteFile(file);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			deleteAllFiles(file);
		}
		file.delete();
	}

	/**
	 * 扩展名，不含点，如 "report.PDF" 得 "PDF"；没有扩展名时为 ""。
	 */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Icon of a file format as written by getFileExtension; unknown formats get the generic icon.
	 */
	public static int getFileIconResId(String format) {
		String type = format == null ? "" : format.toLowerCase(Locale.US);
		if ("doc".equals(type) || "docx".equals(type)) {
			return R.drawable.ico_doc;
		} else if ("xls".equals(type) || "xlsx".equals(type)) {
			return R.drawable.ico_xls;
		} else if ("ppt".equals(type) || "pptx".equals(type)) {
			return R.drawable.ico_ppt;
		} else if ("pdf".equals(type)) {
			return R.drawable.ico_pdf;
		} else if ("zip".equals(type)) {
			return R.drawable.ico_zip;
		} else if ("rar".equals(type)) {
			return R.drawable.ico_rar;
		} else if ("apk".equals(type)) {
			return R.drawable.ico_apk;
		} else if ("3gp".equals(type) || "avi".equals(type) || "mp4".equals(type)) {
			return R.drawable.ico_mov;
		} else if ("mp3".equals(type)) {
			return R.drawable.ico_mp3;
		}
		return R.drawable.ico_file;
	}

	/**
	 * Last segment of a path or URL, without the URL's query, e.g.
	 * "http://host/a/b.jpg?x=1" gives "b.jpg".
	 */
	public static String getFileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query < 0 ? name : name.substring(0, query);
	}

	/**
	 * Asks the server for the file (network: call off the main thread) and takes the name from
	 * its Content-Disposition header, else from the last segment of the URL it ends up at.
	 */
	public static String getFileNameFromURL(String url) {
		String fileName = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.getResponseCode();
			String disposition = conn.getHeaderField("Content-Disposition");
			if (disposition != null) {
				Matcher matcher = CONTENT_DISPOSITION_NAME.matcher(disposition);
				if (matcher.find()) {
					fileName = matcher.group(1).trim();
				}
			}
			if (fileName == null || fileName.length() == 0) {
				fileName = getFileName(conn.getURL().getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
			fileName = getFileName(url);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Uri.decode undoes %XX only, so a '+' in a name stays a '+'.
		return Uri.decode(fileName);
	}

	/**
	 * Appends the names of the files in folder to fileList; a missing folder adds nothing.
	 */
	public static void getFiles(String folder, List<String> fileList) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				fileList.add(file.getName());
			}
		}
	}

	/**
	 * Opens the file: a PDF in the app's reader (PdfReadActivity), anything else in an app that views
	 * its type. Nothing happens when no app can.
	 */
	public static void openFile(Context context, File file) {
		String extension = getFileExtension(file.getName()).toLowerCase(Locale.US);
		if ("pdf".equals(extension)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("type", "local");
			data.put("url", file.getAbsolutePath());
			IntentUtil.startActivity(context, PdfReadActivity.class, data);
			return;
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "com.jalravel.umsapp.aphone.appid213.fileProvider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, mimeType);
		if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			context.startActivity(intent);
		}
	}

	/**
	 * The whole file as UTF-8 text, or null when it can't be read.
	 */
	public static String readString(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
