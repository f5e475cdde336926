/*
 * Shows shelf books as a grid of cover and title cells. update replaces the list, ignoring null,
 * and addData appends to it. getView inflates a cell only when none is recycled, loads the large
 * cover through the image loader with fade options, and rebinds a click that calls
 * BookDetailActivity.LauncherActivity with the book id.
 */
package com.telsario.huanreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架宫格Adapter，用包内共用的ViewHolder
 * Title: MyGridViewAdapter
 */
public class MyGridViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<BookInfo> books = new ArrayList<BookInfo>();

	public MyGridViewAdapter(Activity act, String mode) {
		this.mActivity = act;
	}

	/** 为null时忽略 **/
	public void update(List<BookInfo> list) {
		if (list != null) {
			books = list;
			notifyDataSetChanged();
		}
	}

	public void addData(List<BookInfo> datas) {
		if (books == null) books = new ArrayList<BookInfo>();
		books.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public BookInfo getItem(int position) {
		return books.get(position);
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_bookshelf, null);
			holder.rlBookItem = (RelativeLayout) convertView.findViewById(R.id.rlBookItem);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final lets the click listener below capture this row's book.
		final BookInfo info = getItem(position);
		// The same default book drawable is given for all three drawable slots of the fade
		// options.
		ImageLoader.getInstance().displayImage(info.large_cover, holder.ivCover,
				ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
		holder.tvName.setText(info.title);
		// 点击进入书籍详情
		holder.rlBookItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDetailActivity.LauncherActivity(mActivity, info.id);
			}
		});
		return convertView;
	}
}
