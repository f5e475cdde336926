/*
 * A Scroller that ignores any requested duration and always scrolls for mDuration milliseconds,
 * which is 250 unless setmDuration changes it.
 */
package com.telsario.huanreader.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，通过反射换掉ViewPager的mScroller来控制翻页动画时长
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250; // 翻页时长(毫秒)

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Both overloads pass mDuration, so a caller asking for 600 still gets 250 ms by default.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
