/*
 * Drives the message board screen, WordsActivity, against ApiStub with Robolectric. One test signs
 * reader01 in, checks the first load, has zhouyuan post a reply through CommentReplyRequest, then
 * drags the list down and checks that the reload lists that reply too. The other test opens the
 * board signed out and waits for the refusal toast.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.http.request.CommentReplyRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message board: the replies to the signed-in user, loaded on opening and on a pull down. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		ApiStub.start();
	}

	/**
	 * Builds the screen from the intent its own launcher starts, with 0 as the launcher's second
	 * argument.
	 */
	private static WordsActivity board() {
		return Robolectric.buildActivity(WordsActivity.class,
				Screens.launched(a -> WordsActivity.LauncherActivity(a, 0))).setup().get();
	}

	@Test
	public void theBoardListsTheRepliesToTheUserAndAPullDownLoadsThemAgain() {
		ApiStub.signIn("reader01", 1, 100);
		WordsActivity w = board();
		ListView list = w.findViewById(R.id.wordsList);
		assertTrue(ApiStub.shows(w.getWindow().getDecorView(), "留言板"));
		ApiStub.await(() -> ApiStub.shows(list, "谢谢喜欢，秤砣明天还会出场～"));
		assertTrue(ApiStub.shows(list, "林晚"));
		// the refresh header, the one reply to reader01 and the load-more footer
		assertEquals(3, list.getCount());

		ApiStub.signIn("zhouyuan", 3, 60); // 周远回复了小读者的评论
		Screens.sendEach(1, (i, x) -> new CommentReplyRequest(x).reply("501", "灰猫后来找到了吗？"));
		// Switching back to reader01 before the drag means the reload asks for reader01's replies,
		// which now include zhouyuan's new one.
		ApiStub.signIn("reader01", 1, 100);
		Screens.drag(list, 0, 20, 300);
		ApiStub.await(() -> ApiStub.shows(list, "灰猫后来找到了吗？") && ApiStub.shows(list, "下拉刷新"));
		// The list is dragged from y 0 through 20 to 300, and the count grows from 3 to 4: the
		// header and footer plus two replies.
		assertEquals(4, list.getCount());
	}

	@Test
	public void signedOutTheServerRefusesTheBoard() {
		ApiStub.signOut();
		ListView list = board().findViewById(R.id.wordsList);
		ApiStub.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Two rows are only the header and the footer, so no reply was listed.
		assertEquals(2, list.getCount());
	}
}
