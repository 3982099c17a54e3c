package com.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字符串的 MD5（小写十六进制），如图片 url 作缓存文件名
	 */
	public String md5CodeCommon(String value) {
		return toHex(md5().digest(String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	/**
	 * 文件的 MD5（小写十六进制）；读取失败返回 null
	 */
	public static String md5sum(File file) {
		MessageDigest digest = md5();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			MyLog.e(e);
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}
}
