/*
 * A reward dialog for one novel. The amount comes either from a preset grid loaded from the
 * server, where the first item is preselected into gvCheckMoney, or from a typed or stepped value
 * in money. Typing or pressing plus clears the grid choice, and picking a grid item clears the
 * typed value. The gift button sums both, multiplies by 10 and compares the result with the
 * balance. If it is short it opens RechargeDialog; otherwise it posts the reward, dismisses, and
 * reports through OnGiftListener. A pay-result receiver registered in the constructor and a
 * user-info fetch in onCreate both refresh the balance shown.
 */
package com.telsario.huanreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.RewardGridViewAdapter;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.http.request.GetUserInfoRequest;
import com.telsario.huanreader.http.request.RewardPropsListRequest;
import com.telsario.huanreader.http.request.RewardRequest;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 打赏弹出框
 */
public class RewardDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private UserInfo uinfo;
	private TextView tvMyMoney;
	private TextView tvPrompt;
	private Button btnGift;
	private EditText tvMoney;
	private int money = 0;// 输入的金额
	private int gvCheckMoney = 0;// 网格中选中的金额

	private MyGridView gvMoeny;
	private ImageView ivMinus;
	private ImageView ivAdd;
	private List<RewardPropsData> list = new ArrayList<RewardPropsData>();
	private Context mContext;
	private RewardGridViewAdapter mAdapter;
	/**
	 * One flag per grid item, filled in list order, with only the first set true; it is passed to
	 * the adapter along with the items.
	 */
	private Vector<Boolean> checks = new Vector<Boolean>();
	private Activity mActivity;
	private OnGiftListener listener;
	private String bid;
	private RechargeReceiver rechargeReceiver;

	public RewardDialog(Activity act, Context cxt, String bid) {
		super(cxt, R.style.MyDialog);
		this.mContext = cxt;
		this.mActivity = act;
		this.bid = bid;
		ToolUtil.initDisplayMetrics(mActivity);
		rechargeReceiver = new RechargeReceiver();
		// Registered on the activity here. It is unregistered in onStop, however the dialog is
		// dismissed.
		BroadcastComm.rigisterPayResultReceiver(mActivity, rechargeReceiver);
	}

	/*
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width is 90% of the screen: 1080 pixels gives 972.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(BaseData.ScreenWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = BaseData.ScreenWidth * 9 / 10;
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_reward, null), lp);

		uinfo = ChatReaderApplication.userInfo;
		initView();
		// The success callback in initData uses mAdapter, which is assigned only two lines later,
		// so it relies on the callback running after onCreate returns.
		initData();
		getUserInfo();
		mAdapter = new RewardGridViewAdapter(this, mContext);
		gvMoeny.setAdapter(mAdapter);
		gvMoeny.setOnItemClickListener(this);
		tvMoney.setOnClickListener(this);
	}

	private void initView() {
		ivMinus = (ImageView) findViewById(R.id.ivMinus);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		tvMoney = (EditText) findViewById(R.id.tvDasMoney);
		gvMoeny = (MyGridView) findViewById(R.id.gv);
		tvMyMoney = (TextView) findViewById(R.id.tvMyMoney);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		btnGift = (Button) findViewById(R.id.btnGift);
		String formatMoney = mContext.getResources().getString(R.string.das_prompt);
		String result = String.format(formatMoney, 10);
		tvPrompt.setText(result);
		
		ivMinus.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		btnGift.setOnClickListener(this);
		tvMoney.addTextChangedListener(this);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("PropsId", 1);
		RewardPropsListRequest request = new RewardPropsListRequest();
		request.get("http://api.reader.example/product/props/shortcutlist.aspx", params, new RewardPropsListRequest.RewardPropsListListener() {
			@Override
			public void success(int statusCode, List<RewardPropsData> list) {
				if (list == null || list.size() <= 0)
					return;
				// Counts of [5, 10, 20] give checks [true, false, false] and set gvCheckMoney to
				// 5.
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						checks.add(true);
						gvCheckMoney = list.get(i).getCount();
					} else {
						checks.add(false);
					}
				}
				mAdapter.update(list, checks);
				// If the user typed an amount before the list arrived, the preselection is undone
				// so the typed value wins.
				if (!StringUtil.isEmpty(tvMoney.getText().toString())) {
					mAdapter.unCheck();
				}
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMinus:
			tvMoney.setCursorVisible(true);
			// money drops only when the field has text; setText then runs onTextChanged, which
			// parses money back from the text.
			if (StringUtil.isNotBlank(tvMoney.getText().toString())) {
				money--;
			}
			// At zero, minus is disabled and the hint is shown, so money cannot go negative
			// through this button.
			if (money == 0) {
				ivMinus.setEnabled(false);
				tvMoney.setHint(R.string.txv_default);
			} else {
				tvMoney.setText(String.valueOf(money));
			}
			break;
		case R.id.tvDasMoney:
			tvMoney.setCursorVisible(true);
			break;
		case R.id.ivAdd:
			tvMoney.setCursorVisible(true);
			// Pressing plus switches to the typed amount: the grid choice is cleared and
			// gvCheckMoney zeroed before money is incremented.
			mAdapter.unCheck();
			if (!ivMinus.isEnabled())
				ivMinus.setEnabled(true);
			if (gvCheckMoney != 0)
				gvCheckMoney = 0;
			money++;
			tvMoney.setText(String.valueOf(money));
			break;
		case R.id.btnGift:
			if (money == 0 && gvCheckMoney == 0) {
				ToolUtil.Toast(mContext, "请选择金额！");
			} else {
				// Normally only one of the two is nonzero. Typing 3 with a fee of 25 compares 30 >
				// 25 and opens RechargeDialog with 30; a fee of 30 sends the reward. Nothing
				// happens when uinfo is null.
				final int totalMoney = (money+gvCheckMoney);
				if (null!=uinfo) {
					if (totalMoney*10 > uinfo.fee) {
						RechargeDialog dialog = new RechargeDialog(mActivity, mContext);
						// show() comes first because setmPraiseMoney writes into a view created in
						// RechargeDialog.onCreate.
						dialog.show();
						dialog.setmPraiseMoney(totalMoney*10);
					}else{
						reward(totalMoney);
						// The dialog is dismissed at once. The result still arrives through
						// listener, which must be set, since both callbacks use it without a null
						// check.
						this.dismiss();
					}
				}
			}
			break;
		}
	}

	/**
	 * PropsCount is sent as the unmultiplied total; the tag is built from the novel id. On success
	 * the listener is told first, then the mine page is broadcast a change.
	 */
	private void reward(final int totalMoney) {
		RequestParams params = new RequestParams();
		params.put("Tag", "novel_reward_"+bid);
		params.put("PropsCount", totalMoney);
		params.put("PropsId", "1");
		params.put("NovelId", bid);
		params.put("UN", uinfo.username);
		RewardRequest request = new RewardRequest();
		request.post("https://api.reader.example/User/Order/Present.aspx", params, new RewardRequest.RewardListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				listener.gift(totalMoney);
				MineFragment.sendMineInfoChangeReciver(mContext);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				listener.fail(statusMsg);
			}
		});
	}

	/**
	 * The fetched UserInfo gets platform, openId, token, lastLoginType and pwd copied from the
	 * current uinfo, so the copy that replaces the global and is saved through UserDao keeps them.
	 */
	private void getUserInfo() {
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.getUser(new GetUserInfoRequest.GetUserInfoListener() {

			@Override
			public void success(int statusCode, UserInfo data) {
				data.platform = uinfo.platform;
				data.openId = uinfo.openId;
				data.token = uinfo.token;
				data.lastLoginType = uinfo.lastLoginType;
				data.pwd = uinfo.pwd;
				ChatReaderApplication.userInfo = data;
				uinfo = data;
				UserDao.getInstance(mActivity).insertOrUpdateUser(data);
				String formatMoney = mContext.getResources().getString(R.string.my_money);
				String result = String.format(formatMoney, data.fee);
				tvMyMoney.setText(Html.fromHtml(result));
			}

			@Override
			public void fail(int statusCode, String statusMsg) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing the text runs onTextChanged, which unchecks the grid and zeroes gvCheckMoney,
		// so changeState must come after it to keep the new choice.
		tvMoney.setCursorVisible(false);
		if (money != 0) {
			money = 0;
			ivMinus.setEnabled(false);
			tvMoney.setText("");
			tvMoney.setHint(R.string.txv_default);
		}
		mAdapter.changeState(position);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the cursor at the end after every change, including the setText calls from plus
		// and minus.
		tvMoney.setSelection(tvMoney.getText().toString().length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mAdapter.unCheck();
		if (gvCheckMoney != 0)
			gvCheckMoney = 0;
		String val = tvMoney.getText().toString();
		if (TextUtils.isEmpty(tvMoney.getText())) {
			money = 0;
		}else {
			// Fractions are truncated ("2.9" gives 2), and text that is not a decimal number makes
			// BigDecimal throw NumberFormatException.
			money = new BigDecimal(val).intValue();
		}
		if (money == 0 || StringUtil.isBlank(val) || "0".equals(val)) {
			ivMinus.setEnabled(false);
			tvMoney.setHint(R.string.txv_default);
		} else {
			ivMinus.setEnabled(true);
		}
	}

	/**
	 * @return the listener
	 */
	public OnGiftListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(OnGiftListener listener) {
		this.listener = listener;
	}

	public interface OnGiftListener {
		void gift(int money);

		void fail(String hint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 送出、返回、点外部或取消关闭时都注销，注销用注册时的activity
		mActivity.unregisterReceiver(rechargeReceiver);
	}

	/**
	 * @return the gvCheckMoney
	 */
	public int getGvCheckMoney() {
		// Besides this setter, gvCheckMoney changes only in initData, which sets the first item's
		// count, and in the plus handler and onTextChanged, which zero it.
		return gvCheckMoney;
	}

	/**
	 * @param gvCheckMoney
	 *            the gvCheckMoney to set
	 */
	public void setGvCheckMoney(int gvCheckMoney) {
		this.gvCheckMoney = gvCheckMoney;
	}
	
	public class RechargeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pay_result = intent.getStringExtra("pay_result");
			// Only a pay_result of "9000" refreshes the balance. That refresh re-reads the global
			// userInfo rather than fetching it again. Any other or missing value shows a failure
			// toast.
			if (StringUtil.isNotBlank(pay_result)&&pay_result.equals("9000")) {
				uinfo = ChatReaderApplication.userInfo;
				String formatMoney = mContext.getResources().getString(R.string.my_money);
				String result = String.format(formatMoney, uinfo.fee);
				tvMyMoney.setText(Html.fromHtml(result));
			}else {
				ToolUtil.Toast(mContext, "充值失败");
			}
		}
	}
}
