/*
 * Lists a writer's books. Each row shows a cover, author, title, one chip per semicolon-separated
 * tag, favourite and hit counts divided by 1000, and the last chapter update time. update replaces
 * the list only with a non-empty one, and addData appends. Every getView call initializes the
 * shared ImageLoader with the default configuration before it displays the cover.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 作家作品Adapter
 */
public class WriterProductAdapter extends BaseAdapter {

	/**
	 * Never null: it starts empty and update rejects null.
	 */
	private List<BookInfo> books = new ArrayList<BookInfo>();
	private Context ctx;
	private  LayoutInflater inflater;

	public WriterProductAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	public void addData(List<BookInfo> datas) {
		// Appends into whatever list update last stored, which may be the caller's.
		if(books==null)books = new ArrayList<BookInfo>();
		books.addAll(datas);
		notifyDataSetChanged();
	}

	public void update(List<BookInfo> books) {
		// An empty or null list keeps the books already shown.
		if (books != null && !books.isEmpty()) {
			this.books = books;
			notifyDataSetChanged();
		}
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
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns one shared instance, so this init targets the same
		// loader for every row.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.product_list_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.llCategory = (LinearLayout) convertView.findViewById(R.id.llCategory);
			holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
			holder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
			holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo info = getItem(position);
		if (info != null) {
			imageLoader.displayImage(info.large_cover, holder.ivCover);
			holder.tvAuthor.setText(info.author);
			holder.tvTitle.setText(info.title);
			// Recycled rows still hold the previous book's tag chips, so they are removed before
			// new ones are added.
			holder.llCategory.removeAllViews();
			if (StringUtil.isNotBlank(info.tags)) {
				  // 标签以分号分隔，每个标签生成一个TextView
				  Pattern p=Pattern.compile("[;]");
				  // For example, "a;b" gives two chips; Pattern.split drops trailing empty
				  // strings, so "a;b;" also gives two, while "a;;b" gives an empty chip in the
				  // middle.
				  String[] tagArr=p.split(info.tags);      
				  if(tagArr!=null&&tagArr.length>0)
				  {				   
					  // Both paddings come from dimension resources minus 3 pixels.
					  int left = ctx.getResources().getDimensionPixelSize(R.dimen.writerproduct_tv_padingLeft)-3;
					  int top = ctx.getResources().getDimensionPixelSize(R.dimen.writerproduct_tv_padingTop)-3;
					  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);					   
					  // The horizontal margins take the vertical padding value, not the horizontal
					  // one.
					  lp.leftMargin=top;
					  lp.rightMargin=top;
					  for(int i=0;i<tagArr.length;i++){
					    TextView tv = new TextView(ctx);
					    tv.setBackgroundResource(R.drawable.dashang_tv_bg);
					    tv.setPadding(left, top, left, top);
					    tv.setTextColor(-6579301);
				        tv.setText(tagArr[i]);
						// A plain setTextSize value is read as sp.
						tv.setTextSize(14);
					    holder.llCategory.addView(tv,lp);
					  }
				  }
			}
			String msg = ctx.getResources().getString(R.string.bookshelf_count);
			// The count is parsed and divided by 1000 before XorValue.round with 1 as its second
			// argument, so "12345" becomes 12.345 before rounding; text that is not a number makes
			// parseDouble throw.
			String result = String.format(msg, XorValue.round(Double.parseDouble(info.fav_count) / 1000, 1));
			holder.tv_collect.setText(result);
			msg = ctx.getResources().getString(R.string.see_count);
			// Hit counts follow the same divide-by-1000 path into the see_count format.
			result = String.format(msg, XorValue.round(Double.parseDouble(info.hits) / 1000, 1));
			holder.tv_see.setText(result);
			holder.tv_updatetime.setText(info.lastchapterupdatetime);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		LinearLayout llCategory;
		TextView tv_collect;
		TextView tv_see;
		TextView tv_classname;
		TextView tv_updatetime;
	}
}
