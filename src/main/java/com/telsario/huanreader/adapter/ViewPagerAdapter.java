package com.telsario.huanreader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 阅读器翻页适配器，每页一个阅读View
 * Title: ViewPagerAdapter
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mPages;

	public void setmPages(List<View> pages) {
		this.mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages != null ? mPages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPages.get(position);
		container.addView(view);
		return view;
	}

	/** 按对象移除，页列表被清空重建后也能移除旧页 **/
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
