/*
 * Tests the signed-in user's profile screens with Robolectric. It covers opening the profile from
 * the me tab, with its avatar viewer and phone row, and showing the names the server sends after a
 * start-up sign-in. It also covers binding a phone on BandphoneActivity, with its blank-field
 * checks and the server's refusals. Before each test linwan is signed in, and the ApiServer from
 * ApiStub.start is kept so the code it issues can be read.
 */
package com.telsario.huanreader.activity;

import static com.telsario.huanreader.activity.BookDetailCase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.stub.api.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The profile of the signed-in user (linwan), its avatar, and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Returned by ApiStub.start before each test; the bind test reads the code the server issued
	 * to a phone from it.
	 */
	private ApiServer server;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void signedIn() {
		server = ApiStub.start();
		ApiStub.signIn("linwan", 2, 500);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the newest toast equals the text, for answers that come back from the server.
	 */
	private static void awaitToast(String text) {
		ApiStub.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static BandphoneActivity bandphone() {
		return Robolectric.buildActivity(BandphoneActivity.class).setup().get();
	}

	@Test
	public void profileFromTheMeTabShowsTheUserTheDefaultHeadAndThePhoneRow() {
		HomeActivity home = SignInTest.meTab();
		home.findViewById(R.id.rlUser).performClick();
		Intent toProfile = shadowOf(home).getNextStartedActivity();
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class, toProfile).setup().get();
		assertEquals("linwan", text(profile, R.id.tvNickName));
		// 500 is the third number linwan is signed in with in signedIn.
		assertEquals("我的余额：500 米粒", text(profile, R.id.tvBalance));

		profile.findViewById(R.id.ivIcon).performClick();
		Intent toIcon = shadowOf(profile).getNextStartedActivity();
		LookIconActivity look = Robolectric.buildActivity(LookIconActivity.class, toIcon).setup().get();
		ImageView icon = (ImageView) look.findViewById(R.id.icon);
		// The viewer's image is checked by the drawable resource it was created from, and a tap on
		// it finishes the viewer.
		assertEquals(R.drawable.head_defualt, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(look.isFinishing());

		profile.findViewById(R.id.rlPhone).performClick();
		// The phone row starts BandphoneActivity for a result, so its intent comes from
		// getNextStartedActivityForResult, not getNextStartedActivity.
		Intent toPhone = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(BandphoneActivity.class.getName(), toPhone.getComponent().getClassName());
	}

	@Test
	public void theMeTabAndTheProfileShowTheUserAsTheServerSendsThem() {
		ApiStub.signOut();
		// Only the username and password go into the stored row; the nickname, phone and icon URL
		// checked below are not in it, so they are expected from the sign-in that LoadingActivity
		// makes with them.
		UserInfo stored = new UserInfo();
		stored.username = "reader01";
		stored.pwd = "123456";
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(stored);
		LoadingActivity start = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ApiStub.await(() -> shadowOf(start).getNextStartedActivity() != null); // 启动时登录

		HomeActivity home = SignInTest.meTab();
		assertEquals("小读者", text(home, R.id.tvName));
		home.findViewById(R.id.rlUser).performClick();
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("小读者", text(profile, R.id.tvNickName));
		assertEquals("13800000001", text(profile, R.id.tvPhone));
		profile.findViewById(R.id.ivIcon).performClick();
		assertEquals("http://img.reader.example/icon/1.png", shadowOf(profile).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void theIssuedCodeBindsThePhoneAndTheProfileShowsIt() {
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		profile.findViewById(R.id.rlPhone).performClick();
		ShadowActivity.IntentForResult toPhone = shadowOf(profile).getNextStartedActivityForResult();
		BandphoneActivity bind = Robolectric.buildActivity(BandphoneActivity.class, toPhone.intent).setup().get();
		type(bind, R.id.etPhone, "13900000002");
		bind.findViewById(R.id.tvGetcode).performClick();
		awaitToast("请查收验证码〜");
		type(bind, R.id.etPass, "linwan66");
		// The code is read only after the get-code toast, so the server has issued one for this
		// phone by then.
		type(bind, R.id.etVcode, server.issuedCode("13900000002"));
		bind.findViewById(R.id.btnSure).performClick();
		ApiStub.await(bind::isFinishing);
		assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());

		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Activities built apart in Robolectric don't pass results to each other, so the binder's
		// result code and intent are handed to the profile by hand before its phone row is
		// checked.
		shadowOf(profile).receiveResult(toPhone.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13900000002", text(profile, R.id.tvPhone));

		// The user that the next start signs in must still be linwan.
		ApiStub.signOut(); // 下次启动用绑定的密码登录
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ApiStub.await(() -> ChatReaderApplication.isLogin);
		assertEquals("linwan", ChatReaderApplication.userInfo.username);
	}

	@Test
	public void blankFieldsAreAskedForInOrder() {
		// Each toast is asserted straight after the click, with no wait. The fields are asked for
		// in the order phone, password, code, and the get-code button asks only for the phone.
		BandphoneActivity bind = bandphone();
		bind.findViewById(R.id.tvGetcode).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		bind.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.etPhone, "13900000002");
		bind.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.etPass, "linwan66");
		bind.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerRefusesACodeItDidNotIssueAndABoundPhone() {
		BandphoneActivity bind = bandphone();
		type(bind, R.id.etPhone, "13900000002");
		type(bind, R.id.etPass, "linwan66");
		// The server never issued this code, so it is refused and the binder stays open.
		type(bind, R.id.etVcode, "000000");
		bind.findViewById(R.id.btnSure).performClick();
		awaitToast("验证码错误");
		assertFalse(bind.isFinishing());

		// 13800000001 is the phone the profile shows for reader01 in the test above, so asking for
		// a code for it is refused as already bound.
		type(bind, R.id.etPhone, "13800000001");
		bind.findViewById(R.id.tvGetcode).performClick();
		awaitToast("该手机号已被绑定");
	}
}
