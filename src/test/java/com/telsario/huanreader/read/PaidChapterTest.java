/*
 * Opens book 1001 on the reader's chapters past the free ones, where a chapter not yet bought is
 * covered by the pay view, and checks the server's balance as well as the screen. Buying costs 5
 * 米粒, since reader01 goes from 100 to 95. A balance below that price turns the pay button into a
 * way to recharge. Auto-buy is written to the saved reading settings before the reader opens, and
 * turning back from the pay view charges nothing.
 */
package com.telsario.huanreader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.AlipayActivity;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.widget.read.TNovelFontData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Paid chapters: the pay view over a chapter not bought, buying it, recharging, auto-buy. */
public class PaidChapterTest extends ReaderTest {

	@Test
	public void aPaidChapterBoughtWithEnoughBalanceShowsAndCostsItsPrice() {
		// tvChapterName1 on the detail is the newest chapter, the fourth, so the reader opens
		// straight onto its pay view instead of its text.
		openFromDetail("1001", R.id.tvChapterName1);
		View pay = reader.findViewById(R.id.btnOrderChapter);
		assertTrue(pay.isShown());
		assertEquals("第四章 三点钟", text(R.id.tvOrderChapterName));
		assertEquals("我的余额：100 米粒", text(R.id.tvOrderBalance));

		pay.performClick();
		// Waits until the pay view is gone and the fourth chapter's title is up; until then runs
		// five more frames, so the page's text is drawn before shown() reads it.
		until(() -> !pay.isShown() && "第四章 三点钟".equals(chapter()));
		assertEquals("第二天三点，秤砣没有来。阿宁在巷子里找了一圈，最后在一棵老槐树下发现了它。", shown());
		// 100 before, 95 after: the chapter cost 5 米粒.
		assertEquals(95, server.balance("reader01"));
	}

	@Test
	public void withoutEnoughBalanceThePayViewLeadsToRecharging() {
		// poor01 keeps a balance of 3, below the price of 5, so the pay button reads as the way to
		// recharge.
		ApiStub.signIn("poor01", 4, 3);
		openFromDetail("1001", R.id.tvChapterName1);
		assertEquals("余额不足，去充值", text(R.id.btnOrderChapter));

		reader.findViewById(R.id.btnOrderChapter).performClick();

		assertEquals(AlipayActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		// Going to recharge charges nothing: the balance is still 3.
		assertEquals(3, server.balance("poor01"));
	}

	@Test
	public void withAutoBuyOnTheNextChapterIsBoughtAsTheReaderReachesIt() {
		TNovelFontData settings = CommonUtils.getReadRecord(RuntimeEnvironment.getApplication());
		// Saved before openFromDetail, so the reader that opens afterwards already has auto-buy
		// set to 1.
		settings.setAutoCharge(1);
		CommonUtils.saveReadRecord(RuntimeEnvironment.getApplication(), settings);
		openFromDetail("1001", R.id.tvChapterName2);
		assertEquals("第三章 夹在书里的信", chapter());

		// The third chapter takes two pages on this screen, so the first press stays in it and the
		// second crosses into the paid fourth.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> page() == 1);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> "第四章 三点钟".equals(chapter()));
		// No pay view shows, because the chapter was bought on the way in, and the charge is the
		// same 5 as a tap on pay.
		assertFalse(reader.findViewById(R.id.btnOrderChapter).isShown());
		assertTrue(shown().startsWith("第二天三点"));
		assertEquals(95, server.balance("reader01"));
	}

	@Test
	public void turningBackFromThePayViewReturnsToTheChapterBefore() {
		openFromDetail("1001", R.id.tvChapterName2);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> page() == 1);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> reader.findViewById(R.id.btnOrderChapter).isShown());
		assertEquals("第四章 三点钟", text(R.id.tvOrderChapterName));

		// Volume up from the pay view lands on the third chapter's last page, 1, and leaves the
		// balance at 100.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		until(() -> !reader.findViewById(R.id.btnOrderChapter).isShown());
		assertEquals("第三章 夹在书里的信", chapter());
		assertEquals(1, page());
		assertEquals(100, server.balance("reader01"));
	}
}
