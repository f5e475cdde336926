/*
 * Stand-in for Getui's PushManager (push SDK): no push service is reached; it keeps only
 * whether push is on.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private boolean pushOn;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		pushOn = true;
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}
}
