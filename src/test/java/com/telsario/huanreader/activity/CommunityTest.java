/*
 * Walks from the community tab to hot communities, into a book's community and on to one comment's
 * replies. Each screen is built from the intent that the previous one started, with reader01
 * signed in and ApiStub restarted for each test. Lists load page by page; their adapter counts
 * include the refresh header and the load-more footer, and Screens.canLoadMore tells whether the
 * footer offers more. Empty text and signed-out sends are refused on both the community screen and
 * the reply screen.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.http.request.CommentReplyRequest;
import com.telsario.huanreader.http.request.CommentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hot communities, a book's community, a comment and its replies (reader01 signed in). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private static final String CAT = "秤砣太可爱了，想去青石巷找它。";

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		ApiStub.start();
		// A balance of 0 is enough, since nothing in these tests is paid for.
		ApiStub.signIn("reader01", 1, 0);
	}

	@After
	public void signOut() {
		// Signing out after each test leaves no user signed in for whatever runs next.
		ApiStub.signOut();
	}

	private static CommunityCenterActivity community(String novelId) {
		// The intent is taken from the screen's own launcher, so its extras are the ones a real
		// caller sends; "2" is passed through as it stands.
		Intent i = Screens.launched(a -> CommunityCenterActivity.luanchActivity(a, "2", novelId));
		return Robolectric.buildActivity(CommunityCenterActivity.class, i).setup().get();
	}

	private static void send(android.app.Activity a, int edit, int button, String text) {
		((EditText) a.findViewById(edit)).setText(text);
		a.findViewById(button).performClick();
	}

	@Test
	public void hotCommunitiesFromTheCommunityTabComePageByPageAndOpenTheBooksCommunity() {
		// 3 + 18 hot comments: a first page of 20 and a second of 1
		Screens.sendEach(18, (i, x) -> new CommentRequest(x).comments("1003", "雨夜真好" + i));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rbCommunity).performClick();
		// Idling the main looper lets the tab switch settle before rlHot is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.rlHot).performClick();
		HotCommunityActivity hot = Robolectric.buildActivity(HotCommunityActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = hot.findViewById(R.id.xlist);
		// the refresh header, 20 rows and the load-more footer
		ApiStub.await(() -> list.getAdapter().getCount() == 22 && Screens.canLoadMore(list));

		// The footer loads page two, which holds only the 21st comment: 23 entries in all, and the
		// footer stops offering more.
		Screens.footer(list).performClick();
		ApiStub.await(() -> list.getAdapter().getCount() == 23);
		assertFalse(Screens.canLoadMore(list));
		// a pull down gives the first page again
		Screens.drag(list, 0, 20, 300);
		ApiStub.await(() -> list.getAdapter().getCount() == 22);

		// Row 1, the first row below the header, holds book 1001's seed comment, and tapping it
		// opens 1001's community.
		assertTrue(ApiStub.shows(Screens.row(list, 1), CAT));
		list.performItemClick(Screens.row(list, 1), 1, 1);
		Intent next = shadowOf(hot).getNextStartedActivity();
		assertEquals(CommunityCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("novelId"));
	}

	@Test
	public void aFailedFirstPageOfHotCommunitiesTakesTheLoadingAway() {
		// With the server down, the first page fails; the "请求失败" toast must appear and the loading
		// dialog must not stay up.
		ApiStub.start().down(true);
		Robolectric.buildActivity(HotCommunityActivity.class).setup();
		ApiStub.await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aBooksCommunityListsItsCommentsAddsOneSentAndOpensIt() {
		CommunityCenterActivity c = community("1001");
		ListView list = c.findViewById(R.id.lvComment);
		ApiStub.await(() -> ApiStub.shows(list, CAT));

		send(c, R.id.editComment, R.id.tvSendComment, "灰猫后来怎么样了？");
		// The sent comment lands in row 1 at the top, and the edit box is cleared.
		ApiStub.await(() -> ApiStub.shows(Screens.row(list, 1), "灰猫后来怎么样了？"));
		assertEquals("", ((EditText) c.findViewById(R.id.editComment)).getText().toString());

		list.performItemClick(Screens.row(list, 1), 1, 1);
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("灰猫后来怎么样了？", ((Comment) next.getSerializableExtra("comment")).message);
	}

	@Test
	public void theAuthorsCommentIsMarkedInTheCommunity() {
		ApiStub.signIn("linwan", 2, 500);
		CommunityCenterActivity c = community("1001");
		ListView list = c.findViewById(R.id.lvComment);
		ApiStub.await(() -> ApiStub.shows(list, CAT)); // 页面的评论先到
		send(c, R.id.editComment, R.id.tvSendComment, "秤砣明天还来");
		ApiStub.await(() -> ApiStub.shows(list, "林晚 作者"));
		// The author's marked row and the seed comment's writer appear in the same list.
		assertTrue(ApiStub.shows(list, "小读者"));
	}

	@Test
	public void aCommentShowsItsRepliesPageByPageAndAddsOneSent() {
		// 2 + 18 replies: one page of 20
		Screens.sendEach(18, (i, x) -> new CommentReplyRequest(x).reply("501", "同感" + i));
		CommunityCenterActivity c = community("1001");
		ListView comments = c.findViewById(R.id.lvComment);
		ApiStub.await(() -> ApiStub.shows(comments, CAT));
		comments.performItemClick(Screens.row(comments, 1), 1, 1);
		CommentDetailActivity d = Robolectric.buildActivity(CommentDetailActivity.class,
				shadowOf(c).getNextStartedActivity()).setup().get();
		View screen = d.getWindow().getDecorView();
		ListView replies = d.findViewById(R.id.lvReply);
		ApiStub.await(() -> ApiStub.shows(screen, "林晚：谢谢喜欢，秤砣明天还会出场～"));
		assertTrue(ApiStub.shows(screen, CAT));
		// 2 seeded replies plus 18 sent make exactly 20, one full page, so at first no more can be
		// loaded.
		assertFalse(Screens.canLoadMore(replies));

		send(d, R.id.editReply, R.id.tvSendReply, "我也想养一只");
		// A 21st reply spills onto a second page, so the footer now offers more; loading it puts
		// the new reply at position 21, after the header and the first 20, shown as name, colon
		// and text.
		ApiStub.await(() -> Screens.canLoadMore(replies));
		Screens.footer(replies).performClick();
		ApiStub.await(() -> "小读者：我也想养一只".equals(replies.getItemAtPosition(21)));
		assertFalse(Screens.canLoadMore(replies));
	}

	@Test
	public void anEmptyCommentIsRefusedAsTheDetailPageRefusesIt() {
		CommunityCenterActivity c = community("1001");

		send(c, R.id.editComment, R.id.tvSendComment, "");

		assertEquals("请输入评论信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentingSignedOutSendsToSignIn() {
		ApiStub.signOut();
		CommunityCenterActivity c = community("1001");

		send(c, R.id.editComment, R.id.tvSendComment, "灰猫后来怎么样了？");

		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyReplyIsRefusedAndReplyingSignedOutSendsToSignIn() {
		// Only the comment id is set, and that is all the reply screen needs in order to start.
		Comment comment = new Comment();
		comment.id = "501";
		Intent i = Screens.launched(a -> CommentDetailActivity.launchActivity(a, comment));
		CommentDetailActivity d = Robolectric.buildActivity(CommentDetailActivity.class, i).setup().get();

		send(d, R.id.editReply, R.id.tvSendReply, "");
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());

		// Signing out after the screen is built shows that the sign-in check runs on each send,
		// not only at start.
		ApiStub.signOut();
		send(d, R.id.editReply, R.id.tvSendReply, "我也想养一只");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
