/*
 * Obscures strings by XOR with a repeating key followed by Base64, and rounds doubles half-up to a
 * given scale.
 */
package com.telsario.huanreader.utils;

import android.util.Base64;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * 用户名/密码异或加密，数值四舍五入
 */
public class XorValue {

	/** value逐字符与key循环异或，再对UTF-8字节做Base64（NO_WRAP） **/
	public static String getEncode(String value, String key) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		if (key == null || key.length() == 0) {
			sb.append(value);
		} else {
			for (int i = 0; i < value.length(); i++) {
				// The key repeats by index modulo its length. With a 3-character key, value index
				// 4 uses key index 1.
				sb.append((char) (value.charAt(i) ^ key.charAt(i % key.length())));
			}
		}
		byte[] bytes = sb.toString().getBytes(Charset.forName("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** 保留scale位小数，四舍五入 **/
	public static double round(double value, int scale) {
		// Going through Double.toString keeps the decimal digits as printed, so round(2.675, 2)
		// gives 2.68 rather than 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
