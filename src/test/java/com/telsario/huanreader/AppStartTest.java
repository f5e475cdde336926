package com.telsario.huanreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.loopj.android.http.RequestParams;
import com.telsario.huanreader.bean.LoadingCover;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.bean.VersionInfo;
import com.telsario.huanreader.http.request.LoadingRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's start: its shared client, set up in onInit, carries the version check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private String clientId;
	private UserInfo user;
	private VersionInfo version;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Test
	public void versionCheckThroughTheSharedClientSignsInAGuest() {
		new LoadingRequest(new LoadingRequest.VersonCheckLisstener() {
			@Override
			public void onSuccess(String cid, UserInfo u, VersionInfo v, String phone, LoadingCover cover) {
				clientId = cid;
				user = u;
				version = v;
			}

			@Override
			public void onFailure(int code, String message) {
				// A failure also sets clientId, so the wait below ends either way and the failed
				// assertion shows the server's message instead of timing out.
				clientId = "failed: " + message;
			}
		}).get("https://api.reader.example/User/VersionCheckNoUser.aspx", new RequestParams());
		ApiStub.await(() -> clientId != null);

		// "0" is the id StartTest.newProcess resets the splash screen to, so any other value shows
		// that the server issued one.
		assertNotEquals("0", clientId);
		assertNotNull(user);
		// the V header that onInit set ("MTYD_a." + versionName 1.0) is up to date
		assertEquals("3", version.updatestatus);
	}
}
