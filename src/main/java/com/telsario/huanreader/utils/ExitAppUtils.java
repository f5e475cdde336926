/*
 * Keeps a process-wide list of activities in a single, eagerly created instance, which activities
 * add themselves to and remove themselves from.
 */
package com.telsario.huanreader.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录当前打开的Activity
 */
public class ExitAppUtils {

	private static final ExitAppUtils instance = new ExitAppUtils();

	/**
	 * Adding the same activity twice keeps two entries, and delActivity removes only one of them.
	 */
	private final List<Activity> activities = new LinkedList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void delActivity(Activity activity) {
		activities.remove(activity);
	}
}
