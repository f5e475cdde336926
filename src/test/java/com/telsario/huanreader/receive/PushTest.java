/*
 * Sends broadcasts to GeTuiPushReceiver as the Getui SDK would: action 10002 with the client id as
 * a string, or 10001 with a payload as bytes. For a book, chapter or community payload, opened()
 * imitates Home being open when the push arrives and then resuming, and returns the screen Home
 * starts. A reward payload is instead rebroadcast to a reader that is already open. The static
 * launch fields of CommonUtils are cleared before each test, since being static they outlive a
 * test.
 */
package com.telsario.huanreader.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.CommunityCenterActivity;
import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.utils.CommonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Getui push messages, sent to the receiver the manifest registers, and Home opening their target. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void fresh() {
		ApiStub.start();
		app = RuntimeEnvironment.getApplication();
		CommonUtils.MLAUNCHTYPE = 0;
		CommonUtils.MLAUNCHCODE = "";
		CommonUtils.MLAUNCHCODEID = "";
	}

	/** What the Getui SDK hands the app: an action code and its data. */
	private void push(int action, String key, Object value) {
		Bundle b = new Bundle();
		b.putInt("action", action);
		// The client id goes in as a string and a payload as a byte array, each under its own
		// Bundle type.
		if (value instanceof String) {
			b.putString(key, (String) value);
		} else {
			b.putByteArray(key, (byte[]) value);
		}
		// Addressed to the receiver class, so it reaches the one the manifest declares.
		app.sendBroadcast(new Intent(app, GeTuiPushReceiver.class).putExtras(b));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home is open, the payload arrives, Home resumes: the screen it starts. */
	private Intent opened(String payload) {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		push(10001, "payload", payload.getBytes());
		// Pausing and resuming Home is what makes it act on the payload; the intent it then starts
		// is the result, or null if none.
		home.pause().resume();
		return shadowOf(home.get()).getNextStartedActivity();
	}

	@Test
	public void theClientIdIsKept() {
		push(10002, "clientid", "cid-42");
		assertEquals("cid-42", CommonUtils.CLIENTID);
	}

	@Test
	public void aBookPushOpensItsDetailPage() {
		// A payload of 2 and a book id is a book push, here for 1002.
		Intent next = opened("2,1002");
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		View detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get().getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(detail, "星河旅店"));
	}

	@Test
	public void aChapterPushOpensTheReader() {
		Intent next = opened("3,1001");
		assertEquals(NovelReadOnlineActivity.class.getName(), next.getComponent().getClassName());
		// The reader gets the book under Novelid and getui under tag.
		assertEquals("1001", next.getStringExtra("Novelid"));
		assertEquals("getui", next.getStringExtra("tag"));
		View reader = Robolectric.buildActivity(NovelReadOnlineActivity.class, next).setup().get().getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(reader, "青石巷的猫"));
	}

	@Test
	public void aRewardPushReachesTheOpenReader() {
		NovelReadOnlineActivity reader = Robolectric.buildActivity(NovelReadOnlineActivity.class,
				new Intent(app, NovelReadOnlineActivity.class).putExtra("Novelid", "1001")).setup().get();
		ApiStub.await(() -> ApiStub.shows(reader.getWindow().getDecorView(), "青石巷的猫"));
		String payload = "type=props&bookid=1001&nickname=林晚&count=2&name=鲜花";
		push(10001, "payload", payload.getBytes());
		// The last recorded broadcast is the one the receiver sent on, carrying the raw payload
		// under payloadData.
		Intent reward = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(NovelReadOnlineActivity.READ_REWARD_ACTION, reward.getAction());
		assertEquals(payload, reward.getStringExtra("payloadData"));
		// The open reader's ReadRewardReceiver is registered for that action, so the reward
		// reaches it.
		assertTrue(shadowOf(app).getReceiversForIntent(reward).get(0) instanceof NovelReadOnlineActivity.ReadRewardReceiver);
	}

	@Test
	public void aCommunityPushOpensTheBooksCommunity() {
		// A payload starting with 4 opens the community, here of book 1001.
		Intent next = opened("4,2,1001");
		assertEquals(CommunityCenterActivity.class.getName(), next.getComponent().getClassName());
		View c = Robolectric.buildActivity(CommunityCenterActivity.class, next).setup().get().getWindow().getDecorView();
		ApiStub.await(() -> ApiStub.shows(c, "秤砣太可爱了，想去青石巷找它。"));
	}

	@Test
	public void aMalformedPayloadOpensNothing() {
		// A first field that is not a number makes Home start no screen.
		assertNull(opened("书,1002"));
	}
}
