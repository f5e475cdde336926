/*
 * Checks what Robolectric's Android environment keeps on the device. UserDao holds the signed-in
 * user, BookShelfDao holds shelf entries and reading records keyed by user id and book id, and
 * LoadingCoverTool downloads and returns the splash cover. Each test writes through a singleton
 * obtained with the application context and reads back through the same singleton. The API stub is
 * started once for the class. The cover test then polls, because its download finishes later.
 */
package com.telsario.huanreader.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.utils.LoadingCoverTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the device keeps: the signed-in user, the shelf, the reading records, the splash cover. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	/**
	 * Builds a shelf entry in which only the user id, book id and chapter code vary. Tests tell
	 * entries apart by the two ids and read back the chapter code as the value that changed.
	 */
	private static BookInfo book(String userId, String bid, String chapterCode) {
		BookInfo b = new BookInfo();
		b.userId = userId;
		b.id = bid;
		b.title = "青石巷的猫";
		b.chapterCode = chapterCode;
		return b;
	}

	@Test
	public void theUserSavedLastIsTheOneKept() {
		UserInfo first = new UserInfo();
		first.id = 1;
		first.username = "reader01";
		first.pwd = "123456";
		UserDao.getInstance(context).insertOrUpdateUser(first);
		UserInfo third = new UserInfo();
		third.id = 100000;
		third.username = "QZone_openid";
		third.platform = "qq";
		third.token = "QZone_token";
		third.lastLoginType = "1";
		// The two users have different ids, and getUser is expected to return the second one, so
		// the stored user is the last one saved. The test expects lastLoginType "1" to give
		// lastIsThirdLogin true.
		UserDao.getInstance(context).insertOrUpdateUser(third);

		UserInfo kept = UserDao.getInstance(context).getUser();
		assertEquals(100000, kept.id);
		assertEquals("QZone_token", kept.token);
		// a third-party sign-in is signed in again with its platform and token at the next start
		assertTrue(kept.lastIsThirdLogin);
	}

	@Test
	public void theShelfIsEachUsersOwnAndABookIsUpdatedInPlace() {
		BookShelfDao dao = BookShelfDao.getInstance(context);
		dao.insertOrUpdateBook(book("1", "1001", "1"));
		// The same user and book id are saved again, so the entry is updated in place and chapter
		// "3" replaces "1". A different user id or book id finds nothing.
		dao.insertOrUpdateBook(book("1", "1001", "3"));

		assertEquals("3", dao.getBookByBid("1", "1001").chapterCode);
		assertNull(dao.getBookByBid("2", "1001"));
		assertNull(dao.getBookByBid("1", "1002"));
	}

	@Test
	public void deletingFromTheShelfKeepsTheReadingRecord() {
		BookShelfDao dao = BookShelfDao.getInstance(context);
		dao.insertOrUpdateBook(book("1", "1001", "2"));
		dao.insertOrUpdateBook(book("2", "1001", "2"));
		dao.insertOrUpdateBookRecord(book("1", "1001", "2"));

		// delete takes the book id first and the user id second, the reverse of getBookByBid. Only
		// user 1's shelf entry goes; user 2's entry and user 1's separate reading record both
		// stay.
		dao.delete("1001", "1");

		assertNull(dao.getBookByBid("1", "1001"));
		assertNotNull(dao.getBookByBid("2", "1001"));
		assertEquals("2", dao.getBookRecordByBid("1", "1001").chapterCode);
	}

	@Test
	public void theSplashCoverDownloadedIsTheOneShownNext() {
		assertNull(LoadingCoverTool.getInstance().getLoadingCover(context));

		LoadingCoverTool.getInstance().downLoadLoading(context, "http://img.reader.example/cover/loading.png");

		// The download completes after downLoadLoading returns, so the test polls until
		// getLoadingCover stops returning null.
		ApiStub.await(() -> LoadingCoverTool.getInstance().getLoadingCover(context) != null);
	}
}
