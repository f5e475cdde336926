package com.telsario.stub.api;

// Part of the stand-in API server (see ApiServer): books, recommendations, search, chapters,
// reading records, the shelf (bookmarks) and comments.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telsario.stub.api.ApiServer.Api;
import com.telsario.stub.api.ApiServer.Req;
import com.telsario.stub.api.Store.Book;
import com.telsario.stub.api.Store.Chapter;
import com.telsario.stub.api.Store.Comment;
import com.telsario.stub.api.Store.Mark;
import com.telsario.stub.api.Store.RecClass;
import com.telsario.stub.api.Store.Reply;
import com.telsario.stub.api.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.telsario.stub.api.ApiServer.fail;
import static com.telsario.stub.api.ApiServer.ok;
import static com.telsario.stub.api.ApiServer.page;
import static com.telsario.stub.api.Store.map;

final class BookApi {

	private final Store s;

	BookApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Api> routes) {
		routes.put("product/recommend/class/list.aspx", this::classes);
		routes.put("product/recommend/list.aspx", this::recommends);
		routes.put("product/detail.aspx", this::detail);
		routes.put("product/list.aspx", this::list);
		routes.put("product/checklist.aspx", this::checkList);
		routes.put("product/chapter/range.aspx", this::range);
		routes.put("product/chapter/list.aspx", this::chapters);
		routes.put("product/chapter/content.aspx", this::content);
		routes.put("product/chapter/read.aspx", this::content);
		routes.put("product/chapter/readrecordlist.aspx", this::records);
		routes.put("user/bookmark/list.aspx", this::shelf);
		routes.put("user/bookmark/add.aspx", this::shelfAdd);
		routes.put("user/bookmark/delete.aspx", this::shelfDelete);
		routes.put("product/comment/list.aspx", this::comments);
		routes.put("product/comment/send.aspx", this::commentSend);
		routes.put("product/comment/detail.aspx", this::commentDetail);
		routes.put("product/comment/reply/list.aspx", this::replies);
		routes.put("product/comment/reply/send.aspx", this::replySend);
	}

	private User viewer(Req r) {
		return s.byName(r.str("UN"));
	}

	private Book book(Req r) {
		return s.book(r.str("NovelId"));
	}

	// ---- recommendations and lists ----

	/** The sub-classes of a recommendation class (ParentId: "52" books tab, "50" featured). */
	private Map<String, Object> classes(Req r) {
		String id = r.str("ParentId");
		List<Object> rows = new ArrayList<>();
		for (RecClass c : s.classes) {
			if (c.parent.equals(id)) {
				rows.add(map("recclassid", c.id, "classname", c.name, "className", c.name, "pageindex", 1));
			}
		}
		if (rows.isEmpty() && s.recClass(id) == null) {
			return fail("推荐分类不存在");
		}
		return page(ok("获取成功"), rows, r, 100);
	}

	/** Recomment, with the BookInfo keys a list adapter may also show. */
	private Map<String, Object> recomment(Book b, RecClass c) {
		Map<String, Object> m = map("novelid", String.valueOf(b.id), "id", String.valueOf(b.id),
				"authorid", String.valueOf(b.authorid), "title", b.title, "author", s.authorName(b),
				"small_cover", Store.cover("cover", b.id), "large_cover", Store.cover("cover", b.id),
				"thumb_cover", Store.cover("cover", b.id), "rec_description", b.shortdesc,
				"rewardfee", String.valueOf(s.rewardFee(b)), "comment_count", String.valueOf(s.commentCount(b)),
				"fav_count", s.fav(b), "hits", String.valueOf(b.hits), "tags", b.tags, "shortdesc", b.shortdesc,
				"updatestatus", b.status, "feetype", b.feetype);
		m.put("classname", c.name);
		return m;
	}

	/**
	 * One page of a class's items (RecClassId). A community class ("6") lists the hot comments on
	 * its books (most praised and replied first), each as a Recomment of its book whose
	 * rec_description is the comment, plus the comment's own keys.
	 */
	private Map<String, Object> recommends(Req r) {
		RecClass c = s.recClass(r.str("RecClassId"));
		if (c == null) {
			return fail("推荐分类不存在");
		}
		List<Object> rows = new ArrayList<>();
		if (c.community) {
			List<Comment> hot = new ArrayList<>();
			for (Comment x : s.comments) {
				if (c.books.contains(x.novelid)) {
					hot.add(x);
				}
			}
			hot.sort(Comparator.comparingInt((Comment x) -> -(x.praise.size() + x.replies.size()))
					.thenComparingLong(x -> -x.time));
			for (Comment x : hot) {
				Map<String, Object> m = recomment(s.book(String.valueOf(x.novelid)), c);
				m.putAll(s.commentJson(x));
				m.put("rec_description", x.message);
				rows.add(m);
			}
		} else {
			for (int id : c.books) {
				Book b = s.book(String.valueOf(id));
				if (b != null) {
					rows.add(recomment(b, c));
				}
			}
		}
		Map<String, Object> a = page(ok("获取成功"), rows, r, 10);
		@SuppressWarnings("unchecked")
		Map<String, Object> list = (Map<String, Object>) a.get("list");
		list.put("recclassid", c.id);
		list.put("classname", c.name);
		list.put("className", c.name);
		return a;
	}

	private Map<String, Object> detail(Req r) {
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		b.hits++;
		Map<String, Object> a = ok("获取成功");
		a.put("detail", s.bookJson(b, viewer(r)));
		return a;
	}

	/** Product/List: books by keyword (title, author, tags) and by author (AuthorId), most read first. */
	private Map<String, Object> list(Req r) {
		String key = r.str("keyword");
		String author = r.str("AuthorId");
		List<Book> found = new ArrayList<>();
		for (Book b : s.books) {
			boolean keep = key.isEmpty() || b.title.contains(key) || s.authorName(b).contains(key) || b.tags.contains(key);
			keep &= author.isEmpty() || String.valueOf(b.authorid).equals(author);
			if (keep) {
				found.add(b);
			}
		}
		found.sort(Comparator.comparingInt((Book b) -> -b.hits));
		User viewer = viewer(r);
		List<Object> rows = new ArrayList<>();
		for (Book b : found) {
			rows.add(s.bookJson(b, viewer));
		}
		return page(ok(rows.isEmpty() ? "没有找到相关书籍" : "获取成功"), rows, r, 10);
	}

	/** CheckList: the user's shelf and read books that got chapters after Date (yyyy-MM-dd HH:mm). */
	private Map<String, Object> checkList(Req r) {
		User u = s.un(r.str("UN"), Store.CHECK_UN);
		if (u == null) {
			return fail("用户不存在");
		}
		long since = Store.parseTime(r.get("Date"));
		Set<Integer> ids = new LinkedHashSet<>(u.marks.keySet());
		ids.addAll(u.records.keySet());
		List<Object> rows = new ArrayList<>();
		for (int id : ids) {
			Book b = s.book(String.valueOf(id));
			int added = 0;
			for (Chapter c : b == null || since < 0 ? new ArrayList<Chapter>() : b.chapters) {
				added += c.time > since ? 1 : 0;
			}
			if (added > 0) {
				Chapter last = b.chapters.get(b.chapters.size() - 1);
				rows.add(map("novelid", String.valueOf(b.id), "id", String.valueOf(b.id), "title", b.title,
						"chapter_count", String.valueOf(b.chapters.size()), "chaptertotal", String.valueOf(b.chapters.size()),
						"lastchaptercode", String.valueOf(last.code), "lastchaptername", last.name,
						"lastchapterupdatetime", Store.fmt(last.time)));
			}
		}
		return page(ok(since < 0 ? "没有上次登录时间" : "获取成功"), rows, r, 100);
	}

	// ---- chapters ----

	private Map<String, Object> range(Req r) {
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		if (b.chapters.isEmpty()) {
			return fail("本书暂无章节");
		}
		Map<String, Object> a = ok("获取成功");
		a.put("detail", map("min_chaptercode", String.valueOf(b.chapters.get(0).code),
				"max_chaptercode", String.valueOf(b.chapters.get(b.chapters.size() - 1).code),
				"chapter_count", String.valueOf(b.chapters.size())));
		return a;
	}

	private Map<String, Object> chapters(Req r) {
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		User viewer = viewer(r);
		List<Object> rows = new ArrayList<>();
		for (Chapter c : b.chapters) {
			rows.add(s.chapterJson(b, c, viewer));
		}
		if ("desc".equalsIgnoreCase(r.str("Sort"))) {
			java.util.Collections.reverse(rows);
		}
		return page(ok("获取成功"), rows, r, 20);
	}

	/**
	 * Content.aspx (and the old Read.aspx): chapter ChapterCode, or the one before/after it
	 * (Direction pre/next; the same chapter when there is none). A paid chapter the UN has not
	 * bought comes with isread "no" and no content: the reader caches any content it gets under
	 * the chapter's code and keeps it after the chapter is bought.
	 */
	private Map<String, Object> content(Req r) {
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		int code = r.num(-1, "ChapterCode");
		String dir = r.str("Direction").toLowerCase();
		Chapter c = s.chapter(b, code);
		if (dir.equals("pre") || dir.equals("next")) {
			Chapter near = null;
			for (Chapter x : b.chapters) {
				if (dir.equals("pre") ? x.code < code : x.code > code && near == null) {
					near = x;
				}
			}
			c = near != null ? near : c;
		}
		if (c == null) {
			return fail("章节不存在");
		}
		User u = viewer(r);
		boolean readable = s.canRead(u, b, c);
		String text = readable ? c.text : "";
		Map<String, Object> d = map("id", String.valueOf(c.id), "novelid", String.valueOf(b.id),
				"chapter_code", String.valueOf(c.code), "chapter_name", c.name, "content", text, "fee", c.fee,
				"wordsize", String.valueOf(Store.words(c.text)), "isread", readable ? "yes" : "no",
				"isfree", c.free ? "yes" : "no", "addtime", Store.fmt(c.time));
		if (u != null && dir.isEmpty() && readable) {
			s.record(u, b, c, System.currentTimeMillis());
		}
		Map<String, Object> a = ok(readable ? "获取成功" : "本章需要订阅");
		a.put("detail", d);
		a.put("userinfo", u != null ? s.userJson(u) : map("id", 0, "username", "", "fee", 0));
		return a;
	}

	/** The UN's reading records (latest first), of one book when NovelId is given. */
	private Map<String, Object> records(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("用户不存在");
		}
		Book only = book(r);
		List<Mark> marks = new ArrayList<>(u.records.values());
		marks.sort(Comparator.comparingLong((Mark m) -> -m.time));
		List<Object> rows = new ArrayList<>();
		for (Mark m : marks) {
			Book b = s.book(String.valueOf(m.novelid));
			Chapter c = b == null ? null : s.chapter(b, m.code);
			if (c != null && (only == null || only == b)) {
				rows.add(map("novelid", String.valueOf(b.id), "title", b.title, "chapter_code", String.valueOf(c.code),
						"chapter_name", c.name, "position", String.valueOf(m.position),
						"readtime", Store.fmt(m.time)));
			}
		}
		return page(ok("获取成功"), rows, r, 10);
	}

	// ---- shelf ----

	/** Bookmark/List: the shelf of the user UN names (newest first). */
	private Map<String, Object> shelf(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("用户不存在");
		}
		List<Mark> marks = new ArrayList<>(u.marks.values());
		marks.sort(Comparator.comparingLong((Mark m) -> -m.time));
		List<Object> rows = new ArrayList<>();
		for (Mark m : marks) {
			Book b = s.book(String.valueOf(m.novelid));
			if (b != null) {
				Map<String, Object> row = s.bookJson(b, u);
				Chapter c = s.chapter(b, m.code);
				if (c != null) {
					row.put("chapterCode", String.valueOf(c.code));
					row.put("chapterTitle", c.name);
					row.put("site", String.valueOf(m.position));
				}
				rows.add(row);
			}
		}
		return page(ok("获取成功"), rows, r, 10);
	}

	private Map<String, Object> shelfAdd(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("请先登录");
		}
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		boolean added = !u.marks.containsKey(b.id);
		Mark m = u.marks.computeIfAbsent(b.id, k -> new Mark());
		m.novelid = b.id;
		m.time = System.currentTimeMillis();
		// ChapterId 0 (the detail page's add) names no chapter: the reading record stays
		Chapter c = r.num(0, "ChapterId") == 0 ? null : s.chapter(b, r.num(-1, "ChapterCode"));
		if (c != null) {
			m.code = c.code;
			m.position = Math.max(0, r.num(0, "Position"));
			s.record(u, b, c, m.time).position = m.position;
		}
		return ok(added ? "加入书架成功" : "书签已更新");
	}

	/** Bookmark/Delete: the books named in Data=[{"novelid":12},...]. */
	private Map<String, Object> shelfDelete(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("请先登录");
		}
		Set<Integer> ids = new LinkedHashSet<>();
		try {
			JsonElement data = JsonParser.parseString(r.str("Data"));
			for (JsonElement x : data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
				JsonElement id = x.isJsonObject() ? x.getAsJsonObject().get("novelid") : null;
				if (id != null && id.isJsonPrimitive()) {
					ids.add(Store.toInt(id.getAsString(), -1));
				}
			}
		} catch (RuntimeException ex) {
			// not JSON: no books
		}
		ids.remove(-1);
		if (ids.isEmpty()) {
			return fail("请选择要移出书架的书");
		}
		int n = 0;
		for (int id : ids) {
			n += u.marks.remove(id) != null ? 1 : 0;
		}
		return ok(n > 0 ? "已移出书架" : "书架中没有这本书");
	}

	// ---- comments ----

	/** Comments of a book (NovelId) or of all an author's books (authorId), newest first. */
	private Map<String, Object> comments(Req r) {
		String author = r.str("AuthorId");
		Book b = book(r);
		if (b == null && author.isEmpty()) {
			return fail(r.str("NovelId").isEmpty() ? "缺少书籍id" : "书籍不存在");
		}
		List<Object> rows = new ArrayList<>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment c = s.comments.get(i);
			Book cb = s.book(String.valueOf(c.novelid));
			if (b != null ? c.novelid == b.id : cb != null && String.valueOf(cb.authorid).equals(author)) {
				rows.add(s.commentJson(c));
			}
		}
		return page(ok("获取成功"), rows, r, 20);
	}

	private Map<String, Object> commentSend(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("请先登录");
		}
		Book b = book(r);
		if (b == null) {
			return fail("书籍不存在");
		}
		String text = r.str("Message");
		if (text.isEmpty()) {
			return fail("请输入评论信息！");
		}
		if (text.length() > 500) {
			return fail("评论不能超过500字");
		}
		Comment c = new Comment();
		c.id = s.newId();
		c.novelid = b.id;
		c.userid = u.id;
		c.message = text;
		c.time = System.currentTimeMillis();
		s.comments.add(c);
		s.remind(b.authorid, u, u.nickname + " 评论了《" + b.title + "》");
		Map<String, Object> a = ok("评论成功");
		a.put("detail", s.commentJson(c));
		return a;
	}

	private Map<String, Object> commentDetail(Req r) {
		Comment c = s.comment(r.str("CommentId"));
		if (c == null) {
			return fail("评论不存在");
		}
		Map<String, Object> a = ok("获取成功");
		a.put("detail", s.commentJson(c));
		return a;
	}

	/**
	 * Replies: of a comment (CommentId, oldest first; with ReplyId, those answering that reply),
	 * addressed to a user (toreplyid), or on the comments of an author's books (AuthorId).
	 */
	private Map<String, Object> replies(Req r) {
		String commentId = r.str("CommentId"), author = r.str("AuthorId"), to = r.str("toreplyid");
		List<Object> rows = new ArrayList<>();
		if (!commentId.isEmpty()) {
			Comment c = s.comment(commentId);
			if (c == null) {
				return fail("评论不存在");
			}
			int replyId = r.num(0, "ReplyId");
			for (Reply x : c.replies) {
				if (replyId == 0 || x.toreply == replyId) {
					rows.add(s.replyJson(c, x));
				}
			}
		} else if (!to.isEmpty() && s.user(Store.toInt(to, -1)) == null) {
			return fail("用户不存在");
		} else if (!author.isEmpty() || !to.isEmpty()) {
			List<Object[]> found = new ArrayList<>();
			for (Comment c : s.comments) {
				Book b = s.book(String.valueOf(c.novelid));
				for (Reply x : c.replies) {
					boolean keep = !to.isEmpty() ? String.valueOf(x.touser).equals(to)
							: b != null && String.valueOf(b.authorid).equals(author);
					if (keep) {
						found.add(new Object[] {c, x});
					}
				}
			}
			found.sort(Comparator.comparingLong(o -> -((Reply) o[1]).time));
			for (Object[] o : found) {
				rows.add(s.replyJson((Comment) o[0], (Reply) o[1]));
			}
		} else {
			return fail("缺少评论id");
		}
		return page(ok("获取成功"), rows, r, 20);
	}

	private Map<String, Object> replySend(Req r) {
		User u = viewer(r);
		if (u == null) {
			return fail("请先登录");
		}
		Comment c = s.comment(r.str("CommentId"));
		if (c == null) {
			return fail("评论不存在");
		}
		String text = r.str("Message");
		if (text.isEmpty()) {
			return fail("请输入回复内容！");
		}
		Reply x = new Reply();
		x.id = s.newId();
		x.userid = u.id;
		x.touser = c.userid;
		x.message = text;
		x.time = System.currentTimeMillis();
		c.replies.add(x);
		s.remind(x.touser, u, u.nickname + " 回复了你: " + text);
		Map<String, Object> a = ok("回复成功");
		a.put("detail", s.replyJson(c, x));
		return a;
	}
}
