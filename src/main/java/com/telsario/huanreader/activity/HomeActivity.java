/*
 * Shows a bottom radio-group tab bar that switches the content area between five fragments. Each
 * fragment is created once, found again by its tag, and hidden or shown. The group's tag holds the
 * fragment now on screen. The loading-error helper and the network listener re-select the current
 * tab, or the books tab if none is checked. The back key opens an exit dialog, and its OK button
 * sends an exit broadcast. On each resume, any pending launch target kept in `CommonUtils` is
 * opened and then cleared.
 */
package com.telsario.huanreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telsario.huanreader.R;
import com.telsario.huanreader.fragment.BooksFragment;
import com.telsario.huanreader.fragment.ChoicenessFragment;
import com.telsario.huanreader.fragment.CommunityFragment;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.fragment.SearchBookFragment;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.utils.LoadingErrorUtils;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action the book-change receiver is registered for; a broadcast under this name
	 * carries a boolean "isSelected" extra that sets the selected state of the Me tab.
	 */
	public static String BOOK_UPDATE = "book_update";
	private RadioGroup rg;
	/**
	 * Built on the first back press by showExitDialog and kept here, so later back presses show
	 * the same dialog again instead of inflating a new one.
	 */
	public Dialog dialog;
	private UpDateBookChangeRecevicer bookChangeRecevicer;
	private LinearLayout llLoadingError;
	/**
	 * Shared by onCreate and menuItemChecked; fragments are looked up through it by their TAG
	 * constants.
	 */
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
		/********************************************************************************/
		// 删除当前界面的Fragment
		fm = this.getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if (fm.findFragmentByTag(BooksFragment.TAG) != null)
			tr.remove(fm.findFragmentByTag(BooksFragment.TAG));
		if (fm.findFragmentByTag(ChoicenessFragment.TAG) != null)
			tr.remove(fm.findFragmentByTag(ChoicenessFragment.TAG));
		if (fm.findFragmentByTag(CommunityFragment.TAG) != null)
			tr.remove(fm.findFragmentByTag(CommunityFragment.TAG));
		if (fm.findFragmentByTag(SearchBookFragment.TAG) != null)
			tr.remove(fm.findFragmentByTag(SearchBookFragment.TAG));
		if (fm.findFragmentByTag(MineFragment.TAG) != null)
			tr.remove(fm.findFragmentByTag(MineFragment.TAG));
		/********************************************************************************/
		rg = (RadioGroup) findViewById(R.id.rgBottom);
		// menuItemChecked is a field initializer, so it is already set before onCreate runs.
		rg.setOnCheckedChangeListener(menuItemChecked);
		// No tab is checked directly in onCreate; the tab that adds the first fragment is checked
		// from the LoadingErrorListener callbacks wired here.
		loadingError();
		bookChangeRecevicer = new UpDateBookChangeRecevicer();
		// Registered through BroadcastComm here and released in onDestroy with unregisterReceiver,
		// so the two calls must stay paired.
		BroadcastComm.rigisterReceiver(this, BOOK_UPDATE, bookChangeRecevicer);
		// When the network closes, the error panel and its callbacks are wired again; when it
		// opens, the panel is hidden.
		setmListener(new MNetworkChangeListener());

	}

	/**
	 * A new LoadingErrorUtils is made on each call, bound to the error panel and its retry button.
	 * Both callbacks run the same tab selection, so a retry and a success lead to the same
	 * content.
	 */
	private void loadingError() {
		LoadingErrorUtils loadingErrorUtils = new LoadingErrorUtils();
		Button btnLoading = (Button) findViewById(R.id.btnLoading);
		loadingErrorUtils.loadingError(this, llLoadingError, btnLoading, new LoadingErrorUtils.LoadingErrorListener() {

			@Override
			public void loadingSuccess() {
				// When no tab is checked yet (-1), the books tab is checked, and menuItemChecked
				// then adds BooksFragment.
				// rg.check() 会回调两次,加出两个书架页签;选中按钮本身只回调一次
				if (rg.getCheckedRadioButtonId() != View.NO_ID)
					rg.check(rg.getCheckedRadioButtonId());
				else
					((RadioButton) rg.findViewById(R.id.rbBooks)).setChecked(true);
			}

			@Override
			public void loading() {
				if (rg.getCheckedRadioButtonId() != View.NO_ID)
					rg.check(rg.getCheckedRadioButtonId());
				else
					((RadioButton) rg.findViewById(R.id.rbBooks)).setChecked(true);
			}
		});

	}

	/**
	 * Hides the fragment kept in the group tag, then shows or adds the one for the new id and
	 * stores it back in the tag. Example: going from books to search hides BooksFragment.
	 * SearchBookFragment is not found by tag, so it is created and added under its tag. Going back
	 * to books finds BooksFragment by tag and shows it with its state intact.
	 */
	private RadioGroup.OnCheckedChangeListener menuItemChecked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		@SuppressLint("Recycle")
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction transaction = fm.beginTransaction();

			Fragment fg = (Fragment) group.getTag();

			if (fg != null) {
				transaction.hide(fg);
			}

			// Reset so an id matching no case leaves the tag null, and the next change then hides
			// nothing.
			fg = null;

			switch (checkedId) {
			case R.id.rbBooks:
				// 书架
				fg = fm.findFragmentByTag(BooksFragment.TAG);
				if (fg == null) {
					fg = new BooksFragment();
					transaction.add(R.id.rContent, fg, BooksFragment.TAG);
				} else {
					transaction.show(fg);
				}
				break;
			case R.id.rbChoiceness:
				// 精选
				fg = fm.findFragmentByTag(ChoicenessFragment.TAG);
				if (fg == null) {
					fg = new ChoicenessFragment();
					transaction.add(R.id.rContent, fg, ChoicenessFragment.TAG);
				} else {
					transaction.show(fg);
				}
				break;
			case R.id.rbCommunity:
				// 社区
				fg = fm.findFragmentByTag(CommunityFragment.TAG);
				if (fg == null) {
					fg = new CommunityFragment();
					transaction.add(R.id.rContent, fg, CommunityFragment.TAG);
				} else {
					transaction.show(fg);
				}
				break;
			case R.id.rbSearch:
				// 搜索
				fg = fm.findFragmentByTag(SearchBookFragment.TAG);
				if (fg == null) {
					fg = new SearchBookFragment();
					transaction.add(R.id.rContent, fg, SearchBookFragment.TAG);
				} else {
					transaction.show(fg);
				}
				break;
			case R.id.rbMe:
				// 我的
				fg = fm.findFragmentByTag(MineFragment.TAG);
				if (fg == null) {
					fg = new MineFragment();
					transaction.add(R.id.rContent, fg, MineFragment.TAG);
				} else {
					transaction.show(fg);
				}
				break;
			}

			// The tag is the only record of which fragment to hide on the next change.
			group.setTag(fg);

			// Allows state loss so a tab change after the activity state is saved does not throw;
			// onSaveInstanceState saves no fragment state anyway.
			transaction.commitAllowingStateLoss();
		}

	};

	/**
	 * Opens the page picked by the static launch type: 2 opens book detail, 3 opens the reader, 4
	 * opens community; any other value does nothing. Type and code are reset afterwards even if
	 * the launch threw, so one pending target opens only once.
	 */
	private void launchGeTuiPage() {
		try {
			switch (CommonUtils.MLAUNCHTYPE) {
			case 2:
				// 书籍详情页
				BookDetailActivity.LauncherActivity(this, CommonUtils.MLAUNCHCODE);
				break;
			case 3:
				// 阅读页面
				NovelReadOnlineActivity.LauncherActivity(this, CommonUtils.MLAUNCHCODE, 0, null, "getui");
				break;
			case 4:
				// 社区详情
				CommunityCenterActivity.luanchActivity(this, CommonUtils.MLAUNCHCODE, CommonUtils.MLAUNCHCODEID);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A failed launch is logged and swallowed so onResume still finishes and the reset
			// below still runs.
			e.printStackTrace();
			Log.e("DAI", "个推跳转出错");
		}
		// With the type set to 0, the next onResume falls into the default branch and opens
		// nothing.
		CommonUtils.MLAUNCHTYPE = 0;
		CommonUtils.MLAUNCHCODE = "";
	}

	class GeTuiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mType = intent.getStringExtra("");
		}

	}

	/**
	 * Both buttons route to this activity's onClick, which tells them apart by view id.
	 */
	@SuppressLint("InflateParams")
	private void showExitDialog() {
		View v = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
		((Button) v.findViewById(R.id.btOK)).setOnClickListener(this);
		((Button) v.findViewById(R.id.btCancel)).setOnClickListener(this);
		dialog = new Dialog(this, R.style.hint_dialog_style);
		dialog.setContentView(v);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btOK:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// The exit broadcast is sent only if the dialog was showing when OK was pressed.
				BroadcastComm.sendBroadCast(HomeActivity.this, "exit_activity_broascast");
			}
			break;
		case R.id.btCancel:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		launchGeTuiPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.bookChangeRecevicer);
	}

	/**
	 * For back, super is not called, so the default back handling does not run; the exit dialog is
	 * shown instead and false is returned. Every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.show();
			} else {
				showExitDialog();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without the super call nothing is written to outState, so fragments are not restored on
	 * recreation; menuItemChecked recreates them by tag.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存Fragment
	}

	/**
	 * Sets only the selected (highlight) state of the Me button; the checked tab and the shown
	 * fragment do not change. A missing extra counts as false.
	 */
	class UpDateBookChangeRecevicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSelected = intent.getBooleanExtra("isSelected", false);
			rg.findViewById(R.id.rbMe).setSelected(isSelected);
		}

	}

	public class MNetworkChangeListener implements NetworkChangeListener {

		@Override
		public void close() {
			loadingError();
		}

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

	}
}
