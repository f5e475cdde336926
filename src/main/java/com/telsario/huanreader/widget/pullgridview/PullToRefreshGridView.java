/*
 * Plugs a GridView into the pull-to-refresh shell. The base constructor calls
 * createRefreshableView, and the two readiness checks tell the base when the grid is scrolled
 * fully to its top or bottom.
 */
package com.telsario.huanreader.widget.pullgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载的GridView。布局里写在它上面的GridView属性（列数、间距等）交给里面的GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Built from the outer view's attrs, so grid attributes written in the layout apply to the
		// inner grid.
		GridView gridView = new GridView(context, attrs);
		// id留给外层
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		// A missing adapter, an empty adapter or no laid-out children all count as ready, so an
		// empty grid can still be pulled; the same rule holds at the bottom.
		if (gridView.getAdapter() == null || gridView.getAdapter().isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		// 第一行完全露出
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gridView = getRefreshableView();
		if (gridView.getAdapter() == null || gridView.getAdapter().isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		// 最后一行完全露出
		return gridView.getLastVisiblePosition() == gridView.getCount() - 1
				&& gridView.getChildAt(gridView.getChildCount() - 1).getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
