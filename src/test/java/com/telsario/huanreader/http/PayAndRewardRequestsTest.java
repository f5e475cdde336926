/*
 * Covers spending flows, each checked both by the listener's answer and by the balance the stub
 * keeps; reader01 starts at 100 and poor01 at 3. The cases are chapter and whole-book orders, an
 * order refused when the price exceeds the balance, and a repeat order that costs nothing. The
 * top-up amounts are also checked, along with rewards that charge the giver and put them on the
 * book's rank.
 */
package com.telsario.huanreader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.bean.MoneyData;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.http.request.GetUserFeeRequest;
import com.telsario.huanreader.http.request.GetUserInfoRequest;
import com.telsario.huanreader.http.request.OrderChapterRequest;
import com.telsario.huanreader.http.request.OrderNovelRequest;
import com.telsario.huanreader.http.request.PayMoneyRequest;
import com.telsario.huanreader.http.request.RewardListRequest;
import com.telsario.huanreader.http.request.RewardPropsListRequest;
import com.telsario.huanreader.http.request.RewardRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Chapter and book orders, top-up options, rewards and their ranks. */
public class PayAndRewardRequestsTest extends ApiTest {

	private static Answer orderChapter(String code, String novelId, String un) {
		return Answer.of(x -> new OrderChapterRequest().post(code, novelId, un, x));
	}

	private static Answer reward(String novelId, int count, String un) {
		return Answer.of(x -> new RewardRequest().post("https://api.reader.example/User/Order/Present.aspx",
				params("Tag", "novel_reward_" + novelId, "PropsCount", count, "PropsId", "1", "NovelId", novelId,
						"UN", un), x));
	}

	@Test
	public void aChapterBoughtIsReadableAndCostsItsPrice() {
		// Code "1" means the purchase went through. The text is then readable and the balance
		// drops from 100 to 95, so chapter 3 costs 5.
		assertEquals("1", orderChapter("3", "1001", "reader01").code);

		assertTrue(chapter(null, "3", "1001").content.contains("褪色的发卡"));
		assertEquals(95, Answer.of(x -> new GetUserFeeRequest().getUserFee(x)).<UserInfo>data().fee);
	}

	@Test
	public void aChapterDearerThanTheBalanceIsRefused() {
		ApiStub.signIn("poor01", 4, 0);

		Answer a = orderChapter("3", "1001", "poor01");

		assertFalse(a.ok);
		assertEquals("余额不足,请先充值", a.message);
		// The refused order leaves the balance untouched at 3.
		assertEquals(3, server.balance("poor01"));
	}

	@Test
	public void aChapterAlreadyBoughtIsNotChargedAgain() {
		Answer a = orderChapter("2", "1001", "reader01");

		assertTrue(a.ok);
		// Chapter 2 is already bought. The answer is still a success but with code "11050", and
		// nothing is charged.
		assertEquals("11050", a.code);
		assertEquals(100, server.balance("reader01"));
	}

	@Test
	public void aWholeBookBoughtOpensItsPaidChapters() {
		assertTrue(Answer.of(x -> new OrderNovelRequest().post("1002", "reader01", x)).ok);

		assertEquals("yes", chapter(null, "2", "1002").isread);
		// Book 1002 costs 30, so 100 − 30 = 70, and its paid chapter 2 now reads as bought.
		assertEquals(70, server.balance("reader01"));
	}

	@Test
	public void alipayOffersItsTopUpAmounts() {
		List<MoneyData> options = Answer.of(x -> new PayMoneyRequest().getFees("alipay", x)).data();

		assertEquals(List.of("1", "10", "50"), options.stream().map(m -> m.money).collect(Collectors.toList()));
	}

	@Test
	public void theRewardDialogOffersTheRiceBallShortcuts() {
		List<RewardPropsData> list = Answer.of(x -> new RewardPropsListRequest().get(
				"http://api.reader.example/product/props/shortcutlist.aspx", params("PropsId", 1), x)).data();

		// count is compared as an int, unlike the String amounts of the top-up options.
		assertEquals(List.of(1, 5, 10, 50), list.stream().map(p -> p.count).collect(Collectors.toList()));
	}

	@Test
	public void aRewardIsChargedAndRanksTheGiver() {
		assertTrue(reward("1003", 2, "reader01").ok);

		List<RewardData> rank = Answer.of(x -> new RewardListRequest().get("http://api.example/Rank/Novel/List.aspx",
				params("UN", "reader01", "NovelId", "1003", "PageSize", 5, "PageIndex", 1), x)).data();

		// Two props on book 1003 take 20 from 100, leaving 80. The rank shows reader01 as the only
		// giver, with fee "20".
		assertEquals(80, Answer.of(x -> new GetUserInfoRequest().getUser(x)).user.fee);
		assertEquals(1, rank.size());
		assertEquals("reader01", rank.get(0).username);
		assertEquals("20", rank.get(0).fee);
	}

	@Test
	public void aRewardDearerThanTheBalanceIsRefused() {
		ApiStub.signIn("poor01", 4, 0);

		// One prop costs 10 by the test above, which is more than poor01's 3.
		Answer a = reward("1003", 1, "poor01");

		assertFalse(a.ok);
		assertEquals("余额不足,请先充值", a.message);
	}
}
