/*
 * Drives the detail page's buy-whole-book dialog, its reward dialog and its prop composer against
 * ApiStub's server, with reader01 starting each test at 100 米粒. Where it can, each test checks a
 * charge three ways: the server's balance, ChatReaderApplication.userInfo.fee, and the page's
 * banner or ranking. A shortfall must instead end on RechargeDialog or the Alipay screen with the
 * balance unchanged.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.dialog.RechargeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying the whole book and rewarding its author from the detail page. */
public class BookDetailPayTest extends BookDetailCase {

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The reward dialog with the amount typed and, from cell on, a grid cell tapped, then sent. */
	private static Dialog gift(BookDetailActivity a, String amount, int... cell) {
		a.findViewById(R.id.tvReward).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = d.findViewById(R.id.gv);
		// The grid fills asynchronously, so waiting for its "1个饭团" cell keeps the cell taps below
		// from landing on an empty grid.
		ApiStub.await(() -> ApiStub.shows(grid, "1个饭团"));
		((EditText) d.findViewById(R.id.tvDasMoney)).setText(amount);
		// Cells are tapped only after the amount is typed, so a test can tell which of the two
		// wins; with no cell given, only the typed amount is sent.
		for (int c : cell) {
			grid.performItemClick(null, c, 0);
		}
		d.findViewById(R.id.btnGift).performClick();
		return d;
	}

	private static void assertRecharge(String praise) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RechargeDialog.class, d.getClass());
		assertEquals(praise, text(d, R.id.tvPraiseMoney));
	}

	@Test
	public void buyingTheBookTakesTheServersPrice() {
		BookDetailActivity a = open("1002");
		a.findViewById(R.id.tvOrderAll).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("全本价格：30 米粒", text(d, R.id.tvBookPrice));
		d.findViewById(R.id.btnOrder).performClick();
		// 100 less the server's price of 30 leaves 70. The wait is on the app's cached fee, and
		// the server's own record is checked after it.
		ApiStub.await(() -> ChatReaderApplication.userInfo.fee == 70);
		assertEquals(70, server.balance("reader01"));
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tooLittleForTheBookLeadsToRecharging() {
		// poor01 has 3 米粒, below book 1004's price, so the order button reads "充值并订阅", leads to
		// AlipayActivity and charges nothing.
		ApiStub.signIn("poor01", 4, 3);
		BookDetailActivity a = open("1004");
		a.findViewById(R.id.tvOrderAll).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("充值并订阅", text(d, R.id.btnOrder));
		d.findViewById(R.id.btnOrder).performClick();
		assertEquals("AlipayActivity", nextScreen(a));
		assertEquals(3, server.balance("poor01"));
	}

	@Test
	public void aRewardReachesTheServerAndTheBannerAndRankingFollow() {
		BookDetailActivity a = open("1001");
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvNos), "30米粒"));
		// Three 饭团 at 10 each cost 30: the balance goes 100 → 70, the banner 50 → 80 and
		// reader01's ranking entry 30 → 60.
		gift(a, "3");
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvNos), "60米粒"));
		assertEquals(70, server.balance("reader01"));
		assertEquals("本书已获打赏 80 米粒", text(a, R.id.tvE));
		assertEquals("共打赏3个饭团", ShadowToast.getTextOfLatestToast());

		((ListView) a.findViewById(R.id.lvNos)).performItemClick(null, 1, 0);
		assertEquals("3", next(a).getStringExtra("userId")); // zhouyuan
		a.findViewById(R.id.rlE).performClick();
		assertEquals("1001", next(a).getStringExtra("bid"));
	}

	@Test
	public void theComposerGivesOnePropAndAsksForMoreWhenItCostsTooMuch() {
		BookDetailActivity a = open("1001");
		// The composer's prop views use their drawable ids as view ids, so a non-null lookup means
		// the props have arrived; waiting for the ranking too keeps that first load from being
		// mistaken for the change checked below.
		ApiStub.await(() -> a.findViewById(R.drawable.icon_rice_balls) != null
				&& ApiStub.shows(a.findViewById(R.id.lvNos), "30米粒")); // 页面的排行先到
		a.findViewById(R.id.ivReward).performClick();
		a.findViewById(R.drawable.icon_rice_balls).performClick(); // 饭团 10
		ApiStub.await(() -> text(a, R.id.tvE).equals("本书已获打赏 60 米粒"));
		assertEquals(90, server.balance("reader01"));
		assertEquals(90, ChatReaderApplication.userInfo.fee);
		ApiStub.await(() -> ApiStub.shows(a.findViewById(R.id.lvNos), "40米粒"));

		a.findViewById(R.id.ivReward).performClick();
		// 200 exceeds the 90 left, so the composer shows RechargeDialog with the needed amount and
		// the balance stays at 90.
		a.findViewById(R.drawable.icon_bucket).performClick(); // 一桶江山 200
		ApiStub.await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog);
		assertRecharge("本次打赏需要200米粒");
		assertEquals(90, server.balance("reader01"));
	}

	@Test
	public void aCellTappedAfterTypingIsTheAmountGiven() {
		BookDetailActivity a = open("1001");
		// A typed 5 would cost 50, yet the balance drops only by 10, so the tapped cell overrides
		// the typed amount.
		gift(a, "5", 0); // 输入5后点“1个饭团”
		ApiStub.await(() -> "共打赏1个饭团".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(90, server.balance("reader01"));
	}

	@Test
	public void aRewardNeedsAnAmountAndEnoughBalance() {
		BookDetailActivity a = open("1001");
		// "0" is refused with a toast; "11" would cost 110 against a balance of 100, so recharge
		// is offered and nothing is charged.
		Dialog d = gift(a, "0");
		assertEquals("请选择金额！", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.tvDasMoney)).setText("11");
		d.findViewById(R.id.btnGift).performClick();
		assertRecharge("本次打赏需要110米粒");
		assertEquals(100, server.balance("reader01"));
	}
}
