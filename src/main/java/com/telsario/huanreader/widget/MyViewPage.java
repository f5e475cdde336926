/*
 * A plain ViewPager subclass that adds no behaviour; both constructors pass straight to ViewPager,
 * so it pages exactly as ViewPager does.
 */
package com.telsario.huanreader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 书架页的ViewPager，每页一个分类列表
 */
public class MyViewPage extends ViewPager {

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
