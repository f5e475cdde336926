/*
 * Defines and opens the app's SQLite database with three tables: a single-row user table and two
 * book tables built from one shared column list. getInstance hands out one helper per application
 * context, and the DAOs reach the database through it.
 */
package com.telsario.huanreader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：当前登录用户、书架、阅读记录
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "huanreader.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate
	 * runs only when the database file does not exist yet.
	 */
	private static final int DB_VERSION = 1;

	/** 当前登录用户，只存一行 **/
	public static final String TABLE_USER = "user";
	/** 书架 **/
	public static final String TABLE_BOOKSHELF = "bookshelf";
	/** 阅读记录 **/
	public static final String TABLE_BOOK_RECORD = "book_record";

	private static final String CREATE_USER = "CREATE TABLE " + TABLE_USER + " ("
			+ "id INTEGER PRIMARY KEY, "
			+ "username TEXT, "
			+ "pwd TEXT, "
			+ "fee INTEGER, "
			+ "platform TEXT, "
			+ "open_id TEXT, "
			+ "token TEXT, "
			+ "last_login_type TEXT)";

	/** 书架和阅读记录同一结构，按(用户id, 书籍id)唯一 **/
	private static final String BOOK_COLUMNS = " ("
			+ "user_id TEXT NOT NULL, "
			+ "book_id TEXT NOT NULL, "
			+ "user_name TEXT, "
			+ "title TEXT, "
			+ "author TEXT, "
			+ "authorid TEXT, "
			+ "large_cover TEXT, "
			+ "tags TEXT, "
			+ "shortdesc TEXT, "
			+ "longdesc TEXT, "
			+ "hits TEXT, "
			+ "fav_count TEXT, "
			+ "comment_count TEXT, "
			+ "lastchapterupdatetime TEXT, "
			+ "shortwordsize TEXT, "
			+ "updatestatus TEXT, "
			+ "cp_name TEXT, "
			+ "feetype TEXT, "
			+ "fee INTEGER, "
			+ "unit TEXT, "
			+ "chapter_wordsize_price TEXT, "
			+ "bookmark_status TEXT, "
			+ "rewardfee TEXT, "
			+ "lastchaptercode TEXT, "
			+ "chapter_count TEXT, "
			+ "chaptertotal TEXT, "
			+ "chapter_code TEXT, "
			+ "site TEXT, "
			+ "reading TEXT, "
			+ "chapter_title TEXT, "
			+ "readtime TEXT, "
			+ "PRIMARY KEY (user_id, book_id))";

	/**
	 * Shared helper, read and replaced only inside the synchronized getInstance.
	 */
	private static DBHelper instance;
	private final Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** 按Application共用一个实例（Application换了就重建） **/
	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Only the application context is stored, so the static instance never holds an activity;
		// a different application context object causes a new helper.
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER);
		// Both book tables get the same columns and composite key, which lets BookShelfDao use one
		// save and one find for either table.
		db.execSQL("CREATE TABLE " + TABLE_BOOKSHELF + BOOK_COLUMNS);
		db.execSQL("CREATE TABLE " + TABLE_BOOK_RECORD + BOOK_COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
