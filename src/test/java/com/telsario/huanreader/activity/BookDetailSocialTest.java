/*
 * Exercises the detail page's comment tab and share panel with reader01 signed in. Sent comments
 * go to the server and come back into lvComment, whose count badge and five-row cap are checked.
 * Sharing goes through ShareSDK's Platform, whose last target and content are read back. The image
 * share depends on the external storage state set at the start of each test.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.Comment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

/** Comments and sharing on the detail page. */
public class BookDetailSocialTest extends BookDetailCase {
	/**
	 * The only comment book 1001 starts with; once it drops out of the list, older comments are
	 * shown to be pushed out.
	 */
	private static final String SEED_COMMENT = "秤砣太可爱了，想去青石巷找它。";

	private static void send(BookDetailActivity a, String comment) {
		((EditText) a.findViewById(R.id.editComment)).setText(comment);
		a.findViewById(R.id.tvSendComment).performClick();
	}

	@Test
	public void sentCommentsComeBackAndTheFiveNewestAreListed() {
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.rbComment).performClick();
		ListView list = a.findViewById(R.id.lvComment);
		// Waiting for the page's own load first keeps that answer from arriving late and
		// overwriting the comments sent below.
		ApiStub.await(() -> ApiStub.shows(list, SEED_COMMENT)); // 页面的评论先到
		for (int i = 1; i <= 5; i++) {
			String c = "第" + i + "条";
			send(a, c);
			// Each send waits for its comment to come back before the next one, so the five arrive
			// in order.
			ApiStub.await(() -> ApiStub.shows(list, c));
		}
		// The seed comment plus five sent makes six in the badge, while the list keeps only the
		// five newest, so the seed is gone.
		assertEquals("评论(6)", text(a, R.id.rbComment));
		assertEquals("", text(a, R.id.editComment));
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(ApiStub.shows(list, SEED_COMMENT));
	}

	@Test
	public void commentRowsShowWhoWroteThemAndMarkTheAuthor() {
		ApiStub.signIn("linwan", 2, 500); // 本书作者
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.rbComment).performClick();
		ListView list = a.findViewById(R.id.lvComment);
		ApiStub.await(() -> ApiStub.shows(list, "小读者"));
		send(a, "谢谢大家喜欢秤砣");
		// The author's own comment shows the name followed by the "作者" mark.
		ApiStub.await(() -> ApiStub.shows(list, "林晚 作者"));
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.rbComment).performClick();
		send(a, "");
		assertEquals("请输入评论信息！", ShadowToast.getTextOfLatestToast());
		// An empty comment is stopped before it reaches the server, so the badge stays at the
		// seed's single comment.
		assertEquals("评论(1)", text(a, R.id.rbComment));
	}

	@Test
	public void moreCommentsAndACommentOpenTheirScreens() {
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.rbComment).performClick();
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvComment), SEED_COMMENT));
		a.findViewById(R.id.llMore).performClick();
		// The more link passes the book id as "novelId"; a row tap passes the whole Comment as a
		// serializable extra.
		Intent more = next(a);
		assertEquals(CommunityCenterActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("1001", more.getStringExtra("novelId"));
		((ListView) a.findViewById(R.id.lvComment)).performItemClick(null, 0, 0);
		Intent one = next(a);
		assertEquals(CommentDetailActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(SEED_COMMENT, ((Comment) one.getSerializableExtra("comment")).message);
	}

	@Test
	public void theBookIsSharedToQQWeiboAndAsAnImage() {
		// Storage is set to mounted so that the image share can write its PNG.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.ivShare).performClick();
		assertTrue(a.findViewById(R.id.llShare).isShown());
		a.findViewById(R.id.tvShareQQ).performClick();
		assertEquals(QQ.NAME, Platform.lastSharedTo());
		assertEquals("一只猫，一家旧书店，一封没寄出的信。", Platform.lastShared().getText());
		a.findViewById(R.id.tvShareWeibo).performClick();
		assertEquals(SinaWeibo.NAME, Platform.lastSharedTo());
		// Weibo's text carries the share link after the description; QQ's text does not.
		assertEquals("一只猫，一家旧书店，一封没寄出的信。http://share.example/reader", Platform.lastShared().getText());

		a.findViewById(R.id.tvShareImg).performClick();
		// The image is written at chatreader/share/share.png under external storage and shared by
		// path. A non-empty file and no toast show that it was drawn and written.
		File png = new File(Environment.getExternalStorageDirectory(), "chatreader/share/share.png");
		assertEquals(png.getPath(), Platform.lastShared().getImagePath());
		assertTrue(png.length() > 0);
		assertNull(ShadowToast.getTextOfLatestToast()); // 没有“分享失败”
	}

	@Test
	public void anImageNeedsStorage() {
		// With storage removed, the image share stops at a toast and writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BookDetailActivity a = open("1001");
		a.findViewById(R.id.ivShare).performClick();
		a.findViewById(R.id.tvShareImg).performClick();
		assertEquals("没有SD卡，无法创建图片", ShadowToast.getTextOfLatestToast());
	}
}
