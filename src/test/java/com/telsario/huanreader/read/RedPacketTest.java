/*
 * Opens the reader, then builds and runs the polling service it asked to start, because
 * Robolectric only records started services. The reader's red packet bar then shows either a
 * packet ready to grab or a countdown to the next one. A grab is checked on the screen, on the
 * sender's name and head image, and on the server, where the balance rises by the packet's amount.
 */
package com.telsario.huanreader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.service.TimedPollingSerice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Red packets of the book being read, polled by the service the reader starts. */
public class RedPacketTest extends ReaderTest {

	/** Runs the service the reader started, as the phone would. */
	private void runPolling() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimedPollingSerice.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
		Robolectric.buildService(TimedPollingSerice.class, started).create().startCommand(0, 1);
	}

	@Test
	public void aPacketWhoseTimeHasComeIsOpenedAndItsResultShows() {
		openFromDetail("1001");
		runPolling();
		until(() -> reader.findViewById(R.id.llRedPacket).isShown());
		assertEquals("您有可以抢的红包   ", text(R.id.tvStatus));

		reader.findViewById(R.id.llRedPacket).performClick();
		until(() -> reader.findViewById(R.id.llGrabed).isShown());
		// 16 米粒 grabbed raises reader01's 100 to 116.
		assertEquals("恭喜您抢到16米粒", text(R.id.tvDesc));
		assertEquals("林晚", text(R.id.tvName)); // 发红包的人和头像
		ImageView head = reader.findViewById(R.id.ivAuthorHead);
		// The sender's head is waited for until a bitmap 12 pixels wide is set.
		until(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 12);
		assertEquals(116, server.balance("reader01"));
	}

	/** Packet 802 of book 1004 begins eight minutes after the server starts. */
	@Test
	public void theCountdownShowsInTheLastTenMinutesAndFoldsAway() {
		openFromDetail("1004");
		runPolling();
		until(() -> reader.findViewById(R.id.tvRestTime).isShown());
		assertEquals("距离下一个红包还有", text(R.id.tvStatus));
		// The packet starts eight minutes after the server does, so the countdown reads 08:00 or a
		// little less, hence minutes 07 or 08.
		assertTrue(text(R.id.tvRestTime).matches("0[78]:\\d\\d"));

		// Tapping the bar during the countdown folds it into the small grab icon.
		reader.findViewById(R.id.llRedPacket).performClick();
		assertTrue(reader.findViewById(R.id.ivGrab).isShown());
		assertFalse(reader.findViewById(R.id.llRedPacket).isShown());
	}
}
