/*
 * Binds a list of Recomment items to item_books rows that show cover, title, author, description,
 * comment count and favourite count. The adapter keeps the caller's list object itself: setData
 * swaps it in, addData appends to it, and getDatas returns the same object, so outside changes
 * appear at the next notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the
 * view tag.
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
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类书籍列表Adapter
 * Title: BooksAdapter
 */
public class BooksAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Recomment> datalist;

	/**
	 * The list may be null; counts then read as 0 until data arrives.
	 */
	public BooksAdapter(Activity act, List<Recomment> datalist, XListView listView) {
		this.mActivity = act;
		this.datalist = datalist;
	}

	public void setData(List<Recomment> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	public void addData(List<Recomment> datas) {
		// A null list is replaced by a new one before appending.
		if (datalist == null) datalist = new ArrayList<Recomment>();
		datalist.addAll(datas);
		notifyDataSetChanged();
	}

	/** 当前数据（同一对象，调用方直接修改） **/
	public List<Recomment> getDatas() {
		return datalist;
	}

	@Override
	public int getCount() {
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public Recomment getItem(int position) {
		// Returns null only for a null list, and getCount is then 0, so no row asks for an item.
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_books, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			holder.tvFav = (TextView) convertView.findViewById(R.id.tvFav);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its holder, so the view lookups run once per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		Recomment b = getItem(position);
		ImageTools.setCover(holder.ivCover, b);
		holder.tvTitle.setText(b.title);
		holder.tvAuthor.setText(b.author);
		holder.tvDesc.setText(b.rec_description);
		// A blank comment_count shows as "0"; fav_count is passed without that check.
		holder.tvComment.setText(mActivity.getString(R.string.comment_total, StringUtil.isNotBlank(b.comment_count) ? b.comment_count : "0"));
		holder.tvFav.setText(mActivity.getString(R.string.fav, b.fav_count));
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvDesc;
		TextView tvComment;
		TextView tvFav;
	}
}
