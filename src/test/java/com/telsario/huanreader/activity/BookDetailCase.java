package com.telsario.huanreader.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.stub.api.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The book detail tests' start: fresh data, reader01 (id 1, balance 100) signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class BookDetailCase {
	static ApiServer server;

	@BeforeClass
	public static void startApi() {
		server = ApiStub.start();
	}

	@Before
	public void freshData() {
		server = ApiStub.start();
		ApiStub.signIn("reader01", 1, 100);
	}

	/** The detail as a list opens it (from the given screen), once the book has arrived. */
	static BookDetailActivity open(Activity from, String bid) {
		BookDetailActivity.LauncherActivity(from, bid);
		BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, next(from)).setup().get();
		ApiStub.await(() -> a.findViewById(R.id.btnRead).isEnabled());
		return a;
	}

	static BookDetailActivity open(String bid) {
		return open(Robolectric.buildActivity(Activity.class).setup().get(), bid);
	}

	/**
	 * Brings the page back, as from a screen above it, and waits until it has the book that its
	 * onResume fetches again, as a person waits for the page: a tap made sooner is undone when
	 * that answer, computed before the tap's, arrives after it.
	 */
	static void resume(ActivityController<BookDetailActivity> page) {
		Object shown = ReflectionHelpers.getField(page.get(), "bInfo");
		page.resume();
		ApiStub.await(() -> ReflectionHelpers.getField(page.get(), "bInfo") != shown);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String nextScreen(Activity a) {
		Intent i = next(a);
		return i == null ? null : i.getComponent().getShortClassName().replace(".activity.", "");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
