/*
 * Fakes the active network through Robolectric's ConnectivityManager shadow and broadcasts the
 * connectivity action, so the receiver declared in the manifest passes the change to the open Home
 * and book detail screens. Losing the network shows each screen's error view. A retry once
 * connected hides it and reloads the detail behind a loading dialog, while a retry offline only
 * shows a toast and keeps the error view. Each test starts the stub server again and opens a Home
 * that has finished loading its books.
 */
package com.telsario.huanreader.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.HomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The system's connectivity change reaching the open screens through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
	private Application app;
	private HomeActivity home;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void homeWithItsBooks() {
		ApiStub.start();
		app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// 星河旅店 is a book from the server, so Home has loaded content before the network is lost.
		ApiStub.await(() -> ApiStub.shows(home.getWindow().getDecorView(), "星河旅店"));
	}

	private void network(boolean connected) {
		// connected sets both the detailed state and the isConnected flag; the type is Wi-Fi
		// either way.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so idling it lets the receiver and the
		// screens react before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void losingTheNetworkShowsTheErrorViewsAndRetryReloadsTheDetailPage() {
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(app, BookDetailActivity.class).putExtra("bid", "1002")).setup().get();
		// The detail's loading dialog closes once its data has arrived.
		ApiStub.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		network(false);
		assertEquals(View.VISIBLE, home.findViewById(R.id.loadingError).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.loadingError).getVisibility());

		network(true);
		// Retrying after reconnecting hides the error view at once and shows a loading dialog
		// until the detail has reloaded.
		detail.findViewById(R.id.btnLoading).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.loadingError).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ApiStub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ApiStub.shows(detail.getWindow().getDecorView(), "星河旅店"));
	}

	@Test
	public void retryWhileStillOfflineKeepsTheErrorView() {
		network(false);
		home.findViewById(R.id.btnLoading).performClick();
		// Retrying offline only shows this toast.
		assertEquals("网络连接失败,请打开网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loadingError).getVisibility());
	}
}
