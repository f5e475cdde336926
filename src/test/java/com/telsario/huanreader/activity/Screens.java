package com.telsario.huanreader.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.http.request.DataLoadedListener;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** What these screen tests do as the user or as the app around them. */
final class Screens {

	private Screens() {
	}

	/** The intent a screen's launcher starts from an activity. */
	static Intent launched(Consumer<Activity> launcher) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		launcher.accept(from);
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** A finger put down at ys[0], moved through the other ys and lifted. */
	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 20, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
	}

	/** The row shown for a list position. */
	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** An XListView's "查看更多" footer (its adapter's last row). */
	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static boolean canLoadMore(ListView list) {
		return ((ViewGroup) footer(list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Sends n requests one after the other, each answered with success before the next. */
	static void sendEach(int n, BiConsumer<Integer, DataLoadedListener> send) {
		for (int i = 0; i < n; i++) {
			String[] got = new String[1];
			send.accept(i, new DataLoadedListener() {
				public void onSuccess(String code, String msg, Object datas) {
					got[0] = "ok";
				}

				public void onSuccess(String code, String msg, int totalPage, Object datas) {
					got[0] = "ok";
				}

				public void onFailure(String code, String msg) {
					got[0] = msg;
				}
			});
			ApiStub.await(() -> got[0] != null);
			assertTrue(got[0], "ok".equals(got[0]));
		}
	}
}
