package com.telsario.huanreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.pzlibrary.utils.StringUtil;

public class GeTuiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println("接受推送" + bundle.getInt("action"));
		byte[] payload = bundle.getByteArray("payload");
		if (payload != null) {
			String data = new String(payload);
			System.out.println("推送:" + data);
		} else {
			System.out.println("推送数据为空");
		}
		switch (bundle.getInt("action")) {
		case 10002:
			String cid = bundle.getString("clientid");
			// 个推返回来的CID
			Log.e("TAG", "ID" + cid);
			CommonUtils.CLIENTID = cid;
			break;
		case 10001:
			byte[] pay = bundle.getByteArray("payload");
			if (pay != null) {
				String accept = new String(pay);
				if (StringUtil.isNotBlank(accept)) {
					if (accept.contains("type=props")) {
						Intent rewardIntent = new Intent();
						rewardIntent.putExtra("payloadData", accept);
						rewardIntent.setAction(NovelReadOnlineActivity.READ_REWARD_ACTION);
						context.sendBroadcast(rewardIntent);
						break;
					}
					try {
						String[] data = accept.trim().split(",");
						if (data.length == 0) {
							CommonUtils.MLAUNCHTYPE = 0;
							CommonUtils.MLAUNCHCODE = "";
						} else if (data.length == 1) {
							CommonUtils.MLAUNCHTYPE = Integer.parseInt(data[0]);
							CommonUtils.MLAUNCHCODE = "";
						} else if (data.length == 2) {
							CommonUtils.MLAUNCHTYPE = Integer.parseInt(data[0]);
							CommonUtils.MLAUNCHCODE = data[1];
							CommonUtils.MLAUNCHCODEID = "";
						} else if (data.length >= 3) {
							CommonUtils.MLAUNCHTYPE = Integer.parseInt(data[0]);
							CommonUtils.MLAUNCHCODE = data[1];
							CommonUtils.MLAUNCHCODEID = data[2];
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.MLAUNCHTYPE = 0;
						CommonUtils.MLAUNCHCODE = "";
						CommonUtils.MLAUNCHCODEID = "";
						Log.e("TAG", "透传数据中可能含有异常字符");
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
