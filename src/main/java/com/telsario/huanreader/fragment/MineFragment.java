/*
 * Shows the "mine" screen: the current user's name and balance, plus click targets for login or
 * profile, recharge, favorites, subscriptions, messages, honors, settings and an exit dialog. Name
 * and balance come from the static ChatReaderApplication.isLogin and userInfo. getUserFee
 * refreshes the fee from the server and redraws. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, redraws on each login-change or bookshelf-change broadcast.
 */
package com.telsario.huanreader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.AlipayActivity;
import com.telsario.huanreader.activity.HonorActivity;
import com.telsario.huanreader.activity.LoginActivity;
import com.telsario.huanreader.activity.PersonalActivity;
import com.telsario.huanreader.activity.SettingActivity;
import com.telsario.huanreader.activity.SubscriberActivity;
import com.telsario.huanreader.activity.WordsActivity;
import com.telsario.huanreader.activity.WriterBookShellActivity;
import com.telsario.huanreader.bean.AuthorInfo;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dialog.ExitDialog;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.GetUserFeeRequest;
import com.telsario.pzlibrary.utils.StringUtil;

/**
 * 我的：当前用户和余额，以及充值、收藏、订阅、留言、荣誉、设置、退出入口
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = MineFragment.class.getSimpleName();
	/** 登录/用户信息变化广播 */
	public static final String LOGIN_INFOCHANGE_ACTION = "login_infochange_action";
	/** 书架变化广播 */
	public static final String BOOKSHELF_CHANGE = "bookshelf_change";

	private View rootView;
	private TextView tvName;
	private TextView tvBalance;
	/**
	 * The receiver lives for the fragment's whole life, onCreate to onDestroy, not only while a
	 * view exists.
	 */
	private MineInfoChangeReceiver infoChangeReceiver;

	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册和注销用同一个activity
		mActivity = getActivity();
		infoChangeReceiver = new MineInfoChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOGIN_INFOCHANGE_ACTION);
		filter.addAction(BOOKSHELF_CHANGE);
		// Because the receiver is registered on the activity rather than tied to the view,
		// broadcasts can arrive while no view exists; onReceive checks rootView for that.
		mActivity.registerReceiver(infoChangeReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine, null);
		tvName = (TextView) rootView.findViewById(R.id.tvName);
		tvBalance = (TextView) rootView.findViewById(R.id.tvBalance);
		rootView.findViewById(R.id.rlUser).setOnClickListener(this);
		rootView.findViewById(R.id.rlRecharge).setOnClickListener(this);
		rootView.findViewById(R.id.rlShelf).setOnClickListener(this);
		rootView.findViewById(R.id.rlSubscriber).setOnClickListener(this);
		rootView.findViewById(R.id.rlWords).setOnClickListener(this);
		rootView.findViewById(R.id.rlHonor).setOnClickListener(this);
		rootView.findViewById(R.id.rlSetting).setOnClickListener(this);
		rootView.findViewById(R.id.rlExit).setOnClickListener(this);
		showUserInfo();
		getUserFee();
		return rootView;
	}

	/** 显示当前用户和余额 */
	private void showUserInfo() {
		if (ChatReaderApplication.isLogin) {
			UserInfo uinfo = ChatReaderApplication.userInfo;
			// The nickname is shown when it is not blank; otherwise the username is shown.
			tvName.setText(StringUtil.isNotBlank(uinfo.nickname) ? uinfo.nickname : uinfo.username);
			String formatMyMoney = mActivity.getResources().getString(R.string.my_money);
			// my_money is a format string filled with the integer fee and rendered as HTML, so the
			// resource may carry markup.
			tvBalance.setText(Html.fromHtml(String.format(formatMyMoney, uinfo.fee)));
		} else {
			tvName.setText("点击登录");
			tvBalance.setText("");
		}
	}

	/** 获取余额 */
	private void getUserFee() {
		// A logged-out user has no fee to fetch, so no request is sent.
		if (!ChatReaderApplication.isLogin) {
			return;
		}
		new GetUserFeeRequest().getUserFee(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if (datas != null) {
					UserInfo uInfo = (UserInfo) datas;
					// Only the fee is copied into the shared user object; every other field of the
					// response is ignored.
					ChatReaderApplication.userInfo.fee = uInfo.fee;
					// The redraw runs only once a view has been inflated.
					if (rootView != null) {
						showUserInfo();
					}
				}
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlUser:
			if (ChatReaderApplication.isLogin) {
				startActivity(new Intent(mActivity, PersonalActivity.class));
			} else {
				// A logged-out user goes to login with LoginActivity.REQUESTCODE instead of to the
				// profile.
				LoginActivity.LauncherActivity(mActivity, LoginActivity.REQUESTCODE);
			}
			break;
		case R.id.rlRecharge:
			AlipayActivity.launchActivity(mActivity);
			break;
		case R.id.rlShelf:
			// 我的收藏：用当前用户打开书架
			AuthorInfo authorInfo = new AuthorInfo();
			authorInfo.nickname = "我";
			authorInfo.username = ChatReaderApplication.userInfo.username;
			WriterBookShellActivity.LauncherActivity(mActivity, authorInfo);
			break;
		case R.id.rlSubscriber:
			SubscriberActivity.LauncherActivity(mActivity);
			break;
		case R.id.rlWords:
			WordsActivity.LauncherActivity(mActivity, 0);
			break;
		case R.id.rlHonor:
			HonorActivity.LauncherActivity(mActivity);
			break;
		case R.id.rlSetting:
			SettingActivity.lancherActivity(mActivity);
			break;
		case R.id.rlExit:
			ExitDialog exitDialog = new ExitDialog(mActivity);
			// The exit dialog is anchored to the bottom of this fragment's root view.
			exitDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(infoChangeReceiver);
	}

	/**
	 * 发送用户信息变化广播(打赏、购买后余额变化)
	 */
	public static void sendMineInfoChangeReciver(Context ctx) {
		// The receiver only redraws from ChatReaderApplication.userInfo and fetches nothing, so a
		// new balance appears only if the caller has already updated that object.
		Intent intent = new Intent(LOGIN_INFOCHANGE_ACTION);
		ctx.sendBroadcast(intent);
	}

	/** 登录、用户信息或书架变化，刷新显示 */
	private class MineInfoChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive before onCreateView inflates the view; without this check
			// showUserInfo would touch null text views.
			if (rootView != null) {
				showUserInfo();
			}
		}

	}
}
