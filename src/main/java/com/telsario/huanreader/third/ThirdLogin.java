/*
 * Performs a third-party login through ShareSDK. authorize clears any valid stored authorization,
 * registers this object as the platform's listener, and asks for user info, which also performs
 * the authorization. SDK callbacks for the user-info action become Messages on thirdHandler.
 * thirdHandler then calls the stored ThirdLoginListener with the user id, token, name and icon, or
 * with a failure and the action code. Only one listener is held, so each authorize call replaces
 * the previous one.
 */
package com.telsario.huanreader.third;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class ThirdLogin implements PlatformActionListener {
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private ThirdLoginListener mlistener;

	public interface ThirdLoginListener {
		public void thirdLogin(String openid, String token, String nickname, String icon);

		public void thirdLoginFail(Throwable t, int action);
	}

	public void authorize(Platform plat, ThirdLoginListener listener) {
		mlistener = listener;
		// Removing a valid account makes showUser authorize again instead of reusing the stored
		// token.
		if (plat.isAuthValid()) {
			// 调用SDK移除授权
			plat.removeAccount();
		}
		// 设置分享事件回调
		plat.setPlatformActionListener(this);
		// 获取用户信息，同时完成授权
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Callbacks for any other action are ignored, so the listener hears only about the
		// user-info request.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = plat.getDb();
			// 将需要传到服务端的信息 传过去
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = platDB;
			thirdHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.arg1 = action;
			msg.obj = t;
			thirdHandler.sendMessage(msg);
		}
		// The stack trace is printed for every action, whether or not it is reported to the
		// listener.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_CANCEL;
			msg.arg1 = action;
			thirdHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the looper of the thread that builds this object, so listener calls are
	 * delivered on that thread whatever thread the SDK calls back on. That thread must have a
	 * looper.
	 */
	Handler thirdHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = 0;
			switch (msg.what) {
			case MSG_AUTH_CANCEL: // 取消
				action = msg.arg1;
				// A cancel is reported as a failure with a null throwable, and arg1 carries the
				// action.
				mlistener.thirdLoginFail(null, action);
				break;
			case MSG_AUTH_ERROR:// 错误
				Throwable t = (Throwable) msg.obj;
				action = msg.arg1;
				mlistener.thirdLoginFail(t, action);
				break;
			case MSG_AUTH_COMPLETE:// 成功
				PlatformDb platDB = (PlatformDb) msg.obj;
				mlistener.thirdLogin(platDB.getUserId(), platDB.getToken(), platDB.getUserName(), platDB.getUserIcon());
				break;
			}
		}
	};
}
