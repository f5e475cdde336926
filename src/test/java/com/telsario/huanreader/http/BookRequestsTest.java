/*
 * Covers browsing and reading requests, each sent through Answer.of against the stub with reader01
 * signed in. The requests are recommendation classes and their pages, book detail, chapter lists
 * and ranges, chapter text with its on-disk cache, and which shelf books gained chapters. Helpers
 * fix the user and URL, so each test varies only the ids it checks. The failure cases check that
 * the server's own message reaches the listener.
 */
package com.telsario.huanreader.http;

import static com.telsario.huanreader.utils.XorValue.getEncode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.http.request.ChapterDetailRequest;
import com.telsario.huanreader.http.request.ChapterListRequest;
import com.telsario.huanreader.http.request.ChapterRangeRequest;
import com.telsario.huanreader.http.request.IsBookUpdateRequest;
import com.telsario.huanreader.http.request.ProductDetailRequest;
import com.telsario.huanreader.http.request.RecommentClassRequest;
import com.telsario.huanreader.http.request.RecommentRquest;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** Recommendations, book details, chapter lists and chapter text, shelf updates. */
public class BookRequestsTest extends ApiTest {

	private static Answer recomments(String classId, int page, int size) {
		return Answer.of(x -> new RecommentRquest(x).getRecomments(classId, page, size));
	}

	private static Answer detail(String novelId) {
		// Sends UN as reader01, so bookmark_status reflects that user's shelf, which holds 1001
		// but not 1002.
		return Answer.of(x -> new ProductDetailRequest().get("http://api.reader.example/Product/Detail.aspx",
				params("UN", "reader01", "novelid", novelId), x));
	}

	@Test
	public void theBooksTabListsItsRecommendationClasses() {
		List<RecommentDatas> classes = Answer.of(x -> new RecommentClassRequest(x).getRecommentClassList("52")).data();

		assertEquals(4, classes.size());
		assertEquals("521", classes.get(0).recclassid);
		assertEquals("欢阅读首页", classes.get(0).className);
	}

	@Test
	public void anUnknownRecommendationClassIsRefusedWithTheServersMessage() {
		Answer a = Answer.of(x -> new RecommentClassRequest(x).getRecommentClassList("99"));

		assertFalse(a.ok);
		assertEquals("推荐分类不存在", a.message);
	}

	@Test
	public void aClassListsItsBooksInItsOwnOrder() {
		RecommentDatas page = recomments("521", 1, 10).data();

		assertEquals(List.of("星河旅店", "青石巷的猫", "竹林剑影", "雨夜茶馆"),
				page.items.stream().map(r -> r.title).collect(Collectors.toList()));
		// All four books fit in one page of ten, so pagecount is 1.
		assertEquals(1, page.pagecount);
	}

	@Test
	public void aPageBeyondTheLastIsAnEmptyList() {
		// Page 2 of class 523 at ten per page lies past the end. It comes back as a success with
		// no items, not as a failure.
		Answer a = recomments("523", 2, 10);

		assertTrue(a.ok);
		assertTrue(a.<RecommentDatas>data().items.isEmpty());
	}

	@Test
	public void theCommunityListsTheMostPraisedCommentFirst() {
		// The items of class 6 are comments, and the first of them is the most praised.
		Recomment first = recomments("6", 1, 4).<RecommentDatas>data().items.get(0);

		assertEquals("秤砣太可爱了，想去青石巷找它。", first.rec_description);
		assertEquals("青石巷的猫", first.title);
	}

	@Test
	public void bookDetailTellsWhetherTheBookIsOnTheShelf() {
		BookInfo onShelf = detail("1001").data();
		BookInfo notOnShelf = detail("1002").data();

		assertEquals("yes", onShelf.bookmark_status);
		assertEquals("4", onShelf.chapter_count);
		assertEquals("no", notOnShelf.bookmark_status);
		assertEquals(30, notOnShelf.fee);
	}

	@Test
	public void anUnknownBookIsRefusedWithTheServersMessage() {
		Answer a = detail("9999");

		assertFalse(a.ok);
		assertEquals("书籍不存在", a.message);
	}

	@Test
	public void bookDetailShowsTheTwoNewestChapters() {
		// Sorted descending at two per page, the first item is the newest chapter, code "3". Book
		// 1001's four chapters split into 2 pages.
		Answer a = Answer.of(x -> new ChapterListRequest().get("http://api.example/Product/Chapter/List.aspx",
				params("NovelId", "1001", "Sort", "desc", "PageSize", 2, "PageIndex", 1), x));
		List<TChapterListData> list = a.data();

		assertEquals("3", list.get(0).chapter_code);
		assertEquals("第三章 夹在书里的信", list.get(1).chapter_name);
		assertEquals(2, a.pages);
	}

	@Test
	public void theChapterRangeComesAsLastThenFirst() {
		Answer a = Answer.of(x -> new ChapterRangeRequest().get("1002", "reader01", x));

		// For book 1002 the values come back as a String[]: the last chapter code "2" comes before
		// the first, "0".
		assertArrayEquals(new String[] {"2", "0"}, a.<String[]>data());
	}

	@Test
	public void aChapterRangeTheServerCannotServeIsAFailure() {
		// Makes the stub answer with status 503, which the request reports through its failure
		// callback with that status as the code.
		server.down(true);

		Answer a = Answer.of(x -> new ChapterRangeRequest().get("1002", "reader01", x));

		assertFalse(a.ok);
		assertEquals("503", a.code);
	}

	@Test
	public void anUnboughtPaidChapterComesWithoutItsText() {
		// poor01 has not bought chapter 3 of book 1001, so the chapter arrives marked unread and
		// with empty content.
		ApiStub.signIn("poor01", 4, 0);

		ChapterDetailData c = chapter(null, "3", "1001");

		assertEquals("no", c.isread);
		assertEquals("", c.content);
	}

	@Test
	public void theNextChapterFetchedIsReadableFromTheCache() {
		// Fetching "next" from chapter "0" returns chapter "1" and also saves it under book 1003.
		// There getDownloadChapter lists it and getChapterInfoFromFile reads back the same text.
		ChapterDetailData next = chapter("next", "0", "1003");

		assertEquals("1", next.chapter_code);
		assertTrue(new ChapterDetailRequest().getDownloadChapter("1003").contains("1"));
		assertEquals(next.content, new ChapterDetailRequest().getChapterInfoFromFile("1003", "1").content);
	}

	@Test
	public void shelfBooksWithChaptersSinceTheLastLoginAreReported() {
		// Ten days back is 10 × 24 × 3600 × 1000 = 864,000,000 ms, formatted to the minute as the
		// Date parameter.
		String tenDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);

		Answer a = Answer.of(x -> new IsBookUpdateRequest().post("http://if.novelapp.example/Product/CheckList.aspx",
				params("Date", tenDaysAgo, "UN", getEncode("reader01", "YOUR_XOR_KEY")), x));

		// Only book 1001 gained chapters in that window, and it is mapped to "4".
		assertEquals(Map.of("1001", "4"), a.data());
	}
}
