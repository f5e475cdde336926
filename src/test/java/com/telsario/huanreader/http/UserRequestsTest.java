/*
 * Covers account requests against the stub: the version check that signs a stored user in at
 * start, password login, phone binding with a texted code, third-party sign-in, follows and
 * profile lookups. Helpers build each request's parameters, XOR-encoding the user name and
 * password where the endpoint expects it. Login sends both as given. Several tests check that the
 * server's refusal message reaches the listener, and servedOverTls checks that a given path was
 * reached over HTTPS.
 */
package com.telsario.huanreader.http;

import static com.telsario.huanreader.utils.XorValue.getEncode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.http.request.AttentionOrCancelRequest;
import com.telsario.huanreader.http.request.GetUserInfoRequest;
import com.telsario.huanreader.http.request.GetVcodeRequest;
import com.telsario.huanreader.http.request.LoadingRequest;
import com.telsario.huanreader.http.request.LoginRequest;
import com.telsario.huanreader.http.request.RegisterRequest;
import com.telsario.huanreader.http.request.ThirdAuthLoginRequest;
import com.telsario.huanreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.huanreader.http.request.UnReadRemindCountRequest;
import com.telsario.huanreader.utils.CommonUtils;

import org.junit.Test;

/** Sign-in, phone binding, third-party accounts, profile and follows. */
public class UserRequestsTest extends ApiTest {
	private static final String CHECK = "https://api.reader.example/User/VersionCheckNoUser.aspx";
	private static final String PHONE = "13900000009";

	private static Answer versionCheck(String un, String pwd) {
		// UN and PWD are each encoded with their own key before sending.
		return Answer.of(x -> new LoadingRequest(x).get(CHECK, params("UN",
				getEncode(un, "USERLOGIN_XOR_KEY_PLACEHOLDER"), "PWD", getEncode(pwd, "PASSWORD_XOR_KEY_PLACEHOLDER"))));
	}

	private static Answer getVcode(String phone) {
		// The code type is the registration entry of CommonUtils.VCODE_TYPES, and the stub
		// remembers the code it issued for each phone.
		return Answer.of(x -> new GetVcodeRequest().post("https://api.reader.example/User/ValidateCode.aspx",
				params("Type", CommonUtils.VCODE_TYPES.get("register"), "Phone", phone), x));
	}

	private static Answer bindPhone(String un, String code, String pwd) {
		return Answer.of(x -> new RegisterRequest().post("https://api.reader.example/User/I/BindPhone.aspx",
				params("ValidateCode", code, "UN", getEncode(un, "USER_LOGIN_KEY_PLACEHOLDER"), "PWD",
						getEncode(pwd, "PASSWORD_KEY_PLACEHOLDER"), "Phone", PHONE), x));
	}

	private static Answer login(String un, String pwd) {
		return Answer.of(x -> new LoginRequest().post(HttpComm.LOGIN_URL, params("UN", un, "PWD", pwd), x));
	}

	@Test
	public void versionCheckWithTheStoredPasswordSignsTheUserIn() {
		Answer a = versionCheck("reader01", "123456");

		assertEquals("reader01", a.user.username);
		assertEquals(100, a.user.fee);
	}

	@Test
	public void versionCheckWithAWrongPasswordSignsNobodyIn() {
		Answer a = versionCheck("reader01", "654321");

		// A wrong password is not an error for the version check: the answer succeeds but carries
		// no user.
		assertTrue(a.ok);
		assertNull(a.user);
	}

	@Test
	public void loginWithAWrongPasswordIsRefusedWithTheServersMessage() {
		Answer a = login("reader01", "654321");

		assertFalse(a.ok);
		// The refusal arrives with code "0", while a server outage gives "503" instead, as the
		// next test checks.
		assertEquals("0", a.code);
		assertEquals("用户名或密码错误", a.message);
	}

	@Test
	public void aLoginTheServerCannotServeIsAFailure() {
		server.down(true);

		Answer a = login("reader01", "123456");

		assertFalse(a.ok);
		assertEquals("503", a.code);
	}

	@Test
	public void bindingAPhoneWithTheTextedCodeLetsTheUserLogInWithIt() {
		ApiStub.signIn("poor01", 4, 0);
		assertEquals("1", getVcode(PHONE).code);

		// issuedCode reads back the code the stub sent to PHONE, so the bind uses the right code.
		assertTrue(bindPhone("poor01", server.issuedCode(PHONE), "abc123").ok);

		// After binding, the phone number works as the login name with the new password and signs
		// poor01 in.
		assertEquals("poor01", login(PHONE, "abc123").user.username);
		assertTrue(server.servedOverTls("user/login.aspx"));
	}

	@Test
	public void bindingAPhoneWithAWrongCodeIsRefused() {
		ApiStub.signIn("poor01", 4, 0);
		getVcode(PHONE);

		// Picks "111111" only when the issued code happens to be "000000", so the code sent always
		// differs from the real one.
		Answer a = bindPhone("poor01", "000000".equals(server.issuedCode(PHONE)) ? "111111" : "000000", "abc123");

		assertFalse(a.ok);
		assertEquals("验证码错误", a.message);
	}

	@Test
	public void aCodeForAPhoneBoundToAnotherAccountIsRefused() {
		// This number is already bound to another account in the stub's data, so the code request
		// is refused.
		Answer a = getVcode("13800000001");

		assertFalse(a.ok);
		assertEquals("该手机号已被绑定", a.message);
	}

	@Test
	public void thirdPartyLoginWorksOnceTheIdentityIsRegistered() {
		String login = "https://api.reader.example/User/Auth/Login.aspx";
		Answer before = Answer.of(x -> new ThirdAuthLoginRequest().post(login,
				params("Platform", "QQ", "OpenId", "qq-openid-7", "Token", "t1"), x));
		assertFalse(before.ok);
		assertEquals("该第三方账号尚未注册", before.message);

		// Registers the same platform and open id. The later login with a new token then succeeds
		// and returns a user.
		Answer reg = Answer.of(x -> new ThirdAuthRegisterRequest().post("http://img/qq.png", "小鱼", "", "QQ",
				"qq-openid-7", "t1", x));
		Answer after = Answer.of(x -> new ThirdAuthLoginRequest().post(login,
				params("Platform", "QQ", "OpenId", "qq-openid-7", "Token", "t2"), x));

		assertTrue(reg.ok);
		assertTrue(server.servedOverTls("User/Auth/SecondRegUser.aspx"));
		assertNotNull(after.user.username);
	}

	@Test
	public void followingAUserGivesThemAnUnreadReminder() {
		// reader01 follows user 3, and the unread count is then asked for the followed account.
		// That count arrives in message.
		Answer follow = Answer.of(x -> new AttentionOrCancelRequest().post(HttpComm.ADDFOLLOWER_URL,
				params("UN", "reader01", "UserId", 3), x));
		Answer unread = Answer.of(x -> new UnReadRemindCountRequest().post(HttpComm.UNREAD_REMIND_COUNTS_URL,
				params("UN", "zhouyuan"), x));

		assertTrue(follow.ok);
		assertEquals("1", unread.message);
	}

	@Test
	public void infoOfAnUnknownUserIsRefusedWithTheServersMessage() {
		// Signs in a name and id that the stub has no account for, so the profile lookup is
		// refused.
		ApiStub.signIn("nobody", 99, 0);

		Answer a = Answer.of(x -> new GetUserInfoRequest().getUser(x));

		assertFalse(a.ok);
		assertEquals("用户不存在", a.message);
	}
}
