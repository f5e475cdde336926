/*
 * Turns battery-change broadcasts into a 0-to-1 fraction and passes it to the callback given at
 * construction.
 */
package com.telsario.huanreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化广播，电量以0~1回调
 */
public class BatteryReceiver extends BroadcastReceiver {

	private final BatteryReceiverBack back;

	public BatteryReceiver(BatteryReceiverBack back) {
		this.back = back;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With the defaults, an intent that lacks the extras gives 0/100 = 0. Level 45 on scale
		// 100 gives 0.45.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		back.upDateBatteryPower((double) level / scale);
	}
}
