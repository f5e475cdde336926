/*
 * Holds the action strings and extra keys for the app's broadcasts, plus static helpers that
 * register receivers and send broadcasts through a Context. A sender and its receivers must use
 * the same action constant and extra keys. Every intent here is implicit and sent with
 * Context.sendBroadcast. Callers own unregistering the receivers they register.
 */
package com.telsario.huanreader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastComm {
	/**
	 * 关注刷新活动广播常量
	 */
	public final static String ATTENTION_BROADCAST = "attention_broadcast";
	/**
	 * 退出activity广播常量
	 */
	public final static String EXIT_ACTIVITY_BROADCAST = "exit_activity_broascast";

	/**
	 * 个推消息广播
	 */
	public final static String GETUI_BROADCAST = "getui_broadcast";
	
	/**
	 * @see 网络变化
	 */
	public final static String NERWORK_CHANGE_BROADCAST = "nerwork_change_broadcast";
	
	/**
	 * @see 支付结果广播
	 */
	public final static String PAY_RESULT_BROADCAST = "pay_result_broadcast";
	
	/**
	 * @see 支付结果
	 */
	public final static String PAY_RESULT = "pay_result";
	
	/**
	 * Result codes carried as the PAY_RESULT extra by sendPayResultBroadCast. Receivers compare
	 * them as strings.
	 */
	public final static String PAY_SUCCESS = "9000";
	
	public final static String PAY_WAITTING = "8000";
	
	public final static String PAY_FAIL = "0";
	
	public final static String BOOKSHELF_DELETE = "bookshelf_delete";
	
	public final static String REFLESH_HOME_DATA = "reflesh_home_data";
	
	public final static String COMMENT_CHANGE = "comment_change";
	
	/**
	 * Sent by the red-packet countdown service. The wait action carries the remaining time under
	 * the "time" extra.
	 */
	public final static String GRAB_REDENVELOPE_BROADCAST = "grab_redenvelope_broadcast";
	
	public final static String WAIT_GRAB_REDENVELOPE_BROADCAST = "wait_grab_redenvelope_broadcast";
	
	/**
	 * The filter matches only PAY_RESULT_BROADCAST, and the receiver reads the code under
	 * PAY_RESULT.
	 */
	public static void rigisterPayResultReceiver(Context cxt, BroadcastReceiver receiver) {

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BroadcastComm.PAY_RESULT_BROADCAST);

		cxt.registerReceiver(receiver, intentFilter);
	}

	public static void sendPayResultBroadCast(Context cxt,String resultCode) {

		Intent intent = new Intent();

		intent.setAction(BroadcastComm.PAY_RESULT_BROADCAST);

		intent.putExtra(BroadcastComm.PAY_RESULT, resultCode);

		cxt.sendBroadcast(intent);

	}

	/**
	 * 发送关注广播
	 * @param cxt
	 */
	public static void sendAttentionBroadCast(Context cxt,String userID,String attentionStatus) {

		Intent intent = new Intent();

		intent.setAction(BroadcastComm.ATTENTION_BROADCAST);

		// Receivers read these under "userId" and "status", so the keys must match on both sides.
		intent.putExtra("userId", userID);

		intent.putExtra("status", attentionStatus);

		cxt.sendBroadcast(intent);

	}
	
	/**
	 * 注册receiver
	 * @param cxt
	 */
	public static void rigisterReceiver(Context cxt,String filterAction, BroadcastReceiver receiver) {

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(filterAction);

		cxt.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 发送广播
	 * @param cxt
	 */
	public static void sendBroadCast(Context cxt,String filterAction,String key,String values) {

		Intent intent = new Intent();

		intent.setAction(filterAction);

		// The single key/value pair is the only extra, and receivers must already know the key.
		intent.putExtra(key, values);

		cxt.sendBroadcast(intent);

	}
	
	/**
	 * 发送书架变化广播
	 * @param ctx
	 * @param id 
	 * @param flag
	 */
	public static void sendBookshelfChangeBroadCast(Context ctx, String[] id, int flag, String from) {

		Intent intent = new Intent(BroadcastComm.BOOKSHELF_DELETE);

		// This overload puts the array under "bids" and the single-id overload uses "bid" with the
		// same action, so receivers tell them apart by which extra is present.
		intent.putExtra("bids", id);

		intent.putExtra("flag", flag);
		
		intent.putExtra("from", from);
		
		ctx.sendBroadcast(intent);

	}
	
	public static void sendBookshelfChangeBroadCast(Context ctx, String id, int flag, String from) {

		Intent intent = new Intent(BroadcastComm.BOOKSHELF_DELETE);

		intent.putExtra("bid", id);

		intent.putExtra("flag", flag);
		
		intent.putExtra("from", from);
		
		ctx.sendBroadcast(intent);

	}
	
	/**
	 * 发送广播
	 * @param cxt
	 */
	public static void sendBroadCast(Context cxt,String filterAction) {

		// Carries only the action, with no extras.
		Intent intent = new Intent();

		intent.setAction(filterAction);

		cxt.sendBroadcast(intent);

	}
	
	

	
}
