/*
 * Checks what the detail page shows for book 1001 and where each control leads. Reader intents
 * carry the book id, a chapter code and a tag; assertReader checks them, and readerShows follows
 * one into a real reader screen to see which chapter it lands on. The reading position comes first
 * from the local BookShelfDao record and otherwise from the server's record, which readElsewhere
 * plants. The shelf tests follow an add or a removal to the server, the local database and the
 * home tab, and the last two tests cover a signed-out user.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.http.request.ChapterDetailNewRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The detail page: what it shows, where it opens the reader, the shelf, signing in first. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真实字体测量，简介才有行数
public class BookDetailTest extends BookDetailCase {

	/**
	 * Every reader intent here is for book 1001. Tag "chapter" comes with the code of the chapter
	 * tapped; "book_detail" comes with "0", and the reader then finds the resume point itself, as
	 * the read-to tests show.
	 */
	private static void assertReader(Intent i, String chapter, String tag) {
		assertEquals(NovelReadOnlineActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("Novelid"));
		assertEquals(chapter, i.getStringExtra("currentChapterCode"));
		assertEquals(tag, i.getStringExtra("tag"));
	}

	/** The reader opened by the intent, once it shows that chapter. */
	private static void readerShows(Intent i, String chapterName) {
		Activity r = Robolectric.buildActivity(NovelReadOnlineActivity.class, i).setup().get();
		ApiStub.await(() -> ApiStub.shows(r.findViewById(R.id.tvChapterName), chapterName));
	}

	/** reader01 reads the chapter on another phone: the server keeps where. */
	private static void readElsewhere(String bid, String code) {
		// A one-element array lets the anonymous listener set a flag that the await lambda can
		// read, because captured locals must be effectively final.
		boolean[] done = {false};
		// A "read" request for reader01 makes the server record this chapter as the place where
		// reading stopped, as another phone would.
		new ChapterDetailNewRequest().get("read", 0, null, code, "reader01", bid, new ChapterDetailNewRequest.ChapterDetailListener() {
			@Override
			public void success(int c, ChapterDetailData d, UserInfo u) {
				done[0] = true;
			}

			@Override
			public void fail(int c, String msg) {
			}
		});
		ApiStub.await(() -> done[0]);
	}

	@Test
	public void theDetailShowsTheBookAndOpensTheReader() {
		BookDetailActivity a = open("1001");
		assertEquals("青石巷的猫", text(a, R.id.tvBookName));
		assertEquals("林晚/324字/连载", text(a, R.id.tvAuthor));
		assertEquals("5米粒/章", text(a, R.id.tvFeetype));
		assertEquals("本书已获打赏 50 米粒", text(a, R.id.tvE));
		ImageView cover = a.findViewById(R.id.ivCover); // 服务器的封面是12×16的图，不是默认图
		// The wait is on the bitmap's 12-pixel width, which tells the server's cover apart from
		// the default image.
		ApiStub.await(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 12);
		ApiStub.await(() -> text(a, R.id.tvChapterName2).equals("第三章 夹在书里的信"));
		assertEquals("第四章 三点钟", text(a, R.id.tvChapterName1));
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvNos), "30米粒"));

		// 简介四行：先收成三行，点开全部，再收起
		TextView desc = a.findViewById(R.id.tvDesc);
		// The four-line description starts capped at three lines; the toggle raises the cap to
		// four and relabels itself "隐藏", and a second tap restores the cap.
		assertEquals(3, desc.getMaxLines());
		a.findViewById(R.id.tvShowDesc).performClick();
		assertEquals(4, desc.getMaxLines());
		assertEquals("隐藏", text(a, R.id.tvShowDesc));
		a.findViewById(R.id.tvShowDesc).performClick();
		assertEquals(3, desc.getMaxLines());

		a.findViewById(R.id.rbComment).performClick();
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvComment), "秤砣太可爱了，想去青石巷找它。"));
		assertEquals(View.GONE, a.findViewById(R.id.llDetail).getVisibility());
		a.findViewById(R.id.rbDetail).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.llComment).getVisibility());

		// tvChapterName2 shows the third chapter, whose code is "2", because codes count from 0.
		a.findViewById(R.id.tvChapterName2).performClick();
		assertReader(next(a), "2", "chapter");
		a.findViewById(R.id.ivCover).performClick();
		// The cover and the read button both send code "0" with tag "book_detail" rather than a
		// chapter of their own.
		assertReader(next(a), "0", "book_detail");
		a.findViewById(R.id.btnRead).performClick();
		assertReader(next(a), "0", "book_detail");

		a.findViewById(R.id.btnChapter).performClick();
		Activity list = Robolectric.buildActivity(ChapterListActivity.class, next(a)).setup().get();
		ApiStub.await(() -> ApiStub.shows(list.getWindow().getDecorView(), "第二章 旧书店"));
		((ListView) list.findViewById(R.id.lvChapters)).performItemClick(null, 2, 0); // 首行是刷新头
		// After the header, position 2 is the second chapter, 第二章, so the code is "1".
		assertReader(next(list), "1", "chapter");
	}

	@Test
	public void readToIsTheServersRecordWhenThereIsNoLocalOne() {
		// The server now holds code 1 and there is no local record, so the label shows 第二章, and
		// the reader opened with "0" lands there as well.
		readElsewhere("1001", "1");
		BookDetailActivity a = open("1001");
		ApiStub.await(() -> text(a, R.id.tvReadedBook).equals("第二章 旧书店"));
		a.findViewById(R.id.tvReadedBook).performClick();
		Intent i = next(a);
		assertReader(i, "0", "book_detail");
		readerShows(i, "第二章 旧书店");
	}

	@Test
	public void readToIsTheLocalRecordFirst() {
		readElsewhere("1001", "1");
		// A local record for user "1" (reader01) at code 2 takes precedence over the server's code
		// 1, so both the label and the reader show 第三章.
		BookInfo b = new BookInfo();
		b.userId = "1";
		b.id = "1001";
		b.chapterCode = "2";
		b.site = "0";
		b.chapterTitle = "第三章 夹在书里的信";
		BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateBookRecord(b);
		BookDetailActivity a = open("1001");
		ApiStub.await(() -> text(a, R.id.tvReadedBook).equals("第三章 夹在书里的信"));
		a.findViewById(R.id.tvReadedBook).performClick();
		readerShows(next(a), "第三章 夹在书里的信");
	}

	@Test
	public void addingToTheShelfKeepsWhereTheServerSaysReadingStopped() {
		// With the server at code 1 of book 1003, adding the book to the shelf keeps that
		// position, so the read button opens "下篇".
		readElsewhere("1003", "1");
		BookDetailActivity a = open("1003");
		a.findViewById(R.id.btnAddBook).performClick();
		ApiStub.await(() -> text(a, R.id.btnAddBook).equals("已加入书架"));
		a.findViewById(R.id.btnRead).performClick();
		readerShows(next(a), "下篇");
	}

	@Test
	public void theShelfChangesHereOnTheServerAndInTheBooksTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = home.getWindow().getDecorView();
		// The home tab stays open for the whole test, so each shelf change must reach its count of
		// 88 without reopening the tab.
		ApiStub.await(() -> ApiStub.shows(tab, "星河旅店") && ApiStub.shows(tab, "88 收藏"));
		BookShelfDao shelf = BookShelfDao.getInstance(home);

		BookDetailActivity a = open(home, "1002");
		assertEquals("加入书架", text(a, R.id.btnAddBook));
		a.findViewById(R.id.btnAddBook).performClick();
		ApiStub.await(() -> text(a, R.id.btnAddBook).equals("已加入书架") && ApiStub.shows(tab, "89 收藏"));
		assertEquals("89 收藏", text(a, R.id.tvFav));
		// The local row is keyed by user id "1" and the book id.
		assertNotNull(shelf.getBookByBid("1", "1002"));
		assertEquals("已加入书架", text(open("1002"), R.id.btnAddBook)); // 服务器的书签

		// Tapping the favourites count undoes the shelving: the label, the tab count back at 88,
		// the local row gone and a freshly opened page all agree.
		a.findViewById(R.id.tvFav).performClick();
		ApiStub.await(() -> text(a, R.id.btnAddBook).equals("加入书架") && ApiStub.shows(tab, "88 收藏"));
		assertNull(shelf.getBookByBid("1", "1002"));
		assertEquals("加入书架", text(open("1002"), R.id.btnAddBook));
	}

	@Test
	public void aUserSignedInFromTheDetailShelvesTheBookUnderTheirName() {
		ApiStub.signOut();
		// Opened straight from an intent with nobody signed in, so the first add tap goes to
		// sign-in instead of the shelf.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1002");
		ActivityController<BookDetailActivity> page = Robolectric.buildActivity(BookDetailActivity.class, i).setup();
		BookDetailActivity a = page.get();
		ApiStub.await(() -> a.findViewById(R.id.btnRead).isEnabled());
		a.findViewById(R.id.btnAddBook).performClick();
		// Pausing stands for the page being covered by the sign-in screen, so that resume below
		// runs its onResume fetch again.
		page.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(a)).setup().get();
		login.findViewById(R.id.tvQQ).performClick();
		ApiStub.await(login::isFinishing);
		// resume waits for the refetched book, so the second add tap is not overwritten by that
		// older answer.
		resume(page);
		a.findViewById(R.id.btnAddBook).performClick();
		ApiStub.await(() -> text(a, R.id.btnAddBook).equals("已加入书架"));

		// A second pause and resume reloads the book again, and the label must survive the reload.
		page.pause();
		resume(page);
		assertEquals("已加入书架", text(a, R.id.btnAddBook));
		String id = String.valueOf(ChatReaderApplication.userInfo.id);
		assertNotNull(BookShelfDao.getInstance(a).getBookByBid(id, "1002"));
		// The row is stored under the new user's id and not under "0".
		assertNull(BookShelfDao.getInstance(a).getBookByBid("0", "1002"));
		assertEquals("已加入书架", text(open("1002"), R.id.btnAddBook));
	}

	@Test
	public void shelfCommentBuyingAndRewardsNeedASignedInUser() {
		ApiStub.signOut();
		BookDetailActivity a = open("1002");
		ApiStub.await(() -> a.findViewById(R.drawable.icon_rice_balls) != null); // 打赏道具到了
		a.findViewById(R.id.ivReward).performClick();
		for (int id : new int[] {R.id.btnAddBook, R.id.tvFav, R.id.tvOrderAll, R.id.tvSendComment, R.id.tvReward,
				R.drawable.icon_rice_balls}) {
			// Resetting toasts for each control keeps an earlier "请先登录" from passing for this one,
			// and nextScreen consumes each started intent, so every control must start
			// LoginActivity itself.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals("LoginActivity", nextScreen(a));
		}
		assertEquals("加入书架", text(a, R.id.btnAddBook));
	}
}
