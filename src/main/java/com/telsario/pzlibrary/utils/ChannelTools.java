/*
 * Reads two channel values from the application's manifest meta-data and returns them as a
 * two-element string array.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道信息（读取Application的meta-data）
 */
public class ChannelTools {

	private static final String KEY_CHANNEL = "CHANNEL";
	private static final String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";

	/** 返回{渠道号, 友盟渠道}，没有配置的为null **/
	public static String[] getChannelInfo(Context context) {
		// Both slots start null, so a missing bundle, a missing key or a failed package lookup
		// leaves that entry null, while the array itself is never null.
		String[] result = new String[2];
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				result[0] = toStr(meta.get(KEY_CHANNEL));
				result[1] = toStr(meta.get(KEY_UMENG_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String toStr(Object value) {
		// Meta-data values can be numbers, so a numeric channel such as 1001 becomes the string
		// "1001" rather than failing a cast.
		return value == null ? null : String.valueOf(value);
	}
}
