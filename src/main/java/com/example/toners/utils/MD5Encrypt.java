/*
 * Hashes the text, encoded in the given charset, with MD5 into 32 lowercase hex digits; an
 * unsupported charset or other failure is logged and gives an empty string.
 */
package com.example.toners.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，返回小写十六进制
 */
public class MD5Encrypt {

	public static String MD5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Applications.WriteLocalLog("MD5=" + e.getMessage());
			return "";
		}
	}
}
