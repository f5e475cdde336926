/*
 * Grid view that reports its full content height instead of a scrolling viewport.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开的GridView，放在ScrollView或对话框里由外层滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给到最大，所有行都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The top two bits of a MeasureSpec hold the mode, so the size is shifted right by two to
		// fit the remaining 30 bits, and AT_MOST lets the grid report all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
