/*
 * Tests third-party sign-in on LoginActivity with Robolectric, each test starting signed out. A
 * successful QQ, Weibo or WeChat sign-in finishes the login screen and stores a user whose
 * platform and username prefix name the platform. A cancelled sign-in shows a toast, gives the
 * button back and leaves the app signed out. meTab is also used by ProfileTest and
 * SettingsAndExitTest.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;

import cn.sharesdk.framework.Platform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Third-party sign-in from the "me" tab: QQ, Weibo and WeChat, and a cancelled authorization. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void signedOut() {
		ApiStub.start();
		ApiStub.signOut();
	}

	/** The "me" tab of the home screen. */
	static HomeActivity meTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rbMe).performClick();
		// The tab's rows appear only after the click, so the wait holds until rlUser exists and
		// callers can find it.
		ApiStub.await(() -> home.findViewById(R.id.rlUser) != null);
		return home;
	}

	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void qqSignInFromTheMeTabShowsTheUser() {
		HomeActivity home = meTab();
		View me = home.getWindow().getDecorView();
		// While signed out, the user row reads "点击登录" and opens LoginActivity.
		assertTrue(ApiStub.shows(me, "点击登录"));
		home.findViewById(R.id.rlUser).performClick();
		Intent toLogin = shadowOf(home).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

		login.findViewById(R.id.tvQQ).performClick();
		ApiStub.await(login::isFinishing);
		UserInfo kept = UserDao.getInstance(login).getUser();
		assertEquals("qq", kept.platform);
		assertTrue(kept.username.startsWith("qq_"));
		assertTrue(ChatReaderApplication.isLogin);
		// me is the home screen's window view, so this wait also checks that the me tab updates to
		// the new nickname.
		ApiStub.await(() -> ApiStub.shows(me, ChatReaderApplication.userInfo.nickname)); // 服务器给的昵称
	}

	@Test
	public void weiboAndWechatSignInUnderTheirPlatform() {
		// ids and platforms are indexed together, and each pass builds a new login screen.
		int[] ids = {R.id.tvWeibo, R.id.tvWechat};
		String[] platforms = {"weibo", "wechat"};
		for (int i = 0; i < ids.length; i++) {
			LoginActivity login = login();
			login.findViewById(ids[i]).performClick();
			ApiStub.await(login::isFinishing);
			UserInfo kept = UserDao.getInstance(login).getUser();
			assertEquals(platforms[i], kept.platform);
			assertTrue(kept.username.startsWith(platforms[i] + "_"));
		}
	}

	@Test
	public void aCancelledSignInSaysSoAndGivesTheButtonsBack() {
		LoginActivity login = login();
		// Set before the tap so the next authorization is cancelled.
		Platform.cancelNextSignIn();
		login.findViewById(R.id.tvWeibo).performClick();
		ApiStub.await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.tvWeibo).isEnabled());
		assertFalse(login.isFinishing());
		assertFalse(ChatReaderApplication.isLogin);
	}
}
