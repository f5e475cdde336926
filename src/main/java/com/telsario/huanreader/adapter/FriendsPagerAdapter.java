/*
 * Pages through a fixed list of views, adding nothing to MyPagerAdapter, which does all the work.
 */
package com.telsario.huanreader.adapter;

import android.view.View;

import java.util.List;

/**
 * 我的订阅页（章节/全书）的ViewPager适配器，同MyPagerAdapter
 * Title: FriendsPagerAdapter
 */
public class FriendsPagerAdapter extends MyPagerAdapter {

	public FriendsPagerAdapter(List<View> views) {
		super(views);
	}
}
