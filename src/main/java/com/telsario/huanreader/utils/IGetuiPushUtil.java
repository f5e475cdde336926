/*
 * Binds or unbinds the user's id, written as a decimal string, as the push alias through the Getui
 * PushManager. For example, user 1024 uses the alias "1024".
 */
package com.telsario.huanreader.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 个推别名：以用户id为别名
 */
public class IGetuiPushUtil {

	/** enable为true绑定别名，false解绑 **/
	public static void bindAlias(boolean enable, Context context, int userId) {
		String alias = String.valueOf(userId);
		if (enable) {
			PushManager.getInstance().bindAlias(context, alias);
		} else {
			PushManager.getInstance().unBindAlias(context, alias, false);
		}
	}
}
