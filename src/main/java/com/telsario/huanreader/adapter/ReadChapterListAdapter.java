/*
 * Lists a book's chapters by name, with the current chapter in red and all others dark. update
 * replaces the list, ignoring null, and addData appends to it. checkCurrentChapter only records
 * the current code, so a redraw must follow before the color moves. getList hands out the live
 * list, so changes made through it show on the next redraw.
 */
package com.telsario.huanreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.TChapterListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器章节目录Adapter，当前章节标红
 * Title: ReadChapterListAdapter
 */
public class ReadChapterListAdapter extends BaseAdapter {

	private Activity mActivity;
	private Context mContext;
	/** 是否收费书 **/
	private boolean isFeeBook;
	private List<TChapterListData> chapters = new ArrayList<TChapterListData>();
	/** 当前章节编号 **/
	private String currentCode;

	public ReadChapterListAdapter(Activity act, Context ctx, boolean isFeeBook) {
		this.mActivity = act;
		this.mContext = ctx;
		this.isFeeBook = isFeeBook;
	}

	/** 为null时忽略 **/
	public void update(List<TChapterListData> list) {
		if (list != null) {
			chapters = list;
			notifyDataSetChanged();
		}
	}

	public void addData(List<TChapterListData> datas) {
		if (chapters == null) chapters = new ArrayList<TChapterListData>();
		chapters.addAll(datas);
		notifyDataSetChanged();
	}

	/** 记下当前章节，刷新由调用方负责 **/
	public void checkCurrentChapter(String chapterCode) {
		this.currentCode = chapterCode;
	}

	public List<TChapterListData> getList() {
		return chapters;
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public TChapterListData getItem(int position) {
		return chapters.get(position);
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
			// Rows are inflated from the activity, while colors are read from the separate context
			// passed in.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_read_chapter, null);
			holder.tvChapterName = (TextView) convertView.findViewById(R.id.tvChapterName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TChapterListData data = getItem(position);
		holder.tvChapterName.setText(data.chapter_name);
		// 当前章节标红
		if (data.chapter_code.equals(currentCode)) {
			holder.tvChapterName.setTextColor(mContext.getResources().getColor(R.color.theme_red));
		} else {
			// Recycled rows keep their last color, so this branch must reset it; while no current
			// code is recorded, equals against null is false and every row takes this branch.
			holder.tvChapterName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvChapterName;
	}
}
