/*
 * Shows the logged-in user's nickname, phone, avatar and balance from
 * ChatReaderApplication.userInfo, and redraws them whenever a PERSONAL_INFO_CHANGE broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the activity. Tapping the avatar opens a viewer for the current icon. Tapping
 * the phone row starts phone binding for a result, and the returned number is written straight
 * into the view.
 */
package com.telsario.huanreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

/**
 * 个人资料：头像、昵称、手机号、余额
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	/** 个人信息变化广播 */
	public static final String PERSONAL_INFO_CHANGE = "personal_info_change";
	/** 绑定手机号请求码 */
	private static final int REQUEST_BANDPHONE = 100;

	private TextView tvNickName;
	private TextView tvPhone;
	private TextView tvBalance;
	/**
	 * Created in onCreate and needed by onDestroy, which unregisters it.
	 */
	private PersonalInfoChangeReceiver infoChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal, true);
		tvTitle.setText("个人资料");
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		findViewById(R.id.ivIcon).setOnClickListener(this);
		findViewById(R.id.rlPhone).setOnClickListener(this);
		showUserInfo();
		infoChangeReceiver = new PersonalInfoChangeReceiver();
		BroadcastComm.rigisterReceiver(this, PERSONAL_INFO_CHANGE, infoChangeReceiver);
	}

	/** 显示当前用户信息 */
	private void showUserInfo() {
		UserInfo uinfo = ChatReaderApplication.userInfo;
		// A blank nickname falls back to the username.
		tvNickName.setText(StringUtil.isNotBlank(uinfo.nickname) ? uinfo.nickname : uinfo.username);
		// A blank phone leaves whatever the view already shows, including a number set by an
		// earlier call.
		if (StringUtil.isNotBlank(uinfo.phone)) {
			tvPhone.setText(uinfo.phone);
		}
		ImageTools.setHeadImage((ImageView) findViewById(R.id.ivIcon), uinfo.icon);
		String formatMyMoney = getResources().getString(R.string.my_money);
		// The my_money resource is a format string; it is filled with the fee and then parsed as
		// HTML, so markup in the resource is rendered.
		tvBalance.setText(Html.fromHtml(String.format(formatMyMoney, uinfo.fee)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivIcon:
			// 没有头像地址时显示默认头像
			String icon = ChatReaderApplication.userInfo.icon;
			LookIconActivity.LauncherActivity(this, StringUtil.isNotBlank(icon) ? icon : "");
			break;
		case R.id.rlPhone:
			BandphoneActivity.lancherActivity(this, REQUEST_BANDPHONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定成功返回手机号
		if (requestCode == REQUEST_BANDPHONE && resultCode == RESULT_OK && data != null) {
			// Only the view changes here; this code does not write the number into userInfo.
			tvPhone.setText(data.getStringExtra("phone"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(infoChangeReceiver);
	}

	/** 个人信息变化，刷新显示 */
	class PersonalInfoChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from userInfo, so new values show only if the sender updated userInfo before
			// broadcasting.
			showUserInfo();
		}

	}
}
