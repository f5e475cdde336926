/*
 * Tests the Alipay recharge screen with Robolectric, reached from the me tab, from the book detail
 * page's order and reward dialogs, and by a direct intent. openAlipay waits for the three amounts
 * to load, and choose taps one and waits for a new toast. PayTask.setNextResult decides whether a
 * payment counts as paid. Unpaid runs must leave the server balance unchanged, and a paid result,
 * whether from the screen's own payment or from a broadcast, finishes the screen.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.stub.api.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge: the Alipay screen from the "me" tab and from the detail page's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	/**
	 * Kept from ApiStub.start so tests can read a user's balance after a payment.
	 */
	private ApiServer server;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		server = ApiStub.start();
		ApiStub.signIn("reader01", 1, 100);
	}

	/** The Alipay screen the intent opens, its amounts loaded from the server. */
	private static AlipayActivity openAlipay(Intent next) {
		// Fails early, before building anything, if the intent targets another screen.
		assertEquals(AlipayActivity.class.getName(), next.getComponent().getClassName());
		AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, next).setup().get();
		GridView grid = pay.findViewById(R.id.gridview);
		// The server gives three amounts; the tests tap index 0 or 1.
		ApiStub.await(() -> grid.getAdapter().getCount() == 3);
		return pay;
	}

	/** Taps the amount at index and waits for the payment's answer. */
	private static void choose(AlipayActivity pay, int index) {
		GridView grid = pay.findViewById(R.id.gridview);
		// Counting toasts before the tap means the wait passes only on a toast shown after it, not
		// on one left from earlier.
		int toasts = ShadowToast.shownToastCount();
		grid.performItemClick(grid.getChildAt(index), index, index);
		ApiStub.await(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Taps a row of the home screen's "me" tab; gives the screen it starts. */
	static Intent fromMeTab(int row) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rbMe).performClick();
		// The tab's rows appear after the click, so the wait holds until the row exists before
		// tapping it. SubscriberTest uses this too.
		ApiStub.await(() -> home.findViewById(row) != null);
		home.findViewById(row).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void rechargeFromTheMeTabIsNotPaid() {
		AlipayActivity pay = openAlipay(fromMeTab(R.id.rlRecharge));
		assertTrue(ApiStub.shows(pay.getWindow().getDecorView(), "10元"));

		// Index 1 is tapped with no PayTask result set, so the toast reports failure, the screen
		// stays open and reader01 still has 100.
		choose(pay, 1);

		assertEquals("充值失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(100, server.balance("reader01"));
	}

	@Test
	public void theDetailPagesDialogsRechargeAndHearTheUnpaidResult() {
		// Signing in poor01 with 3 means both dialogs below lead to recharging.
		ApiStub.signIn("poor01", 4, 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1002");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		ApiStub.await(() -> detail.findViewById(R.id.tvOrderAll).isShown());

		// 全本订阅: 30 > 3, so the dialog's button recharges
		detail.findViewById(R.id.tvOrderAll).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.btnOrder).performClick();
		assertEquals(AlipayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// 打赏: the first amount (10) > 3 opens RechargeDialog, whose button recharges too
		detail.findViewById(R.id.tvReward).performClick();
		Dialog reward = ShadowDialog.getLatestDialog();
		ApiStub.await(() -> ((GridView) reward.findViewById(R.id.gv)).getAdapter().getCount() > 0);
		reward.findViewById(R.id.btnGift).performClick();
		Dialog recharge = ShadowDialog.getLatestDialog();
		recharge.findViewById(R.id.btnRecharge).performClick();
		// The recharge dialog is closed by the time the Alipay screen has been started.
		assertFalse(recharge.isShowing());
		AlipayActivity pay = openAlipay(shadowOf(detail).getNextStartedActivity());

		choose(pay, 0);

		// This wait looks for "充值失败！", with a full-width mark, among all shown toasts, whereas the
		// first test checks "充值失败!" as the latest toast.
		ApiStub.await(() -> ShadowToast.showedToast("充值失败！"));
		assertEquals(3, server.balance("poor01"));
	}

	@Test
	public void aPaidRechargeClosesTheScreen() {
		AlipayActivity pay = openAlipay(new Intent(RuntimeEnvironment.getApplication(), AlipayActivity.class));
		// Set before the tap so this payment reports 9000, which the screen takes as paid.
		PayTask.setNextResult("9000");

		choose(pay, 0);

		assertEquals("充值成功,余额数值未改变请稍后手动刷新!", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aPaidResultFromElsewhereClosesTheRechargeScreen() {
		Activity pay = Robolectric.buildActivity(AlipayActivity.class).setup().get();

		// Robolectric delivers the broadcast only when the main looper runs, so it is idled before
		// each check; 6001 leaves the screen open and PAY_SUCCESS finishes it.
		BroadcastComm.sendPayResultBroadCast(pay, "6001");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.isFinishing());

		BroadcastComm.sendPayResultBroadCast(pay, BroadcastComm.PAY_SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}
}
