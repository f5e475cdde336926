/*
 * Binds Recomment items to item_chot cells that show a cover and a title. setData swaps in the
 * caller's list and redraws, and a null list gives zero cells. Each cell view keeps its ViewHolder
 * as its tag, so recycled views skip the lookups.
 */
package com.telsario.huanreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.utils.ImageTools;

import java.util.List;

/**
 * 社区页热门社区宫格Adapter
 * Title: CHotAdapter
 */
public class CHotAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Recomment> datalist;

	public CHotAdapter(Activity act, List<Recomment> datalist) {
		this.mActivity = act;
		this.datalist = datalist;
	}

	/**
	 * Keeps the caller's list object, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<Recomment> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public Recomment getItem(int position) {
		// Null only when the list is null, and getCount then returns 0.
		return datalist != null ? datalist.get(position) : null;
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chot, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Recomment b = getItem(position);
		// Cover loading takes the whole item, not just an image address.
		ImageTools.setCover(holder.ivCover, b);
		holder.tvTitle.setText(b.title);
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
	}
}
