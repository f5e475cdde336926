/*
 * Binds honor rows of name, level picture and count. update replaces the held list and redraws,
 * ignoring null so the list is never null. getView recycles the row through a holder and rewrites
 * all three fields on each bind, so no value left from another row stays.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.HonorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 赏金荣誉列表Adapter
 * Title: HonorAdapter
 */
public class HonorAdapter extends BaseAdapter {

	private Context ctx;
	private List<HonorBean> honors = new ArrayList<HonorBean>();

	public HonorAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/** 为null时忽略 **/
	public void update(List<HonorBean> list) {
		if (list != null) {
			honors = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return honors.size();
	}

	@Override
	public HonorBean getItem(int position) {
		return honors.get(position);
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_honor, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HonorBean item = getItem(position);
		holder.tvName.setText(item.name);
		// 等级决定等级图的帧
		holder.ivLevel.setImageLevel(item.level);
		// count is an int and is turned into text first, because setText given an int reads it as
		// a string resource id.
		holder.tvCount.setText(String.valueOf(item.count));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivLevel;
		TextView tvCount;
	}
}
