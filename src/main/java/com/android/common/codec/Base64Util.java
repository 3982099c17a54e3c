/*
 * Thin static wrappers over Apache Commons Codec Base64 for standard encoding, URL-safe encoding
 * and decoding.
 */
package com.android.common.codec;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {

	/**
	 * @Title: encodeBase64String
	 * @Description: 编码为字符串
	 * @param binaryData
	 * @return
	 */
	public static String encodeBase64String(byte[] binaryData) {
		return Base64.encodeBase64String(binaryData);
	}

	/**
	 * @Title: decodeBase64
	 * @Description: 解码字符串
	 * @param base64Data
	 * @return
	 */
	public static byte[] decodeBase64(String base64Data) {
		return Base64.decodeBase64(base64Data);
	}

	/**
	 * The URL-safe form uses '-' and '_' and has no padding. decodeBase64 accepts either alphabet.
	 */
	public static String encodeBase64URLSafe(byte[] binaryData) {
		return new String(Base64.encodeBase64URLSafe(binaryData));
	}

	/**
	 * Round-trips a string through URL-safe encoding and back, then prints the result.
	 */
	public static void main(String[] args) {
		String s = "你好啊呵呵呵";
		byte[] bs = s.getBytes();
		String string = Base64Util.encodeBase64URLSafe(bs);
		byte[] decodeBase64 = Base64Util.decodeBase64(string);
		String tmp = new String(decodeBase64);
		System.out.println(tmp);
	}
}
