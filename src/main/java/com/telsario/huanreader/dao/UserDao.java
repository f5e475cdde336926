/*
 * Stores the logged-in user as the only row of the user table and reads it back.
 * insertOrUpdateUser clears the table and inserts inside one transaction. getUser maps the first
 * row into a UserInfo and derives lastIsThirdLogin from the stored login type.
 */
package com.telsario.huanreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.huanreader.bean.UserInfo;

/**
 * 当前登录用户的本地保存
 */
public class UserDao {

	private final DBHelper helper;

	private UserDao(DBHelper helper) {
		this.helper = helper;
	}

	public static UserDao getInstance(Context context) {
		return new UserDao(DBHelper.getInstance(context));
	}

	/** 保存登录用户，替换之前保存的 **/
	public void insertOrUpdateUser(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("id", user.id);
		values.put("username", user.username);
		values.put("pwd", user.pwd);
		values.put("fee", user.fee);
		values.put("platform", user.platform);
		values.put("open_id", user.openId);
		values.put("token", user.token);
		values.put("last_login_type", user.lastLoginType);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and the insert commit together; if either throws, endTransaction rolls back
		// and the previously saved user stays.
		db.beginTransaction();
		try {
			db.delete(DBHelper.TABLE_USER, null, null);
			db.insert(DBHelper.TABLE_USER, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 没有时返回null **/
	public UserInfo getUser() {
		// The one-row limit matches the single-row rule kept by insertOrUpdateUser; nickname, icon
		// and phone have no columns, so they always come back null.
		Cursor c = helper.getReadableDatabase().query(DBHelper.TABLE_USER, null, null, null, null, null, null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UserInfo user = new UserInfo();
			user.id = c.getInt(c.getColumnIndex("id"));
			user.username = c.getString(c.getColumnIndex("username"));
			user.pwd = c.getString(c.getColumnIndex("pwd"));
			user.fee = c.getInt(c.getColumnIndex("fee"));
			user.platform = c.getString(c.getColumnIndex("platform"));
			user.openId = c.getString(c.getColumnIndex("open_id"));
			user.token = c.getString(c.getColumnIndex("token"));
			user.lastLoginType = c.getString(c.getColumnIndex("last_login_type"));
			// 登录页只记lastLoginType为"1"，启动页看的是lastIsThirdLogin，由前者得出
			user.lastIsThirdLogin = "1".equals(user.lastLoginType);
			return user;
		} finally {
			c.close();
		}
	}
}
