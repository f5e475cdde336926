/*
 * Shows reward props in a grid and highlights the checked ones. m_checks holds one flag per
 * position alongside mList, and getView reads it by position, so update must hand over both
 * together. changeState toggles the tapped item, clears the flag at lastPosition when a different
 * item is tapped, and passes the chosen item's count, or 0, to RewardDialog.setGvCheckMoney.
 * unCheck clears lastPosition's flag without telling the dialog.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RewardGridViewAdapter extends BaseAdapter {

	private List<RewardPropsData> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private RewardDialog mDialog;
	/**
	 * Element i decides whether item i is drawn with the pressed background.
	 */
	private Vector<Boolean> m_checks = new Vector<Boolean>();
	/**
	 * Index of the item toggled last; changeState clears only this flag when another item is
	 * tapped.
	 */
	private int lastPosition = 0;

	public RewardGridViewAdapter(RewardDialog dialog,Context context) {
		mList = new ArrayList<RewardPropsData>();
		this.mDialog = dialog;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public RewardPropsData getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_dashang_item, null);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.money);
			holder.tvYuebing = (TextView) convertView.findViewById(R.id.yuebing);
			holder.llDsItem = (LinearLayout) convertView.findViewById(R.id.llDsItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int rsid = R.drawable.dashang_item_normal;
		if (m_checks.elementAt(position)) { 
			rsid = R.drawable.dashang_item_press;
		}
		// The background is set on every call because a recycled view may still show the pressed
		// state.
		holder.llDsItem.setBackgroundDrawable(mContext.getResources().getDrawable(rsid));
		RewardPropsData data = getItem(position);
		holder.tvMoney.setText(data.getCount()+"个"+data.getName());
		holder.tvYuebing.setText(data.getBrief());
		return convertView;
	}

	public void unCheck() {
		if (m_checks != null && m_checks.size() > 0) {
			m_checks.setElementAt(false, lastPosition);
			notifyDataSetChanged();
		}

	}

	/**
	 * Example: with item 2 checked, a tap on 5 clears 2, sets 5, sends item 5's count and stores
	 * 5; a second tap on 5 clears it and sends 0.
	 */
	public void changeState(int position) {
		if (m_checks != null && m_checks.size() > 0) {
			if (position == lastPosition) {				
				m_checks.setElementAt(!m_checks.elementAt(position), position);				
			} else {
				m_checks.setElementAt(false, lastPosition);
				m_checks.setElementAt(m_checks.elementAt(position) ? false: true, position);
			}
			if(m_checks.elementAt(position)){
				mDialog.setGvCheckMoney(getItem(position).getCount());
			}else{
				mDialog.setGvCheckMoney(0);
			}

			lastPosition = position;
			notifyDataSetChanged();
		}
	}

	public void update(List<RewardPropsData> list, Vector<Boolean> checks) {
		// A null or empty list is ignored, and the old items and flags stay.
		if (list != null && list.size() > 0) {
			mList = list;
			m_checks = checks;
			// 上次的位置可能超出新列表,改为新列表里选中的那一项
			lastPosition = Math.max(0, checks.indexOf(true));
			notifyDataSetChanged();
		}
	}

	class ViewHolder {

		TextView tvMoney;
		TextView tvYuebing;
		LinearLayout llDsItem;
	}

}
