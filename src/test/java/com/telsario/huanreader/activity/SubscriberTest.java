/*
 * Tests the my-subscriptions screen with Robolectric: the chapters and books lists on two pager
 * tabs, a pull-down reload after a new purchase, and a refusal when nobody is signed in. Purchases
 * go through the app's OrderNovelRequest and OrderChapterRequest from buy, which blocks until the
 * server answers.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.OrderChapterRequest;
import com.telsario.huanreader.http.request.OrderNovelRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My subscriptions: the chapters and whole books the user bought, on two tabs. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {
	/**
	 * Counts success answers across buy calls; buy waits for it to pass the count it saw before
	 * posting.
	 */
	private int answers;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		ApiStub.start();
		ApiStub.signIn("reader01", 1, 100);
	}

	/** Buys through the app's order requests and waits for the answer. */
	private void buy(boolean book, String novelId, String code) {
		DataLoadedListener l = new DataLoadedListener() {
			@Override
			public void onSuccess(String c, String m, Object d) {
				answers++;
			}

			@Override
			public void onSuccess(String c, String m, int t, Object d) {
				answers++;
			}

			@Override
			public void onFailure(String c, String m) {
				throw new AssertionError(m);
			}
		};
		// Taken before posting, so an answer that comes back quickly is not missed; a failure
		// throws and ends the test.
		int want = answers + 1;
		if (book) {
			// A whole book needs no chapter code, so code is passed as null for it.
			new OrderNovelRequest().post(novelId, "reader01", l);
		} else {
			new OrderChapterRequest().post(code, novelId, "reader01", l);
		}
		ApiStub.await(() -> answers >= want);
	}

	@Test
	public void myChaptersAndBooksOnTwoTabs() {
		buy(true, "1002", null);
		SubscriberActivity sub = Robolectric.buildActivity(SubscriberActivity.class, RechargeTest.fromMeTab(R.id.rlSubscriber)).setup().get();
		ListView chapters = sub.findViewById(R.id.fanslist);
		ListView books = sub.findViewById(R.id.attentionslist);
		ViewPager pager = sub.findViewById(R.id.costView);
		// The books list must hold three entries before the test goes on.
		ApiStub.await(() -> ApiStub.shows(chapters, "青石巷的猫") && books.getAdapter().getCount() == 3);
		assertTrue(ApiStub.shows(chapters, "林晚"));
		// 星河旅店 is absent from the chapters tab and, after switching tabs, present on the books
		// tab.
		assertFalse(ApiStub.shows(chapters, "星河旅店"));

		// Tapping the tab label moves the pager to page 1 and marks that label selected; moving
		// the pager back to 0 switches the selection to tv_cost.
		sub.findViewById(R.id.tv_addmoney).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(sub.findViewById(R.id.tv_addmoney).isSelected());
		assertTrue(ApiStub.shows(books, "星河旅店"));

		pager.setCurrentItem(0);
		assertTrue(sub.findViewById(R.id.tv_cost).isSelected());
		assertFalse(sub.findViewById(R.id.tv_addmoney).isSelected());
	}

	@Test
	public void pullingDownShowsANewPurchase() {
		SubscriberActivity sub = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		ListView chapters = sub.findViewById(R.id.fanslist);
		ApiStub.await(() -> ApiStub.shows(chapters, "青石巷的猫"));
		buy(false, "1004", "2");

		// A raw down, a move from y 10 to 400 and an up, all at one timestamp, pull the chapters
		// list down. The new chapter of 1004 then shows beside the earlier one.
		long t = SystemClock.uptimeMillis();
		chapters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		chapters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		chapters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));

		ApiStub.await(() -> ApiStub.shows(chapters, "竹林剑影"));
		assertTrue(ApiStub.shows(chapters, "青石巷的猫"));
	}

	@Test
	public void notSignedInIsRefused() {
		ApiStub.signOut();
		Robolectric.buildActivity(SubscriberActivity.class).setup();

		ApiStub.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
