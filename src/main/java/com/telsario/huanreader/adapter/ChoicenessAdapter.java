/*
 * Shows recommended modules as list rows, one module per row, with even and odd positions using
 * two different row layouts. updateData swaps the list and redraws. getView picks the row type,
 * creates a row through the matching row class only when no recycled view is given, then binds the
 * module into the Holder stored as the view's tag.
 */
package com.telsario.huanreader.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsario.huanreader.adapter.row.HorizontalRowView;
import com.telsario.huanreader.adapter.row.VeriticalRowView;
import com.telsario.huanreader.bean.RecommentDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选页推荐模块列表Adapter，每个模块一行
 * Title: ChoicenessAdapter
 */
public class ChoicenessAdapter extends BaseAdapter {

	/** 横排（三本并列）行 **/
	private static final int TYPE_HORIZONTAL = 0;
	/** 竖排（三本上下）行 **/
	private static final int TYPE_VERITICAL = 1;

	private Activity mActivity;
	/**
	 * Starts empty so getCount is 0 before the first updateData; a null passed later also counts
	 * as 0 rows, so getItem is never asked for a row.
	 */
	private List<RecommentDatas> datalist = new ArrayList<RecommentDatas>();

	public ChoicenessAdapter(Activity act) {
		this.mActivity = act;
	}

	public void updateData(List<RecommentDatas> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public RecommentDatas getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 横排、竖排模块交替 **/
	@Override
	public int getItemViewType(int position) {
		// Position 4 gives 4 % 2 = 0, the horizontal type, and position 5 gives 1, the vertical
		// type; both values must stay below getViewTypeCount so recycled views come back with the
		// Holder type that getView casts to.
		return position % 2 == 0 ? TYPE_HORIZONTAL : TYPE_VERITICAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommentDatas mo = getItem(position);
		if (getItemViewType(position) == TYPE_HORIZONTAL) {
			if (convertView == null) {
				convertView = HorizontalRowView.createView(mActivity);
			}
			HorizontalRowView.bindView((HorizontalRowView.Holder) convertView.getTag(), mo, mActivity);
		} else {
			if (convertView == null) {
				convertView = VeriticalRowView.createView(mActivity);
			}
			VeriticalRowView.bindView((VeriticalRowView.Holder) convertView.getTag(), mo, mActivity);
		}
		return convertView;
	}
}
