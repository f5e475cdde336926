/*
 * Stand-in for Getui's PushManager (push SDK): no push service is reached; it keeps only
 * whether push is on and the bound alias.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private boolean pushOn;

	private String alias;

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

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		this.alias = null;
		return true;
	}

	/** For tests: the alias bound now, or null. */
	public String boundAlias() {
		return alias;
	}
}
