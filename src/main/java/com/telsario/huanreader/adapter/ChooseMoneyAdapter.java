/*
 * Lists amount options in a grid with single selection. setDatas replaces the options and
 * setPosChecked records one checked position, and both redraw every cell, so only the cell at the
 * checked position gets the pressed background and the rest get the normal one.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.MoneyData;

import java.util.List;

/**
 * 充值金额宫格Adapter，单选
 * Title: ChooseMoneyAdapter
 */
public class ChooseMoneyAdapter extends BaseAdapter {

	private Context mContext;
	private List<MoneyData> mList;
	/** 选中的位置，-1为未选 **/
	private int checkedPos = -1;

	public ChooseMoneyAdapter(Context ctx) {
		this.mContext = ctx;
	}

	public void setDatas(List<MoneyData> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/** 选中某一项 **/
	public void setPosChecked(int position) {
		// Only one index is kept, so checking a new position unmarks the old one on the redraw; -1
		// or any index outside the list leaves no cell marked.
		checkedPos = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MoneyData getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_money, null);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 选中项用按下的背景
		holder.tvMoney.setBackgroundResource(position == checkedPos ? R.drawable.dashang_item_press : R.drawable.dashang_item_normal);
		// The amount text is the money string followed by the yuan character, e.g. "30" shows as
		// "30元".
		holder.tvMoney.setText(getItem(position).money + "元");
		return convertView;
	}

	class ViewHolder {
		TextView tvMoney;
	}
}
