/*
 * Alipay recharge screen that loads the list of amounts from the server and shows them in a grid.
 * Tapping an amount marks it checked and starts payment at once. The Alipay result code chooses
 * the toast and whether the screen closes. A FinishActivityReceiver listens for pay-result
 * broadcasts from onCreate until onDestroy.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.ChooseMoneyAdapter;
import com.telsario.huanreader.alipay.AlipayListener;
import com.telsario.huanreader.alipay.AlipayTool;
import com.telsario.huanreader.bean.MoneyData;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.PayMoneyRequest;
import com.telsario.huanreader.receive.FinishActivityReceiver;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.List;

public class AlipayActivity extends BaseActivity implements View.OnClickListener {
	private MyGridView myGridView;
	private ChooseMoneyAdapter adapter;
	private FinishActivityReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zfb_layout, true);
		setActivityTitle("支付宝充值");
		myGridView = (MyGridView) findViewById(R.id.gridview);
		adapter = new ChooseMoneyAdapter(this);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The checked state is updated before paying, so the tapped cell shows as chosen
				// even if payment then fails.
				adapter.setPosChecked(index);
				MoneyData data = adapter.getItem(index);
				pay(data);
			}
		});
		// Asynchronous; the grid stays empty until the fee list arrives, and stays empty if the
		// request fails.
		getFeeList();
		// 充值成功后关闭充值界面
		finishReceiver = new FinishActivityReceiver(this);
		BroadcastComm.rigisterPayResultReceiver(this, finishReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	private void getFeeList() {
		PayMoneyRequest request = new PayMoneyRequest();
		// The "alipay" argument selects which payment method's amounts the server returns.
		request.getFees("alipay", new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
				@SuppressWarnings("unchecked")
				List<MoneyData> moneyDatas = (List<MoneyData>) datas;
				adapter.setDatas(moneyDatas);
			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {

			}
		});
	}

	/**
	 * 进入支付宝充值界面
	 * */
	public static void launchActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, AlipayActivity.class));
	}

	@Override
	public void onClick(View view) {
		// No view ids are handled, so clicks routed here do nothing.
		switch (view.getId()) {
		}

	}

	/**
	 * 充值
	 * */
	private void pay(MoneyData checkedMoney) {
		// A null item gets a prompt to pick an amount and no payment is started.
		if (checkedMoney == null) {
			ToolUtil.Toast(this, "请选择金额");
			return;
		}
		AlipayTool pay = new AlipayTool(this);
		// The item's id and money go to AlipayTool, with the same text used as both the subject
		// and the body.
		pay.pay(checkedMoney.id, "花生充值", "花生充值", checkedMoney.money, new AlipayListener() {

			@Override
			public void payFinish(String resultCode, String resultMessge) {
				// Only 9000 closes the screen; 8000 (still being confirmed), 6002 (network
				// failure) and any other code leave it open with a toast.
				if ("9000".equals(resultCode)) {
					ToolUtil.Toast(AlipayActivity.this, "充值成功,余额数值未改变请稍后手动刷新!");
					finish();
				} else if ("8000".equals(resultCode)) {
					ToolUtil.Toast(AlipayActivity.this, "结果正在确认中,请稍后手动刷新确认!");
				} else if ("6002".equals(resultCode)) {
					ToolUtil.Toast(AlipayActivity.this, "网络连接失败!");
				} else {
					ToolUtil.Toast(AlipayActivity.this, "充值失败!");
				}
			}
		});

	}
}
