/*
 * Binds recommended entries to rows of cover, title, author and recommendation text. The list
 * comes from the constructor or setData and may be null, which counts as zero rows. addData
 * appends a page of entries to the held list, creating one first when none is held, and redraws.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 热门社区列表Adapter
 * Title: CommunityListAdapter
 */
public class CommunityListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Recomment> datalist;

	public CommunityListAdapter(Activity act, List<Recomment> datalist) {
		this.mActivity = act;
		// The list is held, not copied, so later addData calls add into the caller's own list
		// object.
		this.datalist = datalist;
	}

	public void setData(List<Recomment> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	public void addData(List<Recomment> datas) {
		// Only here is a null list replaced, so appending after a null setData starts a fresh
		// list.
		if (datalist == null) datalist = new ArrayList<Recomment>();
		datalist.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public Recomment getItem(int position) {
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_community, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns null only when the list is null, and then the count is zero, so no row
		// is requested.
		Recomment b = getItem(position);
		ImageTools.setCover(holder.ivCover, b);
		holder.tvTitle.setText(b.title);
		holder.tvAuthor.setText(b.author);
		holder.tvDesc.setText(b.rec_description);
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvDesc;
	}
}
