/*
 * Shares content through a ShareSDK platform and forwards its complete, cancel and error
 * callbacks, each with its action code, straight to the ThirdShareListener from the latest share
 * call. Unlike the login path, these calls reach the listener on whatever thread the SDK uses.
 */
package com.telsario.huanreader.third;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ThirdShare implements PlatformActionListener {
	private static ThirdShare share;
	private ThirdShareListener mListener;

	public interface ThirdShareListener {
		public void share(HashMap<String, Object> data, int action);

		public void cancel(String message, int action);

		public void fail(Throwable t, int action);
	}

	public void share(Platform plat, Platform.ShareParams sparam, ThirdShareListener listener) {
		mListener = listener;
		plat.setPlatformActionListener(this);
		plat.share(sparam);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Cancellations carry a fixed message text rather than SDK data.
		mListener.cancel("取消分享", action);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		mListener.share(res, action);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		mListener.fail(t, action);
	}
}
