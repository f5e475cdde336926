/*
 * Tests the reward rank screen with Robolectric, once for one book from its detail page and once
 * for all books from the community tab. Rows are read from the RewardAdapter under the list's
 * header adapter, and the totals checked are sums the server forms from gifts. The second test
 * first posts one more gift through RewardRequest and waits for its success, so the overall rank
 * includes it.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.RewardAdapter;
import com.telsario.huanreader.http.request.RewardRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reward ranks: the givers to one book, and all givers, summed by the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardRankTest {
	/**
	 * Set by the reward listener's success callback; the test polls it before opening the rank.
	 */
	private boolean given;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		ApiStub.start();
		ApiStub.signIn("reader01", 1, 100);
	}

	private static RewardAdapter rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the adapter holding the rank rows sits
		// beneath it, and item indexes here skip the header.
		return (RewardAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aBooksRankFromItsDetailPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1001");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		ApiStub.await(() -> detail.findViewById(R.id.rlE).isShown());
		detail.findViewById(R.id.rlE).performClick();
		RewardListActivity rank = Robolectric.buildActivity(RewardListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = rank.findViewById(R.id.lvReward);

		// 饭团 3 x 10 by reader01, 汤圆 1 x 20 by zhouyuan; linwan gave to another book
		ApiStub.await(() -> ApiStub.shows(list, "30米粒"));
		assertEquals(2, rows(list).getCount());
		assertEquals("reader01", rows(list).getItem(0).getUsername());
		// Row 1 is zhouyuan's single gift of 20.
		assertEquals("20", rows(list).getItem(1).getConsumefee());
		assertFalse(ApiStub.shows(list, "linwan"));

		// a giver's row opens their page
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent writer = shadowOf(rank).getNextStartedActivity();
		assertEquals(WriterDetailActivity.class.getName(), writer.getComponent().getClassName());
		assertEquals("3", writer.getStringExtra("userId"));
	}

	@Test
	public void theOverallRankFromTheCommunityTabSumsEveryGift() {
		RequestParams p = new RequestParams();
		p.put("Tag", "novel_reward_1002");
		// Five of prop 1 go to book 1002, which raises reader01's total from 30 to 80.
		p.put("PropsCount", "5");
		p.put("PropsId", "1");
		p.put("NovelId", "1002");
		p.put("UN", "reader01");
		new RewardRequest().post("https://api.reader.example/User/Order/Present.aspx", p, new RewardRequest.RewardListener() {
			@Override
			public void success(int code, String msg) {
				given = true;
			}

			@Override
			public void fail(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		ApiStub.await(() -> given);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rbCommunity).performClick();
		ApiStub.await(() -> home.findViewById(R.id.rlReward) != null);
		home.findViewById(R.id.rlReward).performClick();
		RewardListActivity rank = Robolectric.buildActivity(RewardListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = rank.findViewById(R.id.lvReward);

		// reader01: 30 to 1001 + 50 to 1002; linwan 50; zhouyuan 20
		ApiStub.await(() -> ApiStub.shows(list, "80米粒"));
		// Rows run by total: 80, 50, 20. "50米粒" is therefore linwan's row, since reader01's now
		// shows 80.
		assertEquals("reader01", rows(list).getItem(0).getUsername());
		assertEquals("linwan", rows(list).getItem(1).getUsername());
		assertEquals("zhouyuan", rows(list).getItem(2).getUsername());
		assertTrue(ApiStub.shows(list, "50米粒"));
	}
}
