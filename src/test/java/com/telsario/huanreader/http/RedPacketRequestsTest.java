/*
 * Covers red packet requests against the stub. Opening a packet credits the opener and marks it
 * opened for that user only. A second open or a packet not yet begun is refused, and a book
 * without packets lists nothing.
 */
package com.telsario.huanreader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.huanreader.bean.RedPacketInfo;
import com.telsario.huanreader.http.request.RedPacketListRequest;
import com.telsario.huanreader.http.request.RedPacketOpenRequest;

import java.util.List;

import org.junit.Test;

/** Red packets of the book being read: listing and opening them. */
public class RedPacketRequestsTest extends ApiTest {

	private static Answer open(String id) {
		return Answer.of(x -> new RedPacketOpenRequest().get(x, id));
	}

	private static Answer list(String novelId, String un) {
		return Answer.of(x -> new RedPacketListRequest().get(novelId, un, x));
	}

	private static String firstStatus(String novelId, String un) {
		return list(novelId, un).<List<RedPacketInfo>>data().get(0).status;
	}

	@Test
	public void anOpenedPacketCreditsAShareAndIsOverForTheOpener() {
		Answer a = open("801");

		assertEquals("恭喜您抢到16米粒", a.message);
		// reader01 gains the 16 announced, so 100 + 16 = 116.
		assertEquals(116, server.balance("reader01"));
		assertEquals("yes", firstStatus("1001", "reader01"));
		// The status is kept per user: "yes" for the opener and still "no" for poor01.
		assertEquals("no", firstStatus("1001", "poor01"));
	}

	@Test
	public void aPacketOpensOnlyOncePerUser() {
		open("801");

		Answer again = open("801");

		assertFalse(again.ok);
		assertEquals("您已经抢过这个红包了", again.message);
		// The refused second open leaves the balance at 116.
		assertEquals(116, server.balance("reader01"));
	}

	@Test
	public void aPacketNotYetBegunIsRefused() {
		Answer a = open("802");

		assertFalse(a.ok);
		assertEquals("红包还没开始,请稍候", a.message);
	}

	@Test
	public void aBookWithoutPacketsHasAnEmptyList() {
		Answer a = list("1003", "reader01");

		assertTrue(a.ok);
		assertTrue(a.<List<?>>data().isEmpty());
	}
}
