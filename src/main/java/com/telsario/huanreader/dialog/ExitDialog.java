/*
 * A full-screen popup with three actions: cancel only dismisses it, exit sends the
 * "exit_activity_broascast" broadcast through BroadcastComm, and change user starts LoginActivity
 * and then dismisses. The activity given to the constructor is kept as the context for both the
 * broadcast and the activity start.
 */
package com.telsario.huanreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.LoginActivity;
import com.telsario.huanreader.utils.BroadcastComm;

public class ExitDialog extends PopupWindow implements View.OnClickListener {
	private Context mContext;

	public ExitDialog(Activity act) {
		mContext = act;
		View view = LayoutInflater.from(act).inflate(R.layout.set_exit_popowindow, null);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.exitApp).setOnClickListener(this);
		view.findViewById(R.id.changeUser).setOnClickListener(this);
		// Inflating with a null parent drops the layout's own root size, so the root is given
		// MATCH_PARENT params explicitly before it becomes the content view.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		setContentView(view);
		// 铺满全屏
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.exitApp:
			BroadcastComm.sendBroadCast(mContext, "exit_activity_broascast");
			break;
		case R.id.changeUser:
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		}
	}
}
