package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message board: no messages are fetched; a pull down ends after a second. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Test
	public void theBoardOpensWithItsListAndARefreshEndsASecondLater() {
		WordsActivity w = Robolectric.buildActivity(WordsActivity.class,
				Screens.launched(a -> WordsActivity.LauncherActivity(a, 0))).setup().get();
		ListView list = w.findViewById(R.id.wordsList);
		assertTrue(ApiStub.shows(w.getWindow().getDecorView(), "留言板"));
		// the refresh header and the load-more footer, no rows
		assertEquals(2, list.getCount());

		Screens.drag(list, 0, 20, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(ApiStub.shows(list, "正在加载..."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(ApiStub.shows(list, "下拉刷新"));
	}
}
