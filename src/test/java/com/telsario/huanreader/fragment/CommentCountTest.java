/*
 * Drives two real activities under Robolectric against the API stub. The home screen lists books
 * with their comment counts, and a detail page for book 1002 posts a comment. The test then waits
 * for both screens to show the new count.
 */
package com.telsario.huanreader.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The books tab's comment counts follow a comment added on a book's detail page. */
@RunWith(RobolectricTestRunner.class)
public class CommentCountTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void signedIn() {
		// The stub is started again before each test, as in the request tests, and reader01 is
		// then signed in with id 1.
		ApiStub.start();
		ApiStub.signIn("reader01", 1, 0);
	}

	@After
	public void signedOut() {
		ApiStub.signOut();
	}

	@Test
	public void aCommentOnTheDetailPageRaisesTheBooksTabsCount() {
		View home = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
		// Waits until the home screen's book list has loaded before the detail page is opened.
		ApiStub.await(() -> ApiStub.shows(home, "星河旅店"));
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1002")).setup().get();
		// Book 1002 starts with one comment, so a successful post must move both screens from
		// 评论(1) to 评论(2). The home screen is built first, so the last wait checks that an already
		// showing screen updates.
		ApiStub.await(() -> ApiStub.shows(detail.getWindow().getDecorView(), "评论(1)"));

		((EditText) detail.findViewById(R.id.editComment)).setText("面馆老板是谁？");
		detail.findViewById(R.id.tvSendComment).performClick();
		ApiStub.await(() -> ApiStub.shows(detail.getWindow().getDecorView(), "评论(2)"));
		ApiStub.await(() -> ApiStub.shows(home, "评论(2)"));
	}
}
