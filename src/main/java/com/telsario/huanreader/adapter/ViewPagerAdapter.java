/*
 * Starts with no pages, counting zero; setmPages stores a list without redrawing, so
 * notifyDataSetChanged must follow.
 */
package com.telsario.huanreader.adapter;

import android.view.View;

import java.util.List;

/**
 * 阅读器翻页适配器，每页一个阅读View，同MyPagerAdapter，页列表后设
 * Title: ViewPagerAdapter
 */
public class ViewPagerAdapter extends MyPagerAdapter {

	public ViewPagerAdapter() {
		super(null);
	}

	public void setmPages(List<View> pages) {
		this.mViews = pages;
	}
}
