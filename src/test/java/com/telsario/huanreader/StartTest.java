package com.telsario.huanreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.activity.LoadingActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.utils.LoadingCoverTool;
import com.telsario.stub.api.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's start: the splash screen checks in with the server and moves on to the books tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ApiServer server;
	private LoadingActivity loading;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	/** 每个测试如同新进程:启动页记下的客户端 id、用户名和登录状态清空 */
	static void newProcess() {
		LoadingActivity.cId = "0";
		// userName is set by name through ReflectionHelpers instead of by a direct assignment like
		// cId.
		ReflectionHelpers.setStaticField(LoadingActivity.class, "userName", "");
		ApiStub.signOut();
	}

	@Before
	public void freshProcess() {
		server = ApiStub.start();
		newProcess();
	}

	/** 上次登录存下的用户 */
	static void storedUser(String username, int id, String pwd) {
		UserInfo saved = new UserInfo();
		saved.id = id;
		saved.username = username;
		saved.pwd = pwd;
		// Written to the app's user table, which the splash screen reads to sign this user in with
		// this password.
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(saved);
	}

	/** 这个界面接着打开的界面 */
	static Intent next(Activity a) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds. Each call consumes one
		// started activity, so a second call on the same activity waits for a second start.
		ApiStub.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String msg(Activity a) {
		return ((TextView) a.findViewById(R.id.tvLoadingMsg)).getText().toString();
	}

	/** 服务器按 V 头判断版本：数据里最低 0.9、最新 1.0 */
	private void appVersion(String v) {
		((ChatReaderApplication) context).httpClient.addHeader("V", "MTYD_a." + v);
	}

	@Test
	public void aFirstStartStoresTheDevicesUserAndReachesHomeWithTheServersBooks() throws Exception {
		// A first start: no user is stored yet.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = next(loading);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		UserInfo stored = UserDao.getInstance(context).getUser();
		// The server made a guest user for the device, and its client id starts with CID.
		assertTrue(stored.username.startsWith("guest"));
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"/.huan_reader_user/user.xml").toPath()), "UTF-8");
		// The user file on external storage must hold the guest name and the client id as element
		// text.
		assertTrue(xml, xml.contains(">" + stored.username + "<") && xml.contains(">" + LoadingActivity.cId + "<"));
		assertTrue(LoadingActivity.cId.startsWith("CID"));

		// HomeActivity is built from the splash screen's intent and must show the server's books.
		View home = Robolectric.buildActivity(HomeActivity.class, next).setup().get().getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(home, "星河旅店"));
	}

	@Test
	public void aLaterStartSignsTheStoredUserIn() {
		storedUser("reader01", 1, "123456");

		next(Robolectric.buildActivity(LoadingActivity.class).setup().get());

		assertTrue(ChatReaderApplication.isLogin);
		// fee 100 comes from the server's record for reader01, not from the stored user, which
		// sets none.
		assertEquals(100, ChatReaderApplication.userInfo.fee);

		newProcess(); // 下次启动，存下的密码还在
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertTrue(ChatReaderApplication.isLogin);
	}

	@Test
	public void aStoredUserWithAWrongPasswordGoesHomeNotSignedIn() {
		// Same user with a wrong password: the sign-in fails, but the splash screen still moves
		// on.
		storedUser("reader01", 1, "654321");

		next(Robolectric.buildActivity(LoadingActivity.class).setup().get());

		assertFalse(ChatReaderApplication.isLogin);
	}

	@Test
	public void withoutANetworkItAsksForOneAndGoesOnOnceThereIs() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored. With none, the splash screen shows the
		// retry button instead of checking in.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View retry = loading.findViewById(R.id.btnLoading);
		assertTrue(retry.isShown());

		retry.performClick();
		assertEquals("网络连接失败,请打开网络连接!", ShadowToast.getTextOfLatestToast());
		// Nothing is started while offline.
		assertNull(shadowOf(loading).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		assertEquals(HomeActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	@Test
	public void aFailedCheckOffersARetryByTap() {
		// Requests fail from the first one on, so the message turns into the retry prompt.
		server.down(true);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ApiStub.await(() -> "网络连接失败,点击重试".equals(msg(loading)));

		server.down(false);
		// The message view itself is the retry target.
		loading.findViewById(R.id.tvLoadingMsg).performClick();
		assertEquals(HomeActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	private Dialog updateDialog(String version) {
		// Given the data's lowest 0.9 and newest 1.0, 0.9 gets the optional update and 0.8, below
		// the lowest, gets the forced one.
		appVersion(version);
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The dialog the version check opens is the first dialog to appear, so waiting for any
		// dialog is enough.
		ApiStub.await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anOptionalUpdateQueuesTheDownloadAndGoesHome() {
		Dialog update = updateDialog("0.9");
		assertTrue(ApiStub.shows(update.getWindow().getDecorView(), "修复了阅读器翻页的问题"));

		update.findViewById(R.id.btnUpdateOK).performClick();

		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The app stores the download id under the key plato in the default shared preferences.
		// The shadow DownloadManager's request with that id carries the apk URI.
		long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("plato", -1);
		assertEquals("http://apps.example/download/huanreader.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		assertEquals(HomeActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	@Test
	public void anOptionalUpdatePutOffGoesHome() {
		Dialog update = updateDialog("0.9");

		update.findViewById(R.id.btnUpdateCancel).performClick();

		assertEquals(HomeActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateRefusedClosesTheApp() {
		Dialog update = updateDialog("0.8");
		// On a forced update, the cancel button offers to exit.
		assertTrue(ApiStub.shows(update.getWindow().getDecorView(), "退出"));

		update.findViewById(R.id.btnUpdateCancel).performClick();

		// Refusing a forced update finishes the splash screen without opening home.
		assertTrue(loading.isFinishing());
	}

	@Test
	public void theSplashCoverTheServerAnnouncesShowsOnTheNextStart() {
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		// The wait ends once LoadingCoverTool has the cover the server announced on the first
		// start.
		ApiStub.await(() -> LoadingCoverTool.getInstance().getLoadingCover(context) != null);

		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		// The second start shows that stored cover as a bitmap background.
		assertTrue(again.findViewById(R.id.LoadingBackGround).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void theReadersShortcutOpensTheReaderAtItsBook() {
		// The bInfo extra carries a book id, as the reader's shortcut does.
		Intent shortcut = new Intent(context, LoadingActivity.class).putExtra("bInfo", "1002");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shortcut).setup().get();

		Intent next = next(loading);
		assertEquals(NovelReadOnlineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("Novelid"));
		// The splash screen finishes itself after opening the reader.
		assertTrue(loading.isFinishing());
	}
}
