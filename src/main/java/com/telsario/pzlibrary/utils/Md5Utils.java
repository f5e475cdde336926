/*
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal text.
 */
package com.telsario.pzlibrary.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Utils {

	/** UTF-8字节的MD5，小写十六进制 **/
	public static String hash(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255 and the zero pad keeps two digits,
				// so byte 0x0a becomes "0a" and the 16-byte digest always yields 32 characters.
				int v = b & 0xff;
				if (v < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm on every Java platform, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
