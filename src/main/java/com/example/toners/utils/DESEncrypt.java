/*
 * Encrypts the UTF-8 text with single DES in ECB mode and PKCS5 padding under the class's fixed
 * key, and returns the result as uppercase hex; on any failure it logs the message and returns an
 * empty string.
 */
package com.example.toners.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（内置密钥），返回大写十六进制
 */
public class DESEncrypt {
	private static final String KEY = "toners01";

	public static String DES(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Masking turns each byte into 0–255 before formatting, so -1 prints as FF and 10
				// as 0A.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Applications.WriteLocalLog("DES=" + e.getMessage());
			return "";
		}
	}
}
