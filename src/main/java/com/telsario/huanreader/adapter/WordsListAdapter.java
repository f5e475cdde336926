package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 留言板列表Adapter，暂无数据
 * Title: WordsListAdapter
 */
public class WordsListAdapter extends BaseAdapter {

	public WordsListAdapter(Context ctx) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 没有行，不会被调用 **/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
