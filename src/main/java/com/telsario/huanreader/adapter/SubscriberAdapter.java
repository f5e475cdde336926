/*
 * Lists Subscriber entries, each with a title, an author and a cover. The cover is loaded through
 * the shared ImageLoader, with book_default passed for all three drawables of the fade options.
 * addData appends to the held list, and update replaces the reference with the caller's list.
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
import com.telsario.huanreader.bean.Subscriber;
import com.telsario.huanreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅列表Adapter
 * Title: SubscriberAdapter
 */
public class SubscriberAdapter extends BaseAdapter {

	/**
	 * Never null: it starts empty and update assigns only non-null lists.
	 */
	private List<Subscriber> subscribers = new ArrayList<Subscriber>();
	private Context ctx;

	public SubscriberAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * After update this is the caller's list, so appending mutates that list.
	 */
	public void addData(List<Subscriber> datas) {
		if(subscribers==null)subscribers = new ArrayList<Subscriber>();
		subscribers.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * The previously held list is cleared before the reference is swapped, so any other holder of
	 * that list sees it emptied; the same list handed back is kept as it is. A null list is
	 * ignored. An empty list leaves no rows.
	 */
	public void update(List<Subscriber> list) {
		if (list != null) {
			if (list != subscribers) subscribers.clear();
			subscribers = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return subscribers.size();
	}

	@Override
	public Subscriber getItem(int position) {
		return subscribers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.layout_subscriber_item, null);
			holder.tvBname = (TextView) convertView.findViewById(R.id.tvBname);
			holder.tvBauthor = (TextView) convertView.findViewById(R.id.tvBauthor);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivBcover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subscriber item = getItem(position);
		// A null entry skips binding, and the row keeps whatever its views already show.
		if (item != null) {
			holder.tvBname.setText(item.title);
			holder.tvBauthor.setText(item.author);
			ImageLoader.getInstance()
					.displayImage(item.cover, holder.ivCover,
							ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvBname;
		TextView tvBauthor;
		ImageView ivCover;
	}
}
