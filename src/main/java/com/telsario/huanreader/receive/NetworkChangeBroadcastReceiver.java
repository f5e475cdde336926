package com.telsario.huanreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsario.huanreader.utils.BroadcastComm;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// 断网时通知各界面显示加载错误页
		if (info == null || !info.isConnected()) {
			BroadcastComm.sendBroadCast(context, BroadcastComm.NERWORK_CHANGE_BROADCAST);
		}
	}
}
