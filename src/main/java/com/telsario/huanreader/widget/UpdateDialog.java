/*
 * Shows an update note with two buttons and hands each tap to a listener supplied at construction.
 * onCreate binds the layout and button labels, and onClick decides whether the dialog closes. When
 * updateStatus equals "1", the cancel button reads as an exit and the dialog stays open after the
 * OK tap.
 */
package com.telsario.huanreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsario.huanreader.R;

/**
 * 版本更新对话框：显示更新说明，“立即更新”回调updateDialogOK，另一个按钮回调updateDialogCancel。
 * updateStatus为"1"是强制更新：另一个按钮为“退出”，点立即更新后对话框不关。只能点按钮关闭。
 * 下载由调用者在updateDialogOK里处理。
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private String updateStatus;
	private String comment;
	private UpdateDialogOK okListener;
	private UpdateDialogCancel cancelListener;

	public UpdateDialog(Context context, int theme, String updateStatus, String comment, String downloadUrl,
			UpdateDialogOK okListener, UpdateDialogCancel cancelListener) {
		super(context, theme);
		this.updateStatus = updateStatus;
		this.comment = comment;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
		// The back key and outside taps do nothing, so only the two buttons can end the dialog.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		((TextView) findViewById(R.id.tvUpdateComment)).setText(comment);
		Button btnCancel = (Button) findViewById(R.id.btnUpdateCancel);
		// The constant is compared first, so a null updateStatus counts as a normal, non-forced
		// update.
		if ("1".equals(updateStatus)) {
			btnCancel.setText("退出");
		}
		btnCancel.setOnClickListener(this);
		findViewById(R.id.btnUpdateOK).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpdateOK:
			// 强制更新时对话框留着，不能进入应用
			if (!"1".equals(updateStatus)) {
				dismiss();
			}
			// In a normal update the dialog is already gone when the listener runs; in a forced
			// one it is still showing.
			okListener.updateDialogOK();
			break;
		case R.id.btnUpdateCancel:
			// The cancel path dismisses in both modes before notifying its listener.
			dismiss();
			cancelListener.updateDialogCancel();
			break;
		}
	}

	/** 点了立即更新 **/
	public interface UpdateDialogOK {
		void updateDialogOK();
	}

	/** 点了以后再说/退出 **/
	public interface UpdateDialogCancel {
		void updateDialogCancel();
	}
}
