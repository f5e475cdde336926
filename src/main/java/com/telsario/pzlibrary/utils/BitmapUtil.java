/*
 * Bitmap helpers: finding the external storage root, capturing an activity's window into a PNG
 * file, and wrapping a bitmap as a drawable with the app's resources when the app instance exists.
 */
package com.telsario.pzlibrary.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.telsario.pzlibrary.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

	/** SD卡根目录，没有SD卡返回null **/
	public static String getSDCardPath() {
		// A path comes back only when the storage state is exactly mounted; every other state,
		// including mounted read-only, yields null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/** 截取当前界面，保存为PNG到dir+fileName **/
	public static void getAndSaveCurrentImage(Activity activity, String dir, String fileName) {
		View decorView = activity.getWindow().getDecorView();
		int width = decorView.getWidth();
		int height = decorView.getHeight();
		if (width <= 0 || height <= 0) {
			// 还未布局时按屏幕尺寸
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		// If the display metrics also report no size, no bitmap can be created, so nothing is
		// drawn or saved.
		if (width <= 0 || height <= 0) {
			return;
		}
		// ARGB_8888 keeps transparency at four bytes per pixel, so a 1080 by 1920 capture holds
		// about 8 MB.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decorView.draw(canvas);
		File folder = new File(dir);
		// mkdirs also creates missing parent folders; its result is not checked, so a folder that
		// cannot be made surfaces as the IOException below.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			// PNG is lossless, so the quality value 100 is ignored by the encoder.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Recycling in finally frees the pixel memory even when opening or writing the file
			// fails.
			bitmap.recycle();
		}
	}

	/** Bitmap转Drawable **/
	public static Drawable getDrawable(Bitmap bitmap) {
		App app = App.getInstance();
		// When the application instance is null, system resources are used, so density and
		// configuration follow the system rather than the app.
		Resources res = app != null ? app.getResources() : Resources.getSystem();
		return new BitmapDrawable(res, bitmap);
	}
}
