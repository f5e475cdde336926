/*
 * Tests the settings screen and the me tab's exit sheet with Robolectric, with linwan signed in
 * before each test. It covers the version and cache size shown, the cache clean-up dialog, the
 * contact-us screen, and the push switch, which is kept per user and binds an alias. It also
 * covers the three choices of the exit sheet, whose popup is found among the windows that
 * Robolectric's window manager holds.
 */
package com.telsario.huanreader.activity;

import static com.telsario.huanreader.activity.BookDetailCase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.igexin.sdk.PushManager;
import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Settings (push switch, cache, version, contact us) and the exit sheet of the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndExitTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void signedIn() {
		ApiStub.start();
		ApiStub.signIn("linwan", 2, 0);
	}

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void settingsFromTheMeTabShowVersionAndCacheCleanItAndOpenContactUs() throws IOException {
		HomeActivity home = SignInTest.meTab();
		home.findViewById(R.id.rlSetting).performClick();
		Intent toSettings = shadowOf(home).getNextStartedActivity();
		// 有SD卡
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The 2 in the path is the number linwan is signed in with.
		File chapter = new File(CommonUtils.NOVEL_CACHEPATH + "2/1001/1.dat");
		chapter.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(chapter)) {
			out.write(new byte[1536]);
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
		assertEquals("v1.0", text(settings, R.id.tvversionName));
		// 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals as "1.50K".
		assertEquals("1.50K", text(settings, R.id.tvCacheSize));

		settings.findViewById(R.id.cleanCache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btCleanOK).performClick();
		ApiStub.await(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// After cleaning, the size reads "0M" and the chapter file is gone; a second clean has
		// nothing to remove and only shows a toast.
		assertEquals("0M", text(settings, R.id.tvCacheSize));
		assertFalse(chapter.exists());
		settings.findViewById(R.id.cleanCache).performClick();
		assertEquals("暂无缓存数据!", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.rl_contract).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
		assertEquals("联系我们", text(contact, R.id.tvTitle));
	}

	@Test
	public void thePushSwitchIsKeptPerUserAndBindsOrUnbindsTheAlias() {
		Context context = RuntimeEnvironment.getApplication();
		CompoundButton push = (CompoundButton) settings().findViewById(R.id.sbSystemifice);
		assertTrue(push.isChecked());
		push.performClick();
		// The key carries the username and defaults to true, so each user starts with push on;
		// turning it off stores false and leaves no alias bound.
		assertFalse(PreferenceUtil.getBoolean(context, "SYSTEM_NOTIFY_linwan", true));
		assertNull(PushManager.getInstance().boundAlias());

		ApiStub.signIn("zhouyuan", 3, 0);
		// zhouyuan's switch is still on although linwan turned theirs off. Back as linwan, the
		// switch is off again, and turning it on binds alias "2", linwan's number.
		assertTrue(((CompoundButton) settings().findViewById(R.id.sbSystemifice)).isChecked());
		ApiStub.signIn("linwan", 2, 0);
		push = (CompoundButton) settings().findViewById(R.id.sbSystemifice);
		assertFalse(push.isChecked());
		push.performClick();
		assertEquals("2", PushManager.getInstance().boundAlias());
	}

	/** The windows shown over the activity's. */
	private static List<View> windows(Activity a) {
		// Robolectric's window manager shadow lists the views added as windows, the activity's own
		// included.
		ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The exit sheet the "me" tab shows: the popup's window, full screen. */
	private static View exitSheet(HomeActivity home) {
		home.findViewById(R.id.rlExit).performClick();
		List<View> windows = windows(home);
		// The newest window is taken as the popup the exit tap just showed, and it must fill the
		// screen both ways.
		View sheet = windows.get(windows.size() - 1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.getLayoutParams().height);
		return sheet;
	}

	@Test
	public void exitSheetCancelsChangesUserOrFinishesEveryScreen() {
		HomeActivity home = SignInTest.meTab();
		SettingActivity settings = settings();
		// The window count before any sheet; cancel must bring the count back to this.
		int windows = windows(home).size();

		exitSheet(home).findViewById(R.id.cancel).performClick();
		assertEquals(windows, windows(home).size());
		exitSheet(home).findViewById(R.id.changeUser).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Exit must finish the separately built settings screen as well as home, checked once the
		// main looper has idled.
		exitSheet(home).findViewById(R.id.exitApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
