/*
 * Returns the device IMEI, the subscriber IMSI and the app version name, turning missing values
 * and caught failures into an empty string so these methods do not return null.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 设备信息，取不到时返回""
 */
public class TelephoneUtil {

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return nonNull(tm.getDeviceId());
			}
		} catch (SecurityException e) {
			// 没有READ_PHONE_STATE权限
		} catch (Exception e) {
			// Any failure other than the missing permission is printed; both cases fall through to
			// the empty result.
			e.printStackTrace();
		}
		return "";
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return nonNull(tm.getSubscriberId());
			}
		} catch (SecurityException e) {
			// 没有READ_PHONE_STATE权限
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 应用版本名 **/
	public static String getVersionName(Context context) {
		try {
			// Flag 0 requests no extra package data because only versionName is read; a null
			// versionName also becomes "".
			return nonNull(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
