package com.telsario.stub.api;

// Part of the stand-in API server (see ApiServer): its in-memory data, loaded fresh from
// /api-seed.json at each start, and the JSON shapes the app's parsers and beans read.

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

	static final String UNIT = "米粒";
	/**
	 * The XorValue keys the app encodes UN and PWD with: VC_* for User/VersionCheckNoUser
	 * (LoadingActivity), BIND_* for User/I/BindPhone (BandphoneActivity) and the UN of
	 * User/Order/Novel and User/Order/Chapter, CHECK_UN for Product/CheckList (UserUtil).
	 */
	static final String VC_UN = "USERLOGIN_XOR_KEY_PLACEHOLDER", VC_PWD = "PASSWORD_XOR_KEY_PLACEHOLDER",
			BIND_UN = "USER_LOGIN_KEY_PLACEHOLDER", BIND_PWD = "PASSWORD_KEY_PLACEHOLDER", CHECK_UN = "YOUR_XOR_KEY";
	static final long DAY = 24L * 3600 * 1000;

	// ---- data (Gson fills the seed fields; transient fields are runtime state) ----

	static class User {
		int id;
		String username, pwd = "", nickname = "", icon = "", phone = "", introduce = "";
		int fee;
		String platform = "", openid = "";
		List<Integer> shelf = new ArrayList<>();
		List<String> bought = new ArrayList<>();
		List<Integer> follows = new ArrayList<>();
		transient Set<Integer> books = new HashSet<>();
		transient Set<String> chapters = new HashSet<>();
		transient LinkedHashMap<Integer, Mark> marks = new LinkedHashMap<>();
		transient LinkedHashMap<Integer, Mark> records = new LinkedHashMap<>();
	}

	static class Mark {
		/** code -1: no chapter yet */
		int novelid, code = -1, position;
		long time;
	}

	static class Chapter {
		String name, text;
		int days;
		transient int code, id, fee;
		transient boolean free;
		transient long time;
	}

	static class Book {
		int id, authorid, hits, fav, fee, chapterfee, free;
		String title, tags = "", shortdesc = "", longdesc = "", status = "", cp = "", feetype = "free";
		List<Chapter> chapters = new ArrayList<>();
	}

	static class Reply {
		int id, userid, toreply, touser;
		String message;
		int hours;
		transient long time;
	}

	static class Comment {
		int id, novelid, userid, hours;
		String message;
		List<Integer> praise = new ArrayList<>();
		List<Reply> replies = new ArrayList<>();
		transient long time;
	}

	static class Prop {
		String id, name, brief = "";
		int count, fee;
		List<Integer> shortcuts = new ArrayList<>();
	}

	static class FeeOption {
		String id, money;
		int fee;
	}

	static class RecClass {
		String id, parent = "", name;
		/** a community class: its items are hot comments of its books */
		boolean community;
		List<Integer> books = new ArrayList<>();
	}

	static class Open {
		int userid, money;
		long time;
	}

	static class RedPacket {
		int id, novelid, userid, money, count, begin;
		String message = "";
		transient long time;
		transient List<Open> opens = new ArrayList<>();
	}

	static class Reward {
		int userid, novelid, count, fee;
		String propsid;
		long time;
	}

	static class Order {
		String id, type, feeid = "", status = "yes", money = "";
		int userid, novelid, code, fee;
		long time;
	}

	/** A reminder for a user (counted by User/Remind/GetUnReadCount). */
	static class Remind {
		int userid;
		String message;
	}

	static class Version {
		String version = "1.0", min = "1.0", comment = "", download = "", cover = "";
	}

	static class Seed {
		Version version = new Version();
		List<User> users = new ArrayList<>();
		List<Book> books = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		List<Prop> props = new ArrayList<>();
		List<FeeOption> fees = new ArrayList<>();
		List<RecClass> recclasses = new ArrayList<>();
		List<RedPacket> redpackets = new ArrayList<>();
		List<Reward> rewards = new ArrayList<>();
		List<Order> topups = new ArrayList<>();
	}

	// ---- state ----

	final long start = System.currentTimeMillis();
	final Version version;
	final List<User> users;
	final List<Book> books;
	final List<Comment> comments;
	final List<Prop> props;
	final List<FeeOption> fees;
	final List<RecClass> classes;
	final List<RedPacket> packets;
	final List<Reward> rewards;
	final List<Order> orders = new ArrayList<>();
	final List<Remind> reminds = new ArrayList<>();
	/** phone -> validate code issued by User/ValidateCode */
	final Map<String, String> codes = new HashMap<>();
	/** QR login code -> [state, userid]; state 1 scanned, 2 confirmed */
	final Map<String, int[]> qr = new HashMap<>();
	/** user id -> id of the book being read (Push/Present/Online) */
	final Map<Integer, Integer> online = new HashMap<>();
	int nextId = 100000, nextClient = 1;

	Store() {
		Seed s;
		try (InputStream in = Store.class.getResourceAsStream("/api-seed.json")) {
			if (in == null) {
				throw new IllegalStateException("api-seed.json not on the classpath");
			}
			s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		version = s.version;
		users = s.users;
		books = s.books;
		comments = s.comments;
		props = s.props;
		fees = s.fees;
		classes = s.recclasses;
		packets = s.redpackets;
		rewards = s.rewards;
		int maxUser = 0;
		for (Book b : books) {
			for (int i = 0; i < b.chapters.size(); i++) {
				Chapter c = b.chapters.get(i);
				c.code = i;
				c.id = b.id * 100 + c.code;
				c.time = start - c.days * DAY;
				c.free = "free".equals(b.feetype) || c.code < b.free;
				c.fee = c.free ? 0 : "novel".equals(b.feetype) ? b.fee : b.chapterfee;
			}
		}
		for (User u : users) {
			maxUser = Math.max(maxUser, u.id);
			for (int bid : u.shelf) {
				Mark m = new Mark();
				m.novelid = bid;
				m.time = start;
				u.marks.put(bid, m);
			}
			// a purchase in the seed is an order too (Order/ConsumeList lists it)
			for (String b : u.bought) {
				String[] bc = b.split(":");
				Book k = book(bc[0]);
				if (b.contains(":")) {
					u.chapters.add(b);
					addOrder(u.id, "chapter", k.id, toInt(bc[1], 0), chapter(k, toInt(bc[1], 0)).fee).time = start - DAY;
				} else {
					u.books.add(Integer.parseInt(b));
					addOrder(u.id, "novel", k.id, 0, k.fee).time = start - DAY;
				}
			}
		}
		for (Comment c : comments) {
			c.time = start - c.hours * 3600_000L;
			for (Reply r : c.replies) {
				r.time = start - r.hours * 3600_000L;
				r.touser = r.touser == 0 ? c.userid : r.touser;
			}
		}
		for (RedPacket p : packets) {
			p.time = start + p.begin * 60_000L;
		}
		for (Reward r : rewards) {
			Prop p = prop(r.propsid);
			r.fee = r.count * p.count * p.fee;
			r.time = start - DAY;
			addOrder(r.userid, "present", r.novelid, 0, r.fee).time = r.time;
		}
		for (Order o : s.topups) {
			FeeOption f = feeOption(o.feeid);
			addOrder(o.userid, "topup", 0, 0, f.fee).money = f.money;
		}
		nextId = Math.max(nextId, maxUser + 1);
	}

	synchronized int newId() {
		return nextId++;
	}

	// ---- lookups ----

	User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User byName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (User u : users) {
			if (name.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	User byPhone(String phone) {
		for (User u : users) {
			if (!u.phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User byOpenId(String platform, String openid) {
		for (User u : users) {
			if (!u.openid.isEmpty() && u.openid.equals(openid) && u.platform.equalsIgnoreCase(platform)) {
				return u;
			}
		}
		return null;
	}

	/** The user a request's UN names: the plain name first, then the name decoded with key. */
	User un(String un, String key) {
		User u = byName(un);
		if (u == null && key != null) {
			u = byName(xorDecode(un, key));
		}
		return u;
	}

	Book book(String id) {
		int n = toInt(id, -1);
		for (Book b : books) {
			if (b.id == n) {
				return b;
			}
		}
		return null;
	}

	Chapter chapter(Book b, int code) {
		for (Chapter c : b.chapters) {
			if (c.code == code) {
				return c;
			}
		}
		return null;
	}

	Comment comment(String id) {
		int n = toInt(id, -1);
		for (Comment c : comments) {
			if (c.id == n) {
				return c;
			}
		}
		return null;
	}

	Prop prop(String id) {
		for (Prop p : props) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	FeeOption feeOption(String id) {
		for (FeeOption f : fees) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	RecClass recClass(String id) {
		for (RecClass c : classes) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	RedPacket packet(String id) {
		int n = toInt(id, -1);
		for (RedPacket p : packets) {
			if (p.id == n) {
				return p;
			}
		}
		return null;
	}

	Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** A new account; a blank name gets one made from its id. */
	User newUser(String name, String prefix) {
		User u = new User();
		u.id = newId();
		u.username = name == null || name.isEmpty() ? prefix + u.id : name;
		u.nickname = "书友" + u.id;
		users.add(u);
		return u;
	}

	// ---- derived values ----

	int fav(Book b) {
		int n = b.fav;
		for (User u : users) {
			n += u.marks.containsKey(b.id) ? 1 : 0;
		}
		return n;
	}

	boolean canRead(User u, Book b, Chapter c) {
		return c.free || u != null && (u.books.contains(b.id) || u.chapters.contains(b.id + ":" + c.code));
	}

	int commentCount(Book b) {
		int n = 0;
		for (Comment c : comments) {
			if (c.novelid == b.id) {
				n++;
			}
		}
		return n;
	}

	int rewardFee(Book b) {
		int n = 0;
		for (Reward r : rewards) {
			if (r.novelid == b.id) {
				n += r.fee;
			}
		}
		return n;
	}

	/** Everything the user has spent: orders and rewards. */
	int spent(User u) {
		int n = 0;
		for (Order o : orders) {
			if (o.userid == u.id && !"topup".equals(o.type)) {
				n += o.fee;
			}
		}
		return n;
	}

	int level(User u) {
		return Math.min(10, 1 + spent(u) / 100);
	}

	static int words(String text) {
		return text.replaceAll("\\s", "").length();
	}

	int words(Book b) {
		int n = 0;
		for (Chapter c : b.chapters) {
			n += words(c.text);
		}
		return n;
	}

	static String shortWords(int n) {
		return n < 10000 ? String.valueOf(n) : String.format(Locale.ROOT, "%.1f万", n / 10000.0);
	}

	Order addOrder(int userid, String type, int novelid, int code, int fee) {
		Order o = new Order();
		o.id = "HY" + newId();
		o.userid = userid;
		o.type = type;
		o.novelid = novelid;
		o.code = code;
		o.fee = fee;
		o.time = System.currentTimeMillis();
		orders.add(o);
		return o;
	}

	/** A reminder for user to, unless from is that user or the same one is already waiting. */
	void remind(int to, User from, String message) {
		if (from != null && from.id == to) {
			return;
		}
		for (Remind x : reminds) {
			if (x.userid == to && x.message.equals(message)) {
				return;
			}
		}
		Remind r = new Remind();
		r.userid = to;
		r.message = message;
		reminds.add(r);
	}

	/**
	 * The user's reading record of the book, now at chapter c (its position starts at 0 when the
	 * chapter changes); the caller sets the position when it knows it.
	 */
	Mark record(User u, Book b, Chapter c, long time) {
		Mark m = u.records.computeIfAbsent(b.id, k -> new Mark());
		if (m.code != c.code) {
			m.position = 0;
		}
		m.novelid = b.id;
		m.code = c.code;
		m.time = time;
		return m;
	}

	// ---- JSON shapes ----

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	static String cover(String kind, int id) {
		return "http://img.reader.example/" + kind + "/" + id + ".png";
	}

	String icon(User u) {
		return u.icon.isEmpty() ? cover("icon", u.id) : u.icon;
	}

	/** UserInfo (id, username, fee) plus the public profile fields. Login secrets stay out. */
	Map<String, Object> userJson(User u) {
		return map("id", u.id, "userid", String.valueOf(u.id), "username", u.username, "nickname", u.nickname,
				"icon", icon(u), "fee", u.fee, "phone", u.phone, "introduce", u.introduce, "level", level(u),
				"levelinfo", map("level", level(u)));
	}

	/** A user as a rank row or another user's profile (User/Detail). */
	Map<String, Object> personJson(User u, User viewer) {
		return map("userid", String.valueOf(u.id), "id", u.id, "username", u.username, "nickname", u.nickname,
				"icon", icon(u), "introduce", u.introduce, "levelinfo", map("level", level(u)), "isfollow",
				viewer != null && viewer.follows.contains(u.id) ? "yes" : "no");
	}

	String authorName(Book b) {
		User a = user(b.authorid);
		return a == null ? "" : a.nickname;
	}

	/** BookInfo as Product/Detail, Product/List and Bookmark/List send it. */
	Map<String, Object> bookJson(Book b, User viewer) {
		Chapter last = b.chapters.isEmpty() ? null : b.chapters.get(b.chapters.size() - 1);
		String price = "novel".equals(b.feetype) ? b.fee + UNIT + "/本"
				: "chapter".equals(b.feetype) || "novelchapter".equals(b.feetype) ? b.chapterfee + UNIT + "/章" : "免费";
		int wordsize = words(b);
		return map("id", String.valueOf(b.id), "novelid", String.valueOf(b.id), "title", b.title,
				"author", authorName(b), "authorid", String.valueOf(b.authorid),
				"large_cover", cover("cover", b.id), "small_cover", cover("cover", b.id),
				"thumb_cover", cover("cover", b.id), "tags", b.tags, "shortdesc", b.shortdesc,
				"longdesc", b.longdesc, "hits", String.valueOf(b.hits), "fav_count", String.valueOf(fav(b)),
				"comment_count", String.valueOf(commentCount(b)), "rewardfee", String.valueOf(rewardFee(b)),
				"updatestatus", b.status, "cp_name", b.cp, "feetype", b.feetype, "fee", b.fee, "unit", UNIT,
				"chapter_wordsize_price", price, "wordsize", String.valueOf(wordsize),
				"shortwordsize", shortWords(wordsize),
				"chapter_count", String.valueOf(b.chapters.size()), "chaptertotal", String.valueOf(b.chapters.size()),
				"lastchaptercode", last == null ? "0" : String.valueOf(last.code),
				"lastchaptername", last == null ? "" : last.name,
				"lastchapterupdatetime", last == null ? "" : fmt(last.time),
				"bookmark_status", viewer != null && viewer.marks.containsKey(b.id) ? "yes" : "no");
	}

	/** TChapterListData plus what a chapter list adapter may show. */
	Map<String, Object> chapterJson(Book b, Chapter c, User viewer) {
		return map("id", String.valueOf(c.id), "novelid", String.valueOf(b.id), "chapter_code", String.valueOf(c.code),
				"chapter_name", c.name, "addtime", fmt(c.time), "wordsize", String.valueOf(words(c.text)),
				"fee", c.fee, "isfree", c.free ? "yes" : "no", "isread", canRead(viewer, b, c) ? "yes" : "no");
	}

	Map<String, Object> commentJson(Comment c) {
		User u = user(c.userid);
		Book b = book(String.valueOf(c.novelid));
		return map("id", String.valueOf(c.id), "novelid", String.valueOf(c.novelid),
				"title", b == null ? "" : b.title, "authorid", b == null ? "" : String.valueOf(b.authorid),
				"userid", String.valueOf(c.userid), "username", u == null ? "" : u.username,
				"nickname", u == null ? "" : u.nickname, "icon", u == null ? "" : icon(u),
				"levelinfo", map("level", u == null ? 1 : level(u)),
				"message", c.message, "addtime", fmt(c.time));
	}

	Map<String, Object> replyJson(Comment c, Reply r) {
		User u = user(r.userid);
		return map("id", String.valueOf(r.id), "toreplyid", String.valueOf(r.toreply),
				"novelid", String.valueOf(c.novelid), "userid", String.valueOf(r.userid), "username", u == null ? "" : u.username,
				"nickname", u == null ? "" : u.nickname, "icon", u == null ? "" : icon(u),
				"message", r.message, "addtime", fmt(r.time));
	}

	// ---- text helpers ----

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(t);
	}

	/** Parses the date forms the app sends; -1 when it cannot. */
	static long parseTime(String s) {
		if (s == null) {
			return -1;
		}
		for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				f.setLenient(false);
				return f.parse(s.trim()).getTime();
			} catch (ParseException e) {
				// next form
			}
		}
		return -1;
	}

	static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The app's XorValue.getEncode: each char XOR the key's chars in turn, then Base64 of UTF-8. */
	static String xorEncode(String value, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			sb.append((char) (value.charAt(i) ^ key.charAt(i % key.length())));
		}
		return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A value the app may send plain or XorValue-encoded: the decoded text when the value is an
	 * exact encoding of printable text, else the value itself.
	 */
	static String plainOrDecoded(String value, String key) {
		String d = xorDecode(value, key);
		if (d != null && !d.isEmpty() && d.chars().allMatch(ch -> ch >= 0x20) && xorEncode(d, key).equals(value.trim())) {
			return d;
		}
		return value;
	}

	/** Undoes xorEncode; null when the text is not Base64. */
	static String xorDecode(String value, String key) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			String s = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				sb.append((char) (s.charAt(i) ^ key.charAt(i % key.length())));
			}
			return sb.toString();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
