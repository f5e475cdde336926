/*
 * Opens the recommendation screen through its launcher for book 1001, passing "2" and the title.
 * The test checks the heading, the single book offered and the detail page that book's row opens.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What to read next once a book is finished. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshData() {
		ApiStub.start();
	}

	@Test
	public void theAuthorsOtherBooksAreOfferedEachOpeningItsDetail() {
		// Screens.launched builds a plain activity, runs the launcher from it and returns the
		// intent the launcher started.
		Intent i = Screens.launched(a -> RecommendActivity.lancherActivity(a, "1001", "2", "青石巷的猫"));
		RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class, i).setup().get();
		ListView books = r.findViewById(R.id.lvBooks);
		ApiStub.await(() -> ApiStub.shows(books, "雨夜茶馆"));
		assertTrue(ApiStub.shows(r.getWindow().getDecorView(), "《青石巷的猫》已经读完了"));
		// the finished book is left out
		assertEquals(1, books.getCount());

		// A count of 1 leaves only that row, so position 0 is 雨夜茶馆, whose detail page must open
		// with bid 1003.
		books.performItemClick(books.getChildAt(0), 0, 0);

		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("bid"));
	}
}
