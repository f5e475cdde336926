/*
 * Binds comments to rows of avatar, nickname and message, and marks comments written by the book's
 * author. update replaces the list and skips null. setAuthorId only stores the id without
 * redrawing, so it should come before the list is set, or a redraw must follow, for the mark to
 * reach rows already drawn.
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
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情、书友社区评论列表Adapter
 * Title: CommentListAdapter
 */
public class CommentListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Never null: it starts empty and update refuses null, so getCount needs no null check.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	/** 本书作者id **/
	private String authorId;

	public CommentListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/** 为null时忽略，保留原来的评论 **/
	public void update(List<Comment> list) {
		if (list != null) {
			comments = list;
			notifyDataSetChanged();
		}
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_comment, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment item = getItem(position);
		ImageTools.setHeadImage(holder.ivHead, item.getIcon());
		// 本书作者的评论标上“作者”
		holder.tvName.setText(authorId != null && authorId.equals(item.userid) ? item.nickname + " 作者" : item.nickname);
		holder.tvContent.setText(item.getMessage());
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvContent;
	}
}
