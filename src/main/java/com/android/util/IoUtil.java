package com.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * 创建文件（含父目录）；已存在也算成功
	 */
	public static boolean createFile(String path) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			MyLog.e(e);
			return false;
		}
	}

	public static void renameFile(String from, String to) {
		new File(from).renameTo(new File(to));
	}

	public static void copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			MyLog.e(e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static long getFileSizes(File file) throws Exception {
		if (!file.exists()) {
			throw new IOException("file not exists: " + file);
		}
		return file.length();
	}

	public static String[] getAllFiles(String dir) {
		String[] names = new File(dir).list();
		return names == null ? new String[0] : names;
	}

	public static void writeFile(byte[] data, File file) throws IOException {
		createFile(file.getAbsolutePath());
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			closeQuietly(out);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
