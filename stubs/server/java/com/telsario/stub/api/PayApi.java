package com.telsario.stub.api;

// Part of the stand-in API server (see ApiServer): balances and what draws on them — book and
// chapter orders, top-ups, rewards (props, presents, ranks) — and red packets and the clock.

import com.telsario.stub.api.ApiServer.Api;
import com.telsario.stub.api.ApiServer.Req;
import com.telsario.stub.api.Store.Book;
import com.telsario.stub.api.Store.Chapter;
import com.telsario.stub.api.Store.FeeOption;
import com.telsario.stub.api.Store.Open;
import com.telsario.stub.api.Store.Order;
import com.telsario.stub.api.Store.Prop;
import com.telsario.stub.api.Store.RedPacket;
import com.telsario.stub.api.Store.Reward;
import com.telsario.stub.api.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.telsario.stub.api.ApiServer.fail;
import static com.telsario.stub.api.ApiServer.ok;
import static com.telsario.stub.api.ApiServer.page;
import static com.telsario.stub.api.ApiServer.result;
import static com.telsario.stub.api.Store.UNIT;
import static com.telsario.stub.api.Store.map;

final class PayApi {

	/** Order answers the app also takes as success: already bought, nothing to pay. */
	static final int BOUGHT = 11050, FREE = 11060;

	private final Store s;

	PayApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Api> routes) {
		routes.put("user/order/novel.aspx", this::orderNovel);
		routes.put("user/order/chapter.aspx", this::orderChapter);
		routes.put("user/order/detail.aspx", this::orderDetail);
		routes.put("user/order/list.aspx", r -> orders(r, true));
		routes.put("user/order/consumelist.aspx", r -> orders(r, false));
		routes.put("user/order/feelist.aspx", this::feeList);
		routes.put("product/props/list.aspx", this::props);
		routes.put("product/props/shortcutlist.aspx", this::shortcuts);
		routes.put("user/order/present.aspx", this::present);
		routes.put("rank/novel/list.aspx", r -> rank(r, true));
		routes.put("rank/user/list.aspx", r -> rank(r, false));
		routes.put("redpacket/list.aspx", this::packets);
		routes.put("redpacket/open/update.aspx", this::open);
		routes.put("redpacket/user/list.aspx", this::opened);
		routes.put("product/gettime.aspx", this::time);
	}

	private Map<String, Object> withUser(Map<String, Object> a, User u) {
		a.put("userinfo", s.userJson(u));
		return a;
	}

	private Map<String, Object> orderJson(Order o) {
		Book b = s.book(String.valueOf(o.novelid));
		return map("orderid", o.id, "id", o.id, "type", o.type, "novelid", String.valueOf(o.novelid),
				"title", b == null ? "" : b.title, "author", b == null ? "" : s.authorName(b),
				"cover", b == null ? "" : Store.cover("cover", b.id), "fee", o.fee, "unit", UNIT, "money", o.money,
				"status", o.status, "addtime", Store.fmt(o.time));
	}

	// ---- orders ----

	/** Order/Novel: the whole book, for "novel" and "novelchapter" books, drawn on the balance. */
	private Map<String, Object> orderNovel(Req r) {
		User u = s.un(r.str("UN"), Store.BIND_UN);
		if (u == null) {
			return fail("用户不存在,请重新登录");
		}
		Book b = s.book(r.str("NovelId"));
		if (b == null) {
			return fail("书籍不存在");
		}
		if (b.feetype.equals("chapter")) {
			return fail("本书只能按章订阅");
		}
		if (!b.feetype.equals("novel") && !b.feetype.equals("novelchapter")) {
			return result(FREE, "本书免费,无需订阅");
		}
		if (u.books.contains(b.id)) {
			return result(BOUGHT, "您已订阅本书");
		}
		return buyBook(u, b);
	}

	private Map<String, Object> buyBook(User u, Book b) {
		if (u.fee < b.fee) {
			return fail("余额不足,请先充值");
		}
		u.fee -= b.fee;
		u.books.add(b.id);
		Map<String, Object> a = withUser(ok("订阅成功"), u);
		a.put("orderinfo", orderJson(s.addOrder(u.id, "novel", b.id, 0, b.fee)));
		return a;
	}

	/** Order/Chapter: one chapter; in a "novel" book the chapter's price is the whole book's. */
	private Map<String, Object> orderChapter(Req r) {
		User u = s.un(r.str("UN"), Store.BIND_UN);
		if (u == null) {
			return fail("用户不存在,请重新登录");
		}
		Book b = s.book(r.str("NovelId"));
		if (b == null) {
			return fail("书籍不存在");
		}
		Chapter c = s.chapter(b, r.num(-1, "ChapterCode"));
		if (c == null) {
			return fail("章节不存在");
		}
		if (c.free) {
			return result(FREE, "免费章节,无需订阅");
		}
		if (s.canRead(u, b, c)) {
			return result(BOUGHT, "您已订阅本章");
		}
		if (b.feetype.equals("novel")) {
			return buyBook(u, b);
		}
		if (u.fee < c.fee) {
			return fail("余额不足,请先充值");
		}
		u.fee -= c.fee;
		u.chapters.add(b.id + ":" + c.code);
		Map<String, Object> a = withUser(ok("订阅成功"), u);
		a.put("orderinfo", orderJson(s.addOrder(u.id, "chapter", b.id, c.code, c.fee)));
		return a;
	}

	/** Order/Detail: one of the UN's orders; userinfo.totalfee is the balance after it. */
	private Map<String, Object> orderDetail(Req r) {
		User u = s.byName(r.str("UN"));
		Order o = s.order(r.str("orderid"));
		if (u == null || o == null || o.userid != u.id) {
			return fail("订单不存在");
		}
		Map<String, Object> a = ok("获取成功");
		a.put("orderinfo", orderJson(o));
		Map<String, Object> info = s.userJson(u);
		info.put("totalfee", u.fee);
		a.put("userinfo", info);
		return a;
	}

	/**
	 * Order/List (top-ups; Status=yes: paid only) and Order/ConsumeList (spending; Type=chapter,
	 * novel or present: that kind only), newest first.
	 */
	private Map<String, Object> orders(Req r, boolean topups) {
		User u = s.byName(r.str("UN"));
		if (u == null) {
			return fail("用户不存在");
		}
		String status = r.str("Status");
		String type = r.str("Type");
		List<Object> rows = new ArrayList<>();
		for (int i = s.orders.size() - 1; i >= 0; i--) {
			Order o = s.orders.get(i);
			if (o.userid == u.id && o.type.equals("topup") == topups && (status.isEmpty() || status.equals(o.status))
					&& (type.isEmpty() || type.equals(o.type))) {
				rows.add(orderJson(o));
			}
		}
		return page(ok("获取成功"), rows, r, 20);
	}

	/** feelist: the top-up amounts (money in yuan, fee in 米粒) for a pay type. */
	private Map<String, Object> feeList(Req r) {
		String type = r.str("PayType").toLowerCase();
		if (!type.isEmpty() && !type.matches("alipay|wechat|paynow")) {
			return fail("不支持的支付方式");
		}
		List<Object> rows = new ArrayList<>();
		for (FeeOption f : s.fees) {
			rows.add(map("id", f.id, "money", f.money, "fee", f.fee, "unit", UNIT,
					"brief", f.money + "元=" + f.fee + UNIT));
		}
		return page(ok("获取成功"), rows, r, 100);
	}

	// ---- rewards ----

	private Map<String, Object> props(Req r) {
		List<Object> rows = new ArrayList<>();
		for (Prop p : s.props) {
			rows.add(map("id", p.id, "name", p.name, "count", p.count, "fee", p.fee, "brief", p.brief,
					"icon", Store.cover("props", Store.toInt(p.id, 0))));
		}
		return page(ok("获取成功"), rows, r, 100);
	}

	/** shortcutlist: preset amounts of one prop (PropsId); count is the number of units. */
	private Map<String, Object> shortcuts(Req r) {
		String id = r.str("PropsId");
		Prop p = s.prop(id.isEmpty() ? "1" : id);
		if (p == null) {
			return fail("道具不存在");
		}
		List<Object> rows = new ArrayList<>();
		for (int n : p.shortcuts) {
			rows.add(map("id", p.id, "name", p.name, "count", n, "fee", p.fee,
					"brief", "共" + n * p.count * p.fee + UNIT));
		}
		return page(ok("获取成功"), rows, r, 100);
	}

	/** Present: PropsCount x the prop's count x its fee, drawn on the balance, given to a book. */
	private Map<String, Object> present(Req r) {
		User u = s.byName(r.str("UN"));
		if (u == null) {
			return fail("请先登录");
		}
		Book b = s.book(r.str("NovelId"));
		if (b == null) {
			return fail("书籍不存在");
		}
		Prop p = s.prop(r.str("PropsId"));
		if (p == null) {
			return fail("道具不存在");
		}
		int n = r.num(0, "PropsCount");
		if (n < 1) {
			return fail("请选择打赏数量");
		}
		int cost = n * p.count * p.fee;
		if (u.fee < cost) {
			return fail("余额不足,请先充值");
		}
		u.fee -= cost;
		Reward w = new Reward();
		w.userid = u.id;
		w.novelid = b.id;
		w.propsid = p.id;
		w.count = n;
		w.fee = cost;
		w.time = System.currentTimeMillis();
		s.rewards.add(w);
		s.addOrder(u.id, "present", b.id, 0, cost);
		s.remind(b.authorid, u, u.nickname + " 打赏了《" + b.title + "》" + n * p.count + "个" + p.name);
		return withUser(ok("打赏成功"), u);
	}

	/** Rank lists summed from the rewards: givers to one book (NovelId), or givers overall. */
	private Map<String, Object> rank(Req r, boolean ofBook) {
		Book only = null;
		if (ofBook) {
			only = s.book(r.str("NovelId"));
			if (only == null) {
				return fail("书籍不存在");
			}
		}
		Map<Integer, Integer> sums = new LinkedHashMap<>();
		for (Reward w : s.rewards) {
			Book b = s.book(String.valueOf(w.novelid));
			if (b != null && (only == null || only == b)) {
				sums.merge(w.userid, w.fee, Integer::sum);
			}
		}
		User viewer = s.byName(r.str("UN"));
		List<Object> rows = new ArrayList<>();
		sums.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(e -> {
			User u = s.user(e.getKey());
			if (u != null) {
				Map<String, Object> m = s.personJson(u, viewer);
				m.put("fee", String.valueOf(e.getValue()));
				m.put("consumefee", String.valueOf(e.getValue()));
				rows.add(m);
			}
		});
		return page(ok("获取成功"), rows, r, 10);
	}

	// ---- red packets ----

	private int taken(RedPacket p) {
		int n = 0;
		for (Open o : p.opens) {
			n += o.money;
		}
		return n;
	}

	private Open openBy(RedPacket p, User u) {
		for (Open o : p.opens) {
			if (u != null && o.userid == u.id) {
				return o;
			}
		}
		return null;
	}

	/** RedPacketInfo: status "yes" when it is over for this user (all taken, or already opened). */
	private Map<String, Object> packetJson(RedPacket p, User viewer) {
		Book b = s.book(String.valueOf(p.novelid));
		User from = s.user(p.userid);
		Open mine = openBy(p, viewer);
		boolean over = p.opens.size() >= p.count || mine != null;
		return map("id", String.valueOf(p.id), "novelid", String.valueOf(p.novelid), "title", b == null ? "" : b.title,
				"userid", String.valueOf(p.userid), "nickname", from == null ? "" : from.nickname, "icon", from == null ? "" : s.icon(from), "message", p.message,
				"money", p.money, "count", p.count, "begintime", Store.fmt(p.time), "status", over ? "yes" : "no");
	}

	/** RedPacket/List: the packets of the book being read (NovelId), earliest first. */
	private Map<String, Object> packets(Req r) {
		User u = s.byName(r.str("UN"));
		String novel = r.str("NovelId");
		List<RedPacket> found = new ArrayList<>();
		for (RedPacket p : s.packets) {
			if (novel.isEmpty() || String.valueOf(p.novelid).equals(novel)) {
				found.add(p);
			}
		}
		found.sort((x, y) -> Long.compare(x.time, y.time));
		List<Object> rows = new ArrayList<>();
		for (RedPacket p : found) {
			rows.add(packetJson(p, u));
		}
		return page(ok("获取成功"), rows, r, 100);
	}

	/** Open/Update: once per user, after begintime, while shares last; credits the balance. */
	private Map<String, Object> open(Req r) {
		User u = s.byName(r.str("UN"));
		if (u == null) {
			return fail("请先登录");
		}
		RedPacket p = s.packet(r.str("RedPacketId"));
		if (p == null) {
			return fail("红包不存在");
		}
		if (System.currentTimeMillis() < p.time) {
			return fail("红包还没开始,请稍候");
		}
		if (openBy(p, u) != null) {
			return fail("您已经抢过这个红包了");
		}
		int left = p.count - p.opens.size();
		if (left <= 0) {
			return fail("手慢了,红包已被抢完");
		}
		int remain = p.money - taken(p);
		int money = left == 1 ? remain : Math.max(1, remain / left);
		Open o = new Open();
		o.userid = u.id;
		o.money = money;
		o.time = System.currentTimeMillis();
		p.opens.add(o);
		u.fee += money;
		Map<String, Object> a = withUser(ok("恭喜您抢到" + money + UNIT), u);
		a.put("detail", map("money", money));
		return a;
	}

	/** RedPacket/User/List: the packets the UN opened (newest first), each with the money it got. */
	private Map<String, Object> opened(Req r) {
		User u = s.byName(r.str("UN"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<Object[]> mine = new ArrayList<>();
		for (RedPacket p : s.packets) {
			Open o = openBy(p, u);
			if (o != null) {
				mine.add(new Object[] {p, o});
			}
		}
		mine.sort((x, y) -> Long.compare(((Open) y[1]).time, ((Open) x[1]).time));
		List<Object> rows = new ArrayList<>();
		for (Object[] x : mine) {
			RedPacket p = (RedPacket) x[0];
			Map<String, Object> m = packetJson(p, u);
			m.put("money", ((Open) x[1]).money);
			m.put("addtime", Store.fmt(((Open) x[1]).time));
			rows.add(m);
		}
		return page(ok("获取成功"), rows, r, 20);
	}

	private Map<String, Object> time(Req r) {
		long now = System.currentTimeMillis();
		Map<String, Object> a = ok("获取成功");
		a.put("detail", map("time", Store.fmt(now)));
		return a;
	}
}
