package com.telsario.huanreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.activity.LoadingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the splash screen checks in with the server and moves on to the books tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Test
	public void startReachesHomeWithTheServersBooks() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent[] next = new Intent[1];
		ApiStub.await(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

		View home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get().getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(home, "星河旅店"));
	}
}
