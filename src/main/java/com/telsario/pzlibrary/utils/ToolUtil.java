/*
 * Assorted UI helpers: null-tolerant toasts, recording the screen size into shared static fields,
 * dp conversion, connectivity checks, current-time strings, reading the system brightness and
 * hiding the soft keyboard.
 */
package com.telsario.pzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telsario.pzlibrary.data.BaseData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用界面工具
 */
public class ToolUtil {

	public static void Toast(Context context, String msg) {
		// Delegates with the short duration so both overloads share the null-context check.
		Toast(context, msg, android.widget.Toast.LENGTH_SHORT);
	}

	public static void Toast(Context context, String msg, int duration) {
		if (context == null) {
			return;
		}
		android.widget.Toast.makeText(context, msg, duration).show();
	}

	/** 屏幕宽高写入BaseData **/
	public static void initDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pixel size of the default display is stored in static fields, so code reading them
		// only sees real values after an activity has called this.
		BaseData.ScreenWidth = dm.widthPixels;
		BaseData.ScreenHeight = dm.heightPixels;
	}

	/** dp转px **/
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 is 27.5, giving 28.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 是否有网络连接
	 * @param showToast 无网络时是否提示
	 */
	public static boolean isNetworkConnected(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no active network, so the result is false
		// rather than an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast(context, "网络连接失败,请打开网络连接!");
		}
		return connected;
	}

	/** 当前时间 HH:mm **/
	public static String getCurrentTimeTransToHM() {
		return format("HH:mm");
	}

	/** 当前时间 yyyy-MM-dd **/
	public static String getCurrentTimeTransToYMD() {
		return format("yyyy-MM-dd");
	}

	/** 当前时间 yyyy-MM-dd HH:mm **/
	public static String getCurrentTimeTransToYMDHM() {
		return format("yyyy-MM-dd HH:mm");
	}

	private static String format(String pattern) {
		// A new formatter per call reads the current clock and avoids sharing a SimpleDateFormat
		// between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 系统屏幕亮度（0~1） **/
	public static float getScreenBrightness(Activity activity) {
		// Starting at 255 makes a missing setting report full brightness, 1.0; a stored 128 gives
		// about 0.5.
		int value = 255;
		try {
			value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return value / 255f;
	}

	/** 隐藏软键盘 **/
	public static void hideInput(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The view's window token tells the input method which window's keyboard to close, so
			// any view in that window will do; flag 0 adds no extra conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 设置背景 **/
	@SuppressWarnings("deprecation")
	public static void setBg(Context context, View view, Drawable drawable) {
		// The deprecated setter is still present on later API levels; passing null clears the
		// background.
		view.setBackgroundDrawable(drawable);
	}

	/** 关闭等待框：库中没有打开等待框的方法，故无框可关 **/
	public static void unWaitting(Activity activity) {
	}
}
