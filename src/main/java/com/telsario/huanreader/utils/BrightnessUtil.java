/*
 * Hands screen brightness back to the system by clearing the current window's brightness override.
 */
package com.telsario.huanreader.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕亮度
 */
public class BrightnessUtil {

	/** 跟随系统亮度：取消当前窗口自设的亮度 **/
	public static void startAutoBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		// Writing the attributes back is what applies the change to the window.
		activity.getWindow().setAttributes(lp);
	}
}
