/*
 * A prompt shown when the balance does not cover a reward. It shows the current fee from the
 * userInfo snapshot and, once setmPraiseMoney is called, the amount needed. The recharge button
 * dismisses and opens AlipayActivity; the close and other button only dismiss. setmPraiseMoney
 * writes into a view that is found in onCreate, so it has to be called after show(), as
 * RewardDialog does.
 */
package com.telsario.huanreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.AlipayActivity;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;

public class RechargeDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Activity mActivity;
	private ImageView ivClose;
	private TextView tvPraiseMoney;
	private TextView tvMyMoney;
	private Button btnRecharge;
	private Button btnURecharge;
	private UserInfo uinfo;
	private int mPraiseMoney=0;

	public RechargeDialog(Activity act, Context cxt) {
		super(cxt, R.style.MyDialog);
		this.mContext = cxt;
		this.mActivity = act;
		// Display metrics come from the activity, while inflation and resources use mContext.
		ToolUtil.initDisplayMetrics(mActivity);
		uinfo = ChatReaderApplication.userInfo;
	}
	
	/*
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the height is fixed, at 30% of the screen: a 1920-pixel screen gives 576.
		lp.height = (int) (BaseData.ScreenHeight*0.3);
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_recharge, null), lp);
		initView();
	}

	private void initView() {
		ivClose = (ImageView) findViewById(R.id.ivClose);
		tvPraiseMoney = (TextView) findViewById(R.id.tvPraiseMoney);
		tvMyMoney = (TextView) findViewById(R.id.tvBalance);
		btnRecharge = (Button) findViewById(R.id.btnRecharge);
		btnURecharge = (Button) findViewById(R.id.btnUrecharge);
		
		String formatMyMoney = mContext.getResources().getString(R.string.my_money);
		// my_money is filled with the fee and rendered as HTML, so the format string may carry
		// markup.
		String myMoney = String.format(formatMyMoney, uinfo.fee);
		tvMyMoney.setText(Html.fromHtml(myMoney));
		
		ivClose.setOnClickListener(this);
		btnURecharge.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the needed-amount text from mPraiseMoney. tvPraiseMoney is null until onCreate has
	 * run, so calling this earlier throws NullPointerException.
	 */
	public void changMessagea(){
		String  formatMoney = mContext.getResources().getString(R.string.praise_money);
		String result = String.format(formatMoney, mPraiseMoney);
		tvPraiseMoney.setText(result);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close icon and the second button share one case: both only dismiss.
		case R.id.ivClose:case R.id.btnUrecharge:
			dismiss();
			break;
		case R.id.btnRecharge:
			dismiss();
			AlipayActivity.launchActivity(mContext);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Storing the amount also refreshes the label at once, so callers need no separate update
	 * call.
	 */
	public void setmPraiseMoney(int mPraiseMoney) {
		this.mPraiseMoney = mPraiseMoney;
		
		changMessagea();
	}

}
