package com.telsario.stub.api;

// Part of the stand-in API server (see ApiServer): accounts, sign-in, profiles, presence, follows,
// reminders and QR login.

import com.telsario.stub.api.ApiServer.Api;
import com.telsario.stub.api.ApiServer.Req;
import com.telsario.stub.api.Store.Book;
import com.telsario.stub.api.Store.Chapter;
import com.telsario.stub.api.Store.Remind;
import com.telsario.stub.api.Store.User;

import java.security.SecureRandom;
import java.util.Map;

import static com.telsario.stub.api.ApiServer.fail;
import static com.telsario.stub.api.ApiServer.ok;
import static com.telsario.stub.api.Store.map;

final class UserApi {

	private final Store s;
	private final SecureRandom random = new SecureRandom();

	UserApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Api> routes) {
		routes.put("user/versionchecknouser.aspx", this::versionCheck);
		routes.put("user/auth/secondreguser.aspx", this::thirdRegister);
		routes.put("user/auth/secondreg.aspx", this::thirdRegister);
		routes.put("user/auth/login.aspx", this::thirdLogin);
		routes.put("user/login.aspx", this::login);
		routes.put("user/validatecode.aspx", this::validateCode);
		routes.put("user/i/bindphone.aspx", this::bindPhone);
		routes.put("user/i/detail.aspx", this::me);
		routes.put("user/i/getfee.aspx", this::me);
		routes.put("user/detail.aspx", this::other);
		routes.put("user/push/present/online.aspx", this::online);
		routes.put("user/push/present/offline.aspx", this::offline);
		routes.put("user/remind/getunreadcount.aspx", this::unread);
		routes.put("user/follower/add.aspx", r -> follow(r, true));
		routes.put("user/follower/cancel.aspx", r -> follow(r, false));
		routes.put("user/auth/qr/scanning.aspx", r -> qr(r, 1));
		routes.put("user/auth/qr/confirmlogin.aspx", r -> qr(r, 2));
		routes.put("user/auth/qr/confirmwait.aspx", r -> qr(r, 0));
	}

	private User plain(Req r) {
		return s.byName(r.str("UN"));
	}

	private static boolean pwdOk(User u, String given, String... keys) {
		if (u.pwd.isEmpty() || given.isEmpty()) {
			return false;
		}
		if (u.pwd.equals(given)) {
			return true;
		}
		for (String k : keys) {
			if (u.pwd.equals(Store.xorDecode(given, k))) {
				return true;
			}
		}
		return false;
	}

	/** Compares dotted versions numerically ("1.10" > "1.9"). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Store.toInt(x[i], 0) : 0, q = i < y.length ? Store.toInt(y[i], 0) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/**
	 * VersionCheckNoUser: signs the device's user in (third-party identity, or UN with PWD when
	 * the account has a password), or creates it (the UN it names, or a new guest), and says
	 * whether the app's version (V header "MTYD_a.<versionName>") must update.
	 */
	private Map<String, Object> versionCheck(Req r) {
		User u = null;
		String message = "检测成功";
		String platform = r.str("Platform"), openid = r.str("OpenId");
		if (!platform.isEmpty() && !openid.isEmpty()) {
			u = s.byOpenId(platform, openid);
			if (u == null) {
				message = "第三方账号未注册,请重新登录";
			}
		} else if (!r.str("UN").isEmpty()) {
			String un = r.str("UN");
			u = s.un(un, Store.VC_UN);
			if (u == null) {
				u = s.newUser(Store.plainOrDecoded(un, Store.VC_UN), "guest");
			} else if (!u.pwd.isEmpty() && !pwdOk(u, r.str("PWD"), Store.VC_PWD)) {
				u = null;
				message = "密码错误,未自动登录";
			}
		} else {
			u = s.newUser(null, "guest");
		}
		String clientId = r.clientId;
		if (clientId == null || clientId.isEmpty() || "0".equals(clientId)) {
			clientId = "CID" + (10000 + s.nextClient++);
		}
		String status = "3";
		String client = r.appVersion == null ? "" : r.appVersion.replaceAll("^.*?(\\d+(\\.\\d+)*)\\s*$", "$1");
		if (client.matches("\\d+(\\.\\d+)*")) {
			status = compare(client, s.version.min) < 0 ? "1" : compare(client, s.version.version) < 0 ? "2" : "3";
		}
		Map<String, Object> a = ok(message);
		a.put("clientid", clientId);
		if (u != null) {
			a.put("userinfo", s.userJson(u));
		}
		a.put("versioninfo", map("updatestatus", status, "comment", s.version.comment, "download", s.version.download));
		a.put("phone", u == null ? "" : u.phone);
		a.put("loadingcover", map("largecover", s.version.cover));
		return a;
	}

	/** SecondRegUser / SecondReg: creates the account of a third-party identity, or updates it. */
	private Map<String, Object> thirdRegister(Req r) {
		String platform = r.str("Platform"), openid = r.str("OpenId");
		if (platform.isEmpty() || openid.isEmpty()) {
			return fail("缺少第三方账号信息");
		}
		String phone = r.str("phone");
		User u = s.byOpenId(platform, openid);
		User owner = s.byPhone(phone);
		if (!phone.isEmpty() && owner != null && owner != u) {
			return fail("该手机号已被绑定");
		}
		boolean created = u == null;
		if (created) {
			User named = s.byName(r.str("UN"));
			u = named != null && named.openid.isEmpty() ? named : s.newUser(null, platform.toLowerCase() + "_");
		}
		u.platform = platform;
		u.openid = openid;
		if (!r.str("NickName").isEmpty() && (created || u.nickname.startsWith("书友"))) {
			u.nickname = r.str("NickName");
		}
		if (!r.str("Icon").isEmpty()) {
			u.icon = r.str("Icon");
		}
		if (!phone.isEmpty()) {
			u.phone = phone;
		}
		return ok(created ? "注册成功" : "该账号已注册");
	}

	private Map<String, Object> thirdLogin(Req r) {
		User u = s.byOpenId(r.str("Platform"), r.str("OpenId"));
		if (u == null) {
			return fail("该第三方账号尚未注册");
		}
		Map<String, Object> a = ok("登录成功");
		a.put("userinfo", s.userJson(u));
		return a;
	}

	/** user/login.aspx: UN (user name or phone) and PWD, both plain text. */
	private Map<String, Object> login(Req r) {
		String un = r.str("UN");
		User u = s.byName(un);
		u = u != null ? u : s.byPhone(un);
		if (u == null || !pwdOk(u, r.str("PWD"))) {
			return fail("用户名或密码错误");
		}
		Map<String, Object> a = ok("登录成功");
		a.put("userinfo", s.userJson(u));
		return a;
	}

	/**
	 * Issues a 6-digit code for a phone no account has (the app asks only to bind one); the "SMS"
	 * is a line on standard output.
	 */
	private Map<String, Object> validateCode(Req r) {
		String phone = r.str("Phone");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if (s.byPhone(phone) != null) {
			return fail("该手机号已被绑定");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(phone, code);
		System.out.println("[API stand-in] SMS to " + phone + ": 验证码 " + code);
		return ok("验证码已发送");
	}

	private String checkCode(Req r, String phone) {
		String code = s.codes.get(phone);
		if (code == null || !code.equals(r.str("ValidateCode"))) {
			return "验证码错误";
		}
		return null;
	}

	/** BindPhone: a code issued for the phone must match; sets the phone and the password. */
	private Map<String, Object> bindPhone(Req r) {
		User u = s.un(r.str("UN"), Store.BIND_UN);
		if (u == null) {
			return fail("用户不存在,请重新登录");
		}
		String phone = r.str("Phone");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		String bad = checkCode(r, phone);
		if (bad != null) {
			return fail(bad);
		}
		User owner = s.byPhone(phone);
		if (owner != null && owner != u) {
			return fail("该手机号已被绑定");
		}
		String pwd = Store.plainOrDecoded(r.str("PWD"), Store.BIND_PWD);
		if (pwd.length() < 6) {
			return fail("密码至少6位");
		}
		u.phone = phone;
		u.pwd = pwd;
		s.codes.remove(phone);
		return ok("绑定成功");
	}

	/** User/I/Detail and User/I/GetFee: the UN's own info, balance included. */
	private Map<String, Object> me(Req r) {
		User u = plain(r);
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> a = ok("获取成功");
		a.put("userinfo", s.userJson(u));
		return a;
	}

	/** User/Detail: another user's public profile (UserId), seen by UN; rewardfee is their books' income. */
	private Map<String, Object> other(Req r) {
		User u = s.user(r.num(-1, "UserId"));
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> info = s.personJson(u, plain(r));
		int income = 0;
		for (Book b : s.books) {
			if (b.authorid == u.id) {
				income += s.rewardFee(b);
			}
		}
		info.put("rewardfee", String.valueOf(income));
		Map<String, Object> a = ok("获取成功");
		a.put("userinfo", info);
		return a;
	}

	/** Online: the UN is reading NovelId at ChapterCode/Position; this is its reading record. */
	private Map<String, Object> online(Req r) {
		User u = plain(r);
		if (u == null) {
			return fail("用户不存在");
		}
		Book b = s.book(r.str("NovelId"));
		if (b == null) {
			return fail("书籍不存在");
		}
		Chapter c = s.chapter(b, r.num(-1, "ChapterCode"));
		if (c != null) {
			s.record(u, b, c, System.currentTimeMillis()).position = Math.max(0, r.num(0, "Position"));
		}
		s.online.put(u.id, b.id);
		return ok("已上线");
	}

	private Map<String, Object> offline(Req r) {
		User u = plain(r);
		if (u == null) {
			return fail("用户不存在");
		}
		s.online.remove(u.id);
		return ok("已下线");
	}

	private Map<String, Object> unread(Req r) {
		User u = plain(r);
		if (u == null) {
			return fail("用户不存在");
		}
		int n = 0;
		for (Remind m : s.reminds) {
			n += m.userid == u.id ? 1 : 0;
		}
		Map<String, Object> a = ok("获取成功");
		a.put("item", map("unreadcount", String.valueOf(n)));
		return a;
	}

	private Map<String, Object> follow(Req r, boolean add) {
		User u = plain(r);
		if (u == null) {
			return fail("请先登录");
		}
		User t = s.user(r.num(-1, "UserId"));
		if (t == null) {
			return fail("用户不存在");
		}
		if (t == u) {
			return fail("不能关注自己");
		}
		boolean following = u.follows.contains(t.id);
		if (add) {
			if (following) {
				return ok("已经关注过了");
			}
			u.follows.add(t.id);
			s.remind(t.id, u, u.nickname + " 关注了你");
			return ok("关注成功");
		}
		if (!following) {
			return fail("还没有关注该用户");
		}
		u.follows.remove(Integer.valueOf(t.id));
		return ok("已取消关注");
	}

	/** QR login: the app scans (1) and confirms (2) a code; the web page waits (0) for it. */
	private Map<String, Object> qr(Req r, int step) {
		String code = r.str("Code");
		if (code.isEmpty()) {
			return fail("二维码无效");
		}
		int[] st = s.qr.get(code);
		if (step == 0) {
			if (st == null) {
				return fail("等待扫描");
			}
			if (st[0] < 2) {
				return fail("已扫描,等待确认");
			}
			Map<String, Object> a = ok("已确认登录");
			a.put("userinfo", s.userJson(s.user(st[1])));
			return a;
		}
		User u = plain(r);
		if (u == null) {
			return fail("请先登录");
		}
		if (step == 1) {
			s.qr.put(code, new int[] {1, u.id});
			return ok("扫描成功,请确认登录");
		}
		if (st == null || st[1] != u.id) {
			return fail("请先扫描二维码");
		}
		st[0] = 2;
		return ok("登录成功");
	}
}
