/*
 * Saves and loads BookInfo rows in two tables of the same shape, the bookshelf and the reading
 * record, each keyed by user id and book id. The public methods only pick the table and hand off
 * to save or find. save maps every field to a column and replaces any existing row with the same
 * key. find reads the first matching row back into a new BookInfo. Each instance is a thin wrapper
 * over the shared DBHelper, so separate instances all see the same database.
 */
package com.telsario.huanreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.huanreader.bean.BookInfo;

/**
 * 书架和阅读记录的本地保存，按(用户id, 书籍id)存取
 */
public class BookShelfDao {

	/**
	 * Selection shared by lookups and deletes; its argument array must list the user id first,
	 * then the book id.
	 */
	private static final String WHERE = "user_id=? AND book_id=?";

	private final DBHelper helper;

	private BookShelfDao(DBHelper helper) {
		this.helper = helper;
	}

	/**
	 * Builds a new DAO on every call; the only state is the DBHelper that its own getInstance
	 * reuses.
	 */
	public static BookShelfDao getInstance(Context context) {
		return new BookShelfDao(DBHelper.getInstance(context));
	}

	/** 加入/更新书架 **/
	public void insertOrUpdateBook(BookInfo book) {
		save(DBHelper.TABLE_BOOKSHELF, book);
	}

	/** 书架中的书，没有返回null **/
	public BookInfo getBookByBid(String userId, String bid) {
		return find(DBHelper.TABLE_BOOKSHELF, userId, bid);
	}

	/** 移出书架（注意参数顺序：书籍id在前） **/
	public void delete(String bid, String userId) {
		// The arguments are put back into WHERE order here, so the array is user id, then book id.
		helper.getWritableDatabase().delete(DBHelper.TABLE_BOOKSHELF, WHERE, new String[] { userId, bid });
	}

	/** 保存阅读记录；没有章节的（加入书架时还没读）不存，阅读器便取服务器的记录 **/
	public void insertOrUpdateBookRecord(BookInfo book) {
		// A null chapterCode skips the write without notice, so any earlier record for that book
		// stays as it was.
		if (book.chapterCode == null) {
			return;
		}
		save(DBHelper.TABLE_BOOK_RECORD, book);
	}

	/** 阅读记录，没有返回null **/
	public BookInfo getBookRecordByBid(String userId, String bid) {
		return find(DBHelper.TABLE_BOOK_RECORD, userId, bid);
	}

	/**
	 * Column names here must match the ones read in find and declared in DBHelper; a column the
	 * table lacks keeps the row from being written.
	 */
	private void save(String table, BookInfo b) {
		ContentValues v = new ContentValues();
		v.put("user_id", b.userId);
		v.put("book_id", b.id);
		v.put("user_name", b.userName);
		v.put("title", b.title);
		v.put("author", b.author);
		v.put("authorid", b.authorid);
		v.put("large_cover", b.large_cover);
		v.put("tags", b.tags);
		v.put("shortdesc", b.shortdesc);
		v.put("longdesc", b.longdesc);
		v.put("hits", b.hits);
		v.put("fav_count", b.fav_count);
		v.put("comment_count", b.comment_count);
		v.put("lastchapterupdatetime", b.lastchapterupdatetime);
		v.put("shortwordsize", b.shortwordsize);
		v.put("updatestatus", b.updatestatus);
		v.put("cp_name", b.cp_name);
		v.put("feetype", b.feetype);
		v.put("fee", b.fee);
		v.put("unit", b.unit);
		v.put("chapter_wordsize_price", b.chapter_wordsize_price);
		v.put("bookmark_status", b.bookmark_status);
		v.put("rewardfee", b.rewardfee);
		v.put("lastchaptercode", b.lastchaptercode);
		v.put("chapter_count", b.chapter_count);
		v.put("chaptertotal", b.chaptertotal);
		v.put("chapter_code", b.chapterCode);
		v.put("site", b.site);
		v.put("reading", b.reading);
		v.put("chapter_title", b.chapterTitle);
		v.put("readtime", b.readtime);
		// 同一用户同一本书已有则整行替换
		helper.getWritableDatabase().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private BookInfo find(String table, String userId, String bid) {
		// A null column list selects every column, so find can read each one by name.
		Cursor c = helper.getReadableDatabase().query(table, null, WHERE, new String[] { userId, bid }, null, null, null);
		try {
			// When no row matches this user and book the result is null, and the finally block
			// still closes the cursor.
			if (!c.moveToFirst()) {
				return null;
			}
			BookInfo b = new BookInfo();
			b.userId = str(c, "user_id");
			b.id = str(c, "book_id");
			b.userName = str(c, "user_name");
			b.title = str(c, "title");
			b.author = str(c, "author");
			b.authorid = str(c, "authorid");
			b.large_cover = str(c, "large_cover");
			b.tags = str(c, "tags");
			b.shortdesc = str(c, "shortdesc");
			b.longdesc = str(c, "longdesc");
			b.hits = str(c, "hits");
			b.fav_count = str(c, "fav_count");
			b.comment_count = str(c, "comment_count");
			b.lastchapterupdatetime = str(c, "lastchapterupdatetime");
			b.shortwordsize = str(c, "shortwordsize");
			b.updatestatus = str(c, "updatestatus");
			b.cp_name = str(c, "cp_name");
			b.feetype = str(c, "feetype");
			// fee is the only integer column, and getInt turns a stored null into 0.
			b.fee = c.getInt(c.getColumnIndex("fee"));
			b.unit = str(c, "unit");
			b.chapter_wordsize_price = str(c, "chapter_wordsize_price");
			b.bookmark_status = str(c, "bookmark_status");
			b.rewardfee = str(c, "rewardfee");
			b.lastchaptercode = str(c, "lastchaptercode");
			b.chapter_count = str(c, "chapter_count");
			b.chaptertotal = str(c, "chaptertotal");
			b.chapterCode = str(c, "chapter_code");
			b.site = str(c, "site");
			b.reading = str(c, "reading");
			b.chapterTitle = str(c, "chapter_title");
			b.readtime = str(c, "readtime");
			return b;
		} finally {
			c.close();
		}
	}

	/**
	 * getColumnIndex returns -1 for an unknown name, so a column renamed in the schema but not
	 * here makes getString fail.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
}
