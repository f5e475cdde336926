/*
 * Covers shelf, reading-record and comment requests sent through Answer against the stub with
 * reader01 signed in. reader01's shelf starts with book 1001 alone, and book 1001 starts with one
 * comment. Each write is checked by reading back through the matching list request. Refusals are
 * checked for the server's own code and message.
 */
package com.telsario.huanreader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.BookReadRecord;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.http.request.BookMarkListRequest;
import com.telsario.huanreader.http.request.BookmarkAddRequest;
import com.telsario.huanreader.http.request.BookmarkDeleteRequest;
import com.telsario.huanreader.http.request.CommentDetailRequest;
import com.telsario.huanreader.http.request.CommentListRequest;
import com.telsario.huanreader.http.request.CommentRequest;
import com.telsario.huanreader.http.request.OnlineRequest;
import com.telsario.huanreader.http.request.ReadRecordListRequest;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The shelf (bookmarks), reading records and comments. */
public class ShelfAndCommentRequestsTest extends ApiTest {

	private static Answer shelf() {
		return Answer.of(x -> new BookMarkListRequest().getBookMarkList(
				params("UN", "reader01", "PageSize", 10, "PageIndex", 1), x));
	}

	private static Answer records(String novelId) {
		return Answer.of(x -> new ReadRecordListRequest().list(novelId, 1, 10, x));
	}

	private static Answer comment(String novelId, String text) {
		return Answer.of(x -> new CommentRequest(x).comments(novelId, text));
	}

	@Test
	public void aBookAddedWhileReadingIsOnTheShelfAtItsPlace() {
		// Per the assertions, the arguments give book 1003, chapter code 1 and site 5. The new
		// book is listed first, ahead of 1001.
		assertTrue(Answer.of(x -> new BookmarkAddRequest().addBookmark(1003, 100301, 1, 5, x)).ok);

		List<BookInfo> books = shelf().data();

		assertEquals(2, books.size());
		assertEquals("1003", books.get(0).id);
		assertEquals("1", books.get(0).chapterCode);
		assertEquals("5", books.get(0).site);
	}

	@Test
	public void removingTheOnlyBookLeavesAnEmptyShelf() {
		// batchDelete takes a list of maps keyed by novelid. Removing 1001 empties the shelf, and
		// the empty list still counts as a success.
		assertTrue(Answer.of(x -> new BookmarkDeleteRequest().batchDelete(List.of(Map.of("novelid", 1001)), x)).ok);

		Answer a = shelf();

		assertTrue(a.ok);
		assertTrue(a.<List<?>>data().isEmpty());
	}

	@Test
	public void addingToTheShelfSignedOutIsRefusedWithTheServersMessage() {
		// An empty UserInfo acts as signed out. freshData signs reader01 in again before the next
		// test.
		ChatReaderApplication.userInfo = new UserInfo();

		// The server refuses with code "0" and its message, which the request passes on through
		// the failure callback.
		Answer a = Answer.of(x -> new BookmarkAddRequest().addBookmark(1003, 0, 0, 0, x));

		assertFalse(a.ok);
		assertEquals("0", a.code);
		assertEquals("请先登录", a.message);
	}

	@Test
	public void thePlaceReportedWhileReadingIsTheReadRecord() {
		// Chapter codes start at "0", so chapter code "1" is the second chapter. The read record
		// reports that chapter's name together with position "3".
		assertTrue(Answer.of(x -> new OnlineRequest().post("http://api.reader.example/User/Push/Present/Online.aspx",
				params("Position", 3, "ChapterCode", "1", "NovelId", "1001", "UN", "reader01"), x)).ok);

		BookReadRecord r = records("1001").<List<BookReadRecord>>data().get(0);

		assertEquals("第二章 旧书店", r.chapter_name);
		assertEquals("3", r.position);
	}

	@Test
	public void aBookNeverReadHasAnEmptyRecordList() {
		Answer a = records("1002");

		assertTrue(a.ok);
		assertTrue(a.<List<?>>data().isEmpty());
	}

	@Test
	public void aCommentSentIsListedFirst() {
		assertTrue(comment("1001", "灰猫后来怎么样了？").ok);

		Answer a = Answer.of(x -> new CommentListRequest().getCommentData(1, "1001", 5, x));
		List<Comment> list = a.data();

		// Book 1001 had one comment; the new one makes two and is listed first.
		assertEquals(2, list.size());
		assertEquals("灰猫后来怎么样了？", list.get(0).message);
	}

	@Test
	public void anEmptyCommentIsRefusedWithTheServersMessage() {
		Answer a = comment("1001", "");

		assertFalse(a.ok);
		assertEquals("请输入评论信息！", a.message);
	}

	@Test
	public void aCommentDetailAnsweredWithoutTheCommentIsAFailure() {
		// Overrides the stub's answer for this path with a success result that carries no comment.
		// The request's parsing then fails and reaches the listener as a failure with the
		// parse-failure message.
		server.answer("Product/Comment/Detail.aspx", Map.of("ret_result", Map.of("ret_code", 1, "ret_message", "获取成功")));

		Answer a = Answer.of(x -> new CommentDetailRequest().getCommentDetail("1", x));

		assertFalse(a.ok);
		assertEquals("数据解析失败", a.message);
	}
}
