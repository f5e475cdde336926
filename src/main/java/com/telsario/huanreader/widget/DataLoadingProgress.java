/*
 * A loading dialog that a tap outside cannot dismiss. Other dismissal is left to ProgressDialog's
 * defaults.
 */
package com.telsario.huanreader.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 数据加载中的对话框（BaseActivity.showLoading/dismissLoading）
 */
public class DataLoadingProgress extends ProgressDialog {

	public DataLoadingProgress(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}
}
