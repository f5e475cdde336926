package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.AuthorInfo;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.http.request.BookmarkAddRequest;
import com.telsario.huanreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.stub.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An author's or user's page and their shelf, seen by reader01. */
@RunWith(RobolectricTestRunner.class)
public class AuthorTest {
	private static ApiServer server;

	@BeforeClass
	public static void startApi() {
		server = ApiStub.start();
	}

	@Before
	public void freshData() {
		server = ApiStub.start();
		// With fee 0; the follow and shelf requests go out as user 1.
		ApiStub.signIn("reader01", 1, 0);
	}

	@After
	public void signOut() {
		ApiStub.signOut();
	}

	private static WriterDetailActivity writer(String userId) {
		// The intent WriterDetailActivity.LauncherActivity makes for this user id, taken through
		// Screens.launched, so the activity is built with the launcher's extras.
		Intent i = Screens.launched(a -> WriterDetailActivity.LauncherActivity(a, userId));
		return Robolectric.buildActivity(WriterDetailActivity.class, i).setup().get();
	}

	private static void showLast(GridView grid, int position) {
		grid.setSelection(position);
		// The idle lets the grid lay out around the selected item before a drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAuthorsPageShowsTheServersInfoFollowsUnfollowsAndOpensAWork() {
		WriterDetailActivity w = writer("3");
		View screen = w.getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(screen, "星星和剑都写"));
		TextView follow = w.findViewById(R.id.tvAttention);
		// In the seed, reader01 does not follow author 3.
		assertEquals("关注", follow.getText().toString());

		follow.performClick();
		// Each click waits for the server's answer to flip the label; the toast then tells the
		// result.
		ApiStub.await(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		ApiStub.await(() -> "关注".equals(follow.getText().toString()));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

		ListView works = w.findViewById(R.id.lvProducts);
		ApiStub.await(() -> ApiStub.shows(works, "竹林剑影"));
		// The first works row is clicked as an item, and its book id goes on as bid.
		works.performItemClick(works.getChildAt(0), 0, 0);
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("bid"));
	}

	@Test
	public void theShelfFromTheAuthorsPagePullsUpToItsNextPageAndDownToTheFirst() {
		// 周远 shelves ten new books beside 雨夜茶馆: pages of 10 and 1
		ApiStub.signIn("zhouyuan", 3, 0);
		for (int k = 0; k < 10; k++) {
			// Each book is added as author 3's and shelved by zhouyuan through the app's request.
			// The await keeps the adds in order, each stored before the next.
			int id = server.addBook("新书" + k, 3);
			boolean[] done = new boolean[1];
			new BookmarkAddRequest().addBookmark(id, 0, 0, 0, new BookmarkAddRequest.BookmarkAddListener() {
				public void success(int code, String msg) {
					done[0] = true;
				}

				public void fail(int code, String msg) {
				}
			});
			ApiStub.await(() -> done[0]);
		}
		// Back to reader01, who views zhouyuan's page.
		ApiStub.signIn("reader01", 1, 0);
		WriterDetailActivity w = writer("3");
		ApiStub.await(() -> ApiStub.shows(w.getWindow().getDecorView(), "星星和剑都写"));
		w.findViewById(R.id.tvShelf).performClick();
		WriterBookShellActivity s = Robolectric.buildActivity(WriterBookShellActivity.class,
				shadowOf(w).getNextStartedActivity()).setup().get();
		assertTrue(ApiStub.shows(s.getWindow().getDecorView(), "周远的收藏"));
		PullToRefreshGridView pull = s.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		// The first page holds 10 of the 11 shelved books.
		ApiStub.await(() -> grid.getCount() == 10);

		showLast(grid, 9);
		server.down(true); // 第二页没取到，再上拉还取它
		// An upward drag at the last row asks for the next page. With the server down it fails,
		// and the loading dialog closes.
		Screens.drag(pull, 400, 380, 100);
		ApiStub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.down(false);
		Screens.drag(pull, 400, 380, 100);
		// The second attempt brings the one remaining book, at position 10.
		ApiStub.await(() -> grid.getCount() == 11);
		assertEquals("雨夜茶馆", ((BookInfo) grid.getItemAtPosition(10)).title);
		showLast(grid, 0);
		// A downward drag at the top reloads only the first page, so the count goes back from 11
		// to 10.
		Screens.drag(pull, 100, 120, 400);
		ApiStub.await(() -> grid.getCount() == 10);
	}

	@Test
	public void aShelfOfTheLastPageDoesNotPullUpAndOneWithoutANicknameIsTAs() {
		AuthorInfo me = new AuthorInfo();
		// With an empty nickname, the title uses TA instead of a name.
		me.nickname = "";
		me.username = "reader01";
		Intent i = Screens.launched(a -> WriterBookShellActivity.LauncherActivity(a, me));
		WriterBookShellActivity s = Robolectric.buildActivity(WriterBookShellActivity.class, i).setup().get();
		PullToRefreshGridView pull = s.findViewById(R.id.pull_refresh_grid);
		ApiStub.await(() -> ApiStub.shows(pull, "青石巷的猫"));
		assertTrue(ApiStub.shows(s.getWindow().getDecorView(), "TA的收藏"));

		// reader01's shelf fits on one page, so pulling up loads nothing and the footer keeps its
		// idle text.
		Screens.drag(pull, 400, 380, 100);

		assertTrue(ApiStub.shows(pull, "上拉加载."));
	}

	@Test
	public void followingSignedOutSendsToSignIn() {
		// This undoes freshData's sign-in, so the page is opened with no user.
		ApiStub.signOut();
		WriterDetailActivity w = writer("3");
		ApiStub.await(() -> ApiStub.shows(w.getWindow().getDecorView(), "星星和剑都写"));

		w.findViewById(R.id.tvAttention).performClick();

		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownUserShowsTheServersMessageAndNoShelf() {
		// User 99 is not in the seed data, so the server's message shows as a toast.
		WriterDetailActivity w = writer("99");
		ApiStub.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		w.findViewById(R.id.tvShelf).performClick();

		// With no user loaded, the shelf button starts nothing.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
