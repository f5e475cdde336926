package com.telsario.huanreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host (README's start command): the API stand-in is
 * started and the proxy setting pointed at it, the manifest's launcher activity is started, the
 * main looper runs until the app has moved on to HomeActivity and its first tab lists books, and a
 * PNG of each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int shots;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		for (int screen = 0; intent != null && screen < 5; screen++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("screen: " + cls.getSimpleName());
			intent = run(activity);
			shot(activity);
		}
	}

	/** Runs the looper until the activity starts another one, or until it settles with a list. */
	private Intent run(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			if (listed(activity.getWindow().getDecorView())) {
				return null;
			}
			Thread.sleep(25);
		}
		return null;
	}

	private static boolean listed(View v) {
		if (v instanceof AdapterView && v.isShown()) {
			int items = ((AdapterView<?>) v).getCount();
			if (v instanceof ListView) {
				items -= ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount();
			}
			if (items > 0) {
				return true;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (listed(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void shot(Activity activity) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("saved " + f);
	}
}
