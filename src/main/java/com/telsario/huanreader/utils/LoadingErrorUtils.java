/*
 * Checks connectivity once per call and either proceeds at once or installs a retry handler on the
 * given button.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 无网络提示：有网络时直接回调loadingSuccess，无网络时显示错误界面，点“重新加载”且网络恢复后回调loading
 */
public class LoadingErrorUtils {

	public void loadingError(final Context cxt, final LinearLayout llError, Button btnLoading, final LoadingErrorListener listener) {
		if (ToolUtil.isNetworkConnected(cxt, false)) {
			llError.setVisibility(View.GONE);
			listener.loadingSuccess();
		} else {
			llError.setVisibility(View.VISIBLE);
			// The handler stays installed after a click made while still offline, so the user can
			// tap again until the network returns.
			btnLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 仍无网络时只提示
					if (ToolUtil.isNetworkConnected(cxt, true)) {
						llError.setVisibility(View.GONE);
						listener.loading();
					}
				}
			});
		}
	}

	public interface LoadingErrorListener {
		/** 有网络，开始加载 **/
		void loadingSuccess();

		/** 点击重新加载 **/
		void loading();
	}
}
