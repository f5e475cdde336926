/*
 * Pages through ready-made views. instantiateItem adds a position's view to the container and
 * returns that view as the page key, isViewFromObject compares the key to the view by identity,
 * and destroyItem removes the view again.
 */
package com.telsario.huanreader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 固定View列表的ViewPager适配器，每页一个View
 * Title: MyPagerAdapter
 */
public class MyPagerAdapter extends PagerAdapter {

	protected List<View> mViews;

	public MyPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so each view in the list may back only one page at a
		// time.
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	/** 按对象移除，页列表被清空重建后也能移除旧页 **/
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
