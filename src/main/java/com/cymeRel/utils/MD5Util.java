/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or
 * null if MD5 is unavailable.
 */
package com.cymeRel.utils;

import java.security.MessageDigest;

public class MD5Util
{
	public static synchronized String getMD5(byte[] source) {
		String s = null;
		char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e','f' };
		final int HEX_COUNT = 16;
		final int MD5_LENGTH = 32;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[MD5_LENGTH];
			int k = 0;
			for (int i = 0; i < HEX_COUNT; i++) {
				byte byte0 = tmp[i];
				// & 0xf after >>> 4 drops sign bits from negative bytes; e.g. -1 gives ff.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
		}
		return s;
	}
}
