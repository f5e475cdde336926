package com.telsario.huanreader.read;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.utils.FileUtils;
import com.telsario.stub.api.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The reader as the phone shows it, on a screen low enough that each chapter of the seed takes two
 * pages: reader01 (balance 100) signed in, the reader opened from a book's detail or a chapter,
 * pages tapped, keyed and drawn frame by frame (a page turn ends on a drawn frame).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h104dp")
public abstract class ReaderTest {
	static final int LEFT = 20, MIDDLE = 160, RIGHT = 300;
	static ApiServer server;
	ActivityController<NovelReadOnlineActivity> readerPage;
	NovelReadOnlineActivity reader;
	ViewPager pager;

	@BeforeClass
	public static void startApi() {
		server = ApiStub.start();
	}

	@Before
	public void freshData() {
		server = ApiStub.start();
		ApiStub.signIn("reader01", 1, 100);
		// the chapter cache on the phone's storage outlives a test
		FileUtils.deleteDownloadNovel();
	}

	/** Taps "read" on the book's detail and opens the reader it starts. */
	void openFromDetail(String bid) {
		openFromDetail(bid, R.id.btnRead);
	}

	/** Taps a view of the book's detail: read, the newest chapter (tvChapterName1) or the one before. */
	void openFromDetail(String bid, int tapped) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
		TextView chapter = detail.findViewById(R.id.tvChapterName1);
		ApiStub.await(() -> detail.findViewById(R.id.btnRead).isEnabled() && chapter.getText().length() > 0);
		detail.findViewById(tapped).performClick();
		show(shadowOf(detail).getNextStartedActivity());
	}

	/** Opens the reader an intent names and waits for its chapter (or pay view). */
	void show(Intent i) {
		reader(i);
		until(() -> pages() > 0 || reader.findViewById(R.id.btnOrderChapter).isShown());
	}

	void reader(Intent i) {
		readerPage = Robolectric.buildActivity(NovelReadOnlineActivity.class, i).setup();
		reader = readerPage.get();
		pager = reader.findViewById(R.id.vp);
	}

	/** Runs the main looper and draws frames until done holds, then lets a page turn settle. */
	void until(BooleanSupplier done) {
		Canvas c = new Canvas(Bitmap.createBitmap(320, 104, Bitmap.Config.ARGB_8888));
		int[] settle = {5};
		ApiStub.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			reader.getWindow().getDecorView().draw(c);
			return done.getAsBoolean() && settle[0]-- == 0;
		});
	}

	void tap(int x) {
		long t = SystemClock.uptimeMillis();
		View page = onScreen();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 50, 0));
	}

	void key(int code) {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	int pages() {
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	int page() {
		return pager.getCurrentItem();
	}

	String chapter() {
		return text(R.id.tvChapterName);
	}

	String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	/** The page on screen. */
	private View onScreen() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** The text lines drawn on the page on screen. */
	String shown() {
		Canvas c = new Canvas(Bitmap.createBitmap(320, 104, Bitmap.Config.ARGB_8888));
		onScreen().draw(c);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(c);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			s.append(drawn.getDrawnTextEvent(i).text);
		}
		return s.toString();
	}
}
