/*
 * Opens the honours screen from the me tab with reader01 signed in, then checks its title, its
 * rows, the footer dated today and the back button. ApiStub is started once for the whole class.
 */
package com.telsario.huanreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Honours: the list and its footer dated today. */
@RunWith(RobolectricTestRunner.class)
public class HonorTest {

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Test
	public void honoursFromTheMeTab() {
		// No per-test setup runs in this class, so the test signs in itself.
		ApiStub.signIn("reader01", 1, 100);
		HonorActivity honor = Robolectric.buildActivity(HonorActivity.class, RechargeTest.fromMeTab(R.id.rlHonor)).setup().get();
		ListView list = honor.findViewById(R.id.honorList);

		assertEquals("赏金荣誉", ((TextView) honor.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(ApiStub.shows(list, "盟主"));
		assertTrue(ApiStub.shows(list, "《三体》"));
		// 19 rows and the footer
		assertEquals(20, list.getAdapter().getCount());
		TextView time = (TextView) list.getAdapter().getView(19, null, list).findViewById(R.id.tv_time);
		assertEquals("更新时间  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), time.getText().toString());

		honor.findViewById(R.id.iv_back).performClick();
		assertTrue(honor.isFinishing());
	}
}
