/*
 * Collects app-wide constants, namely response keys, result codes, page size, verification-code
 * types, a cache path and a download address, along with mutable static launch state. It also
 * reads and writes the reader's display settings as a TNovelFontData in the "novelFontData"
 * preferences file. getReadRecord and saveReadRecord use the same key set, so a saved object reads
 * back unchanged, and any key added to one must be added to the other.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.ArrayMap;

import com.telsario.huanreader.widget.read.TNovelFontData;

public class CommonUtils {
	
	/**
	 * These non-final statics are shared across the whole process and return to their initial
	 * values when the process restarts.
	 */
	public static String CLIENTID = null;
	public static final String RET_CODE = "ret_code";
	public static final String RET_RESULT = "ret_result";
	public static final String RET_MESSAGE = "ret_message";
	public static final int RIGHT_CODE = 1;
	public static final int ERROR_CODE = 0;
	public static final int PAGE_SIZE = 20;
	public static final String READ_CHAPTER = "chapter";
	public static final String BOOK_DETAIL = "book_detail";
	public static final String MLAUNCH_KEY_TYPE = "mlaunch_key_type";
	public static int MLAUNCHTYPE = 0;
	public static String MLAUNCHCODE = "";
	public static String MLAUNCHCODEID = "";

	/************************ vcode type start ************************************/
	public static final String REGISTER = "register";
	public static final String FORGETPASSWORD = "forgetpassword";
	public static final String BINDPHONE = "changephone";
	public static final String AREGISTER = "aregister";
	/************************ vcode type other ************************************/
	public static final ArrayMap<String, String> VCODE_TYPES = new ArrayMap<String, String>();
	static {
		VCODE_TYPES.put(REGISTER, "register");
		VCODE_TYPES.put(FORGETPASSWORD, "forgetpassword");
		VCODE_TYPES.put(BINDPHONE, "changephone");
		VCODE_TYPES.put(AREGISTER, "aregister");
	}
	
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static final String NOVEL_CACHEPATH = Environment.getExternalStorageDirectory() + "/HuanReader/NovelReadCache/";
	
	public static final String APP_DOWNLOAD_URL = "http://apps.example/download";
	
	/**
	 * 获取阅读设置配置
	 */
	public static TNovelFontData getReadRecord(Context cxt) {
		TNovelFontData bookMarkData = new TNovelFontData();
		SharedPreferences preferences = cxt.getSharedPreferences("novelFontData", Context.MODE_PRIVATE);
		bookMarkData.setFontSize(preferences.getInt("fontSize", 18));
		bookMarkData.setFontDefault(preferences.getBoolean("isDefaultSize", true));
		bookMarkData.setNovelReadBgType(preferences.getInt("novelReadBgType", 3));
		bookMarkData.setOldNovelReadBgType(preferences.getInt("oldNovelReadBgType", 3));
		bookMarkData.setBookid(preferences.getString("bookid", ""));
		bookMarkData.setStatus(preferences.getInt("status", 0));
		bookMarkData.setAutoCharge(preferences.getInt("isautoCharge", 0));
		bookMarkData.setBrightness(preferences.getFloat("lightness", 10));
		bookMarkData.setSystem(preferences.getBoolean("issystem", true));
		bookMarkData.setvSpace(preferences.getInt("vSpace", 10));//默认间距
		bookMarkData.setPush(preferences.getInt("push", 0));
		return bookMarkData;
	}
	
	public static void saveReadRecord(Context cxt, TNovelFontData data) {
		SharedPreferences preferences = cxt.getSharedPreferences("novelFontData", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("fontSize", data.getFontSize());
		editor.putBoolean("isDefaultSize", data.isFontDefault());
		editor.putInt("novelReadBgType", data.getNovelReadBgType());
		editor.putInt("oldNovelReadBgType", data.getOldNovelReadBgType());
		editor.putString("bookid", data.getBookid());
		editor.putInt("status", data.getStatus());
		// Auto charge is an int, stored under "isautoCharge".
		editor.putInt("isautoCharge", data.isAutoCharge());
		editor.putFloat("lightness", data.getBrightness());
		editor.putBoolean("issystem", data.isSystem());
		editor.putInt("vSpace", data.getvSpace());
		editor.putInt("push", data.getPush());
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
}
