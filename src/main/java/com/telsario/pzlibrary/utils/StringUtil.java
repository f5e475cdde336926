/*
 * Null-tolerant string checks, where empty means null or zero length and blank also accepts
 * strings made only of whitespace.
 */
package com.telsario.pzlibrary.utils;

/**
 * 字符串判断工具（均可传null）
 */
public class StringUtil {

	/** null、""或只含空白字符时为true **/
	public static boolean isBlank(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isWhitespace counts spaces, tabs and line breaks, so " \t" is blank but "a
			// " is not.
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** 非空白 **/
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** null或""时为true **/
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
