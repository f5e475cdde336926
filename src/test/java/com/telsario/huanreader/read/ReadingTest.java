/*
 * Reads book 1001 and others through the reader, checking what the page draws, the page and
 * chapter counters, and effects off the screen. Those effects are the chapter cached as a file,
 * the place kept across a reopen, the recommendations after the last page, and presence reported
 * to the server. They also include the receivers the reader drops when it is destroyed. Each
 * chapter fills two pages on the base class's short screen, so crossing into the next chapter
 * takes two turns. The push test reaches the reader through Home instead of a detail page.
 */
package com.telsario.huanreader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.activity.RecommendActivity;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.widget.read.TNovelFontData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Reading: a chapter from the server cached and paged, pages turned by taps and keys. */
public class ReadingTest extends ReaderTest {

	@Test
	public void aBookOpenedFromItsDetailIsCachedPagedAndTurned() throws Exception {
		openFromDetail("1001");

		assertEquals("第一章 雨后的巷口", chapter());
		assertEquals("25.00%", text(R.id.tvProgress)); // 第1章，共4章
		assertTrue(shown().startsWith("雨停的时候"));
		assertEquals(2, pages());
		// Chapter index 0 of book 1001 is cached under 1/1001/0.dat; reading it back as UTF-8 and
		// checking its last sentence shows the whole chapter was written.
		byte[] cached = Files.readAllBytes(new File(CommonUtils.NOVEL_CACHEPATH + "1/1001/0.dat").toPath());
		assertTrue(new String(cached, "UTF-8").endsWith("等一个迟到的朋友。"));

		tap(RIGHT);
		until(() -> page() == 1);
		assertTrue(shown().startsWith("她停下脚步"));
		// Volume down from chapter one's last page opens chapter two at page 0, and volume up from
		// there returns to chapter one's last page, 1, not its first.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> chapter().equals("第二章 旧书店"));
		assertEquals(0, page());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		until(() -> chapter().equals("第一章 雨后的巷口"));
		assertEquals(1, page());
		// LEFT, x 20, turns back within the chapter.
		tap(LEFT);
		until(() -> page() == 0);
	}

	@Test
	public void theReadingPositionIsSavedOnExitAndReopenedNextTime() {
		openFromDetail("1001");
		tap(RIGHT);
		until(() -> page() == 1);
		// Back finishes the reader, and reopening from the detail must restore chapter one at page
		// 1.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());

		openFromDetail("1001");
		assertEquals("第一章 雨后的巷口", chapter());
		assertEquals(1, page());
	}

	@Test
	public void afterTheLastChapterRecommendationsOpen() {
		// Book 1003's newest chapter is its last, so progress reads 100.00% and a turn past its
		// second page leaves the book.
		openFromDetail("1003", R.id.tvChapterName1);
		assertEquals("100.00%", text(R.id.tvProgress));
		tap(RIGHT);
		until(() -> page() == 1);
		tap(RIGHT);

		until(() -> shadowOf(reader).peekNextStartedActivity() != null);
		assertEquals(RecommendActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theClockBatteryBarAndSavedBrightnessFollow() {
		TNovelFontData saved = CommonUtils.getReadRecord(RuntimeEnvironment.getApplication());
		// System brightness is turned off so that the saved 0.4 is the value applied to the
		// window.
		saved.setSystem(false);
		saved.setBrightness(0.4f);
		CommonUtils.saveReadRecord(RuntimeEnvironment.getApplication(), saved);
		openFromDetail("1001");
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		TextView clock = reader.findViewById(R.id.tvTime);
		// Cleared first, so a match proves the reader wrote a fresh HH:mm time.
		clock.setText("");
		until(() -> clock.getText().toString().matches("\\d\\d:\\d\\d"));
		// Level 50 of scale 100 is half charge.
		reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		until(() -> reader.findViewById(R.id.viewBattery).getWidth() == 8); // half of the 17 dp bar, as drawn
	}

	@Test
	public void aPushForABookThatIsGoneSaysTheChaptersCannotBeHad() {
		// Payload 3,9999 is a chapter push, as in the push tests, for book 9999, which the server
		// does not have; Home then starts the reader for it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.com.telsario.huanreader")
				.putExtra("action", 10001).putExtra("payload", "3,9999".getBytes()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// reader() instead of show(), because this reader never gets pages and the wait is for the
		// failure toast.
		reader(shadowOf(home).getNextStartedActivity());
		until(() -> "获取阅读章节失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The reader closed keeps none of the receivers it registered. */
	@Test
	public void aClosedReaderHearsNoMoreBroadcasts() {
		openFromDetail("1001");
		// The full lifecycle down to destroy must leave no registered receiver that is an inner
		// class of the reader.
		readerPage.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotSame(NovelReadOnlineActivity.class, w.broadcastReceiver.getClass().getEnclosingClass());
		}
	}

	/** Presence: a chapter reached is reported online, leaving the reader offline. */
	@Test
	public void readingIsReportedOnlineAndLeavingOffline() {
		openFromDetail("1001");
		// Two presses cross into chapter two, after which the server records reader01 as reading
		// book 1001.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> page() == 1);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(() -> Integer.valueOf(1001).equals(server.reading("reader01")));

		key(KeyEvent.KEYCODE_BACK);
		// Back must clear it, so that server.reading returns null.
		until(() -> server.reading("reader01") == null);
	}
}
