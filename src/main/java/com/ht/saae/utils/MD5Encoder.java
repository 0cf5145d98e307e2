/*
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.ht.saae.utils;

import java.security.MessageDigest;

/**
 * MD5加密，返回32位小写十六进制
 */
public class MD5Encoder {

	public static String encode(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking with 0xff stops a negative byte from being formatted as eight hex
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
