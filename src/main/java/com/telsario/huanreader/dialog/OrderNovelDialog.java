/*
 * A confirmation dialog for buying a whole book. The constructor stores the book's name, price and
 * unit, the OrderBook callback and a snapshot of ChatReaderApplication.userInfo. onCreate sizes
 * the window and initView fills in the labels. The order button compares the price with the
 * snapshot's fee: if the price is higher it calls gotoCharge, otherwise order. The dialog is
 * dismissed before either callback runs.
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
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;

public class OrderNovelDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ImageView ivClose;
	private TextView tvBookname;
	private TextView tvPrice;
	private TextView tvPrice1;
	private TextView tvBalance;
	private Button btnOrder;
	private String bname;
	private String bid;
	private int bprice;
	private String unit;
	private UserInfo uinfo;
	private OrderBook orderBook;

	public OrderNovelDialog(Context cxt, String bname, String bid, int price, String unit, OrderBook orderBook) {
		super(cxt, R.style.MyDialog);
		this.mContext = cxt;
		this.orderBook = orderBook;
		this.bname = bname;
		this.bid = bid;
		this.bprice = price;
		this.unit = unit;
		// The cast means cxt must be an Activity, or construction throws ClassCastException.
		ToolUtil.initDisplayMetrics((Activity) mContext);
		// Read once, so the balance shown and compared is the one at construction time; initView
		// and onClick dereference it unchecked, so it must be non-null.
		uinfo = ChatReaderApplication.userInfo;
	}

	/*
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the width is fixed, at 80% of the screen: a 1080-pixel screen gives 864. The height
		// wraps the content.
		lp.width = (int) (BaseData.ScreenWidth * 0.8);
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_order_book, null), lp);
		initView();
	}

	private void initView() {
		ivClose = (ImageView) findViewById(R.id.ivClose);
		tvBookname = (TextView) findViewById(R.id.tvBookname);
		tvPrice = (TextView) findViewById(R.id.tvBookPrice);
		tvPrice1 = (TextView) findViewById(R.id.tvBookPrice1);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		btnOrder = (Button) findViewById(R.id.btnOrder);

		String formatBname = mContext.getResources().getString(R.string.order_book_name);
		tvBookname.setText(String.format(formatBname, bname));

		String formatMoney = mContext.getResources().getString(R.string.order_book_price);
		// order_book_price takes label, amount and unit in that order. It is rendered as HTML, so
		// labels may carry entities like the &nbsp; padding below.
		String price = String.format(formatMoney, "全本价格", bprice, unit);
		tvPrice.setText(Html.fromHtml(price));

		// The same format string is reused for the balance, filled with uinfo.fee instead of the
		// book price.
		String balance = String.format(formatMoney, "余 &nbsp;&nbsp;&nbsp;&nbsp;额", uinfo.fee, unit);
		tvBalance.setText(Html.fromHtml(balance));

		ivClose.setOnClickListener(this);
		btnOrder.setOnClickListener(this);

		// Equal price and balance count as affordable: with a price of 100, a fee of 100 keeps the
		// default label and a fee of 99 switches to the recharge label.
		if (bprice > uinfo.fee) {
			btnOrder.setText("充值并订阅");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			dismiss();
			break;
		case R.id.btnOrder:
			// Same comparison as in initView, so the button's label and its action always agree.
			if (bprice > uinfo.fee) {
				dismiss();
				orderBook.gotoCharge();
			} else {
				dismiss();
				orderBook.order();
			}
			break;
		}
	}

	/**
	 * Supplied by the caller; both methods run after the dialog has been dismissed.
	 */
	public interface OrderBook {
		void order();
		void gotoCharge();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
