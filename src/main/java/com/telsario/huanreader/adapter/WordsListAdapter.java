/*
 * Shows replies as two-line rows, with the replier's nickname above the reply text, using the
 * platform's stock two-line list row. update swaps in the given list and redraws.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.huanreader.bean.ReplyComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言板列表Adapter：回复我的留言，谁回复的和回复了什么
 * Title: WordsListAdapter
 */
public class WordsListAdapter extends BaseAdapter {
	private Context ctx;
	private List<ReplyComment> replies = new ArrayList<ReplyComment>();

	public WordsListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/** 换成新加载的留言 **/
	public void update(List<ReplyComment> list) {
		replies = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public ReplyComment getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attach set to false gives the row the list's layout
			// parameters while leaving it to the list to add the row.
			convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ReplyComment item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.nickname);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.message);
		return convertView;
	}
}
