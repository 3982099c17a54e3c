/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a 16-character key
 * taken as its UTF-8 bytes, and carries ciphertext as single-line Base64. Both methods print a
 * message and return null for a null or empty argument, a key of the wrong length or any crypto or
 * decode error, so callers must check for null.
 */
package com.android.meeting.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    final static int SKEY_LENGTH = 16;

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // sKey的长度为16。
    public static String encrypt(String sSrc, String sKey) {

        if (isNullOrEmpty(sKey) || isNullOrEmpty(sSrc)) {
            System.out.println("'sKey' or 'sSrc' must not allow null.");
            return null;
        }

        // The length is counted in characters; an ASCII key gives 16 bytes and so a 128-bit AES
        // key.
        if (sKey.length() != SKEY_LENGTH) {
            System.out.println("sKey.length() != 16.");
            return null;
        }
        String encryptResult = null;
        try {
            byte[] raw = sKey.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher;
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] srcBytes = sSrc.getBytes(StandardCharsets.UTF_8);
            // Padding rounds up to the next 16-byte block: a 20-byte input becomes 32 bytes, which
            // Base64 turns into 44 characters.
            byte[] adjSrcByte = cipher.doFinal(srcBytes);
            encryptResult = Base64.encodeToString(adjSrcByte, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.print("Error:" + e);
        }
        return encryptResult;
    }

    // sKey的长度为16。
    public static String decrypt(String src, String sKey) {

        if (isNullOrEmpty(src) || isNullOrEmpty(sKey)) {
            System.out.print("'sKey' or 'src' must not allow null.");
            return null;
        }

        if (sKey.length() != SKEY_LENGTH) {
            System.out.print("sKey.length() != 16.");
            return null;
        }
        String szOriginal = null;
        try {
            byte[] raw = sKey.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher;
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] bytSrc = Base64.decode(src, Base64.NO_WRAP);
            // A wrong key usually fails the padding check here and lands in the catch, giving
            // null.
            byte[] original = cipher.doFinal(bytSrc);

            szOriginal = new String(original, StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.print(e);
        }
        return szOriginal;
    }

    /**
     * Round-trips a sample JSON string through encrypt and decrypt and prints each stage.
     */
    public static void main(String[] args) {
        String sSrc = "{\n" +
                "\t\"apiKey\":\"apiKey\",\n" +
                "\t\"apiSecret\":\"apiSecret\"\n" +
                "}";
        String sKey = "YOUR_16_CHAR_KEY";
        System.out.println("加密前：" + sSrc);
        String des = encrypt(sSrc, sKey);
        System.out.println("加密后并base64：" + des);
        String szDecrypt = decrypt(des, sKey);
        System.out.println("解密后：" + szDecrypt);

    }

}
