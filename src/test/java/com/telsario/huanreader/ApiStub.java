package com.telsario.huanreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.huanreader.bean.UserInfo;
import com.telsario.pzlibrary.App;
import com.telsario.pzlibrary.http.ApiHttpClient;
import com.telsario.stub.api.ApiServer;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The API stand-in for tests: one server per Robolectric sandbox, the app's HTTP client pointed at
 * it through http.proxyHost/http.proxyPort, its https certificate trusted through
 * javax.net.ssl.trustStore.
 */
public final class ApiStub {
	private static ApiServer server;
	private static AsyncHttpClient lastClient;

	private ApiStub() {
	}

	/**
	 * Starts the stand-in, or gives its data the seed's again. Call it from @BeforeClass, before
	 * the Application that reads the proxy setting is made, and from @Before for fresh data.
	 */
	public static synchronized ApiServer start() {
		settle();
		// The https URLs reach it through CONNECT. The app's client trusts what the JVM's default
		// TLS context trusts, made once per JVM with the first Application: before that, the trust
		// store is the stand-in's certificate (made once per JVM).
		try {
			System.setProperty("javax.net.ssl.trustStore", ApiServer.keyStore().getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.STORE_PASSWORD);
		if (server == null) {
			// Here every test has its own Application and so its own AsyncHttpClient, and now and
			// then a request fails before it is sent with "Connection has been shut down" (an
			// InterruptedIOException); a phone keeps one client. The tests send such a request again.
			AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
			server = ApiServer.start(0);
		} else {
			server.reset();
		}
		// Each Robolectric sandbox (another @GraphicsMode or @Config) loads this class afresh and
		// so has its own server: the proxy is pointed at this one again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Lets the requests that the last test's Application sent end, and drops their answers, as
	 * Robolectric drops what a test leaves on the main looper, before the data is the seed's again:
	 * a late balance answer for the last test's user would otherwise land in this test.
	 */
	private static void settle() {
		App app = App.getInstance();
		AsyncHttpClient client = null;
		if (app != null) {
			try {
				Field f = ApiHttpClient.class.getDeclaredField("httpClient");
				f.setAccessible(true);
				client = (AsyncHttpClient) f.get(app.getApiHttpClient());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (lastClient != null && lastClient != client) {
			ExecutorService pool = lastClient.getThreadPool();
			pool.shutdown();
			try {
				pool.awaitTermination(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
		}
		lastClient = client;
	}

	/** The user as the app holds it once signed in. */
	public static UserInfo signIn(String username, int id, int fee) {
		UserInfo u = new UserInfo();
		u.username = username;
		u.id = id;
		u.fee = fee;
		ChatReaderApplication.userInfo = u;
		ChatReaderApplication.isLogin = true;
		return u;
	}

	/** No user, as the app holds it once signed out. */
	public static void signOut() {
		ChatReaderApplication.userInfo = new UserInfo();
		ChatReaderApplication.isLogin = false;
	}

	/** Runs the main looper until done holds; fails after 30 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether a shown TextView under root has this text. */
	public static boolean shows(View root, String text) {
		return find(root, text) != null;
	}

	/** The first shown TextView under root with this text, or null. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
