/*
 * Shows a horizontally paged list of network images with a row of indicator dots. The setup
 * methods only store values; show() then builds one ImageView per URL, loads each through the
 * shared image loader, fills the dot row when the dot style is chosen, installs a pager adapter
 * over the prebuilt pages and keeps the dots in step with page changes. Calling show() again
 * rebuilds everything from the current settings.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：一个网络图片一页，底部圆点指示当前页，点击图片回调页码。
 * 先用setupXXX设置好，再调show()生成。
 */
public class ImageIndicatorView extends RelativeLayout {
	/** 圆点指示器样式 **/
	private static final int INDICATE_STYLE_DOT = 1;

	private ViewPager mViewPager;
	private LinearLayout mIndicateLayout;
	/**
	 * Starts empty, so calling show() before setupLayoutDrawableByUrl produces no pages.
	 */
	private List<String> mUrls = new ArrayList<String>();
	private int mDefaultRes;
	private int mSelectedRes;
	private int mNormalRes;
	private int mLeftMargin;
	/**
	 * Defaults to 0, so dots appear only after setIndicateStyle(1).
	 */
	private int mIndicateStyle;
	private OnItemClickListener mOnItemClickListener;

	public ImageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		// The pager is added first so the dot row, added next, draws over the bottom of the
		// images.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 圆点放在底部居中
		mIndicateLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		// The 8 dp margin is converted to pixels, for example 16 px at density 2.
		lp.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
		addView(mIndicateLayout, lp);
	}

	/** 图片地址，defaultRes为加载中、地址为空、加载失败时的默认图 **/
	public void setupLayoutDrawableByUrl(List<String> urls, int defaultRes) {
		// The list itself is stored, not copied, and is read only when show() runs, so changes
		// made to it before then are used.
		mUrls = urls;
		mDefaultRes = defaultRes;
	}

	/** 圆点图：选中、未选中 **/
	public void setupImageIndicater(int selectedRes, int normalRes) {
		mSelectedRes = selectedRes;
		mNormalRes = normalRes;
	}

	/** 圆点之间的左边距(px) **/
	public void setupImageLeftMargin(int leftMargin) {
		mLeftMargin = leftMargin;
	}

	/** 指示器样式：1为圆点，其他不显示指示器 **/
	public void setIndicateStyle(int style) {
		mIndicateStyle = style;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 按设置生成页面和圆点 **/
	public void show() {
		// One default image covers loading, an empty URL and failure; memory and disk caching let
		// a revisited page be served from cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mDefaultRes)
				.showImageForEmptyUri(mDefaultRes)
				.showImageOnFail(mDefaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// All pages are created up front and kept here; the adapter below shares this list and
		// only attaches and detaches these same views.
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < mUrls.size(); i++) {
			// A final copy of the index lets each click listener report its own page number.
			final int position = i;
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(v, position);
					}
				}
			});
			ImageLoader.getInstance().displayImage(mUrls.get(i), iv, options);
			pages.add(iv);
		}

		mIndicateLayout.removeAllViews();
		// Dots are added only for the dot style; with any other style the row stays empty and the
		// page listener below finds no children to update.
		if (mIndicateStyle == INDICATE_STYLE_DOT) {
			for (int i = 0; i < pages.size(); i++) {
				ImageView dot = new ImageView(getContext());
				// The first dot starts selected to match page 0 of the fresh adapter.
				dot.setImageResource(i == 0 ? mSelectedRes : mNormalRes);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margin goes only between dots, so n dots add n-1 gaps: 4 dots with 10 px
				// give 30 px of spacing.
				if (i > 0) {
					lp.leftMargin = mLeftMargin;
				}
				mIndicateLayout.addView(dot, lp);
			}
		}

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages act as their own keys because instantiateItem returns the very view it
				// attaches.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing earlier listeners keeps repeated show() calls from stacking several dot
		// updaters.
		mViewPager.clearOnPageChangeListeners();
		// Each selection repaints every dot, so moving to page 2 of 4 selects dot 2 and resets the
		// other three.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 点亮当前页的圆点
				for (int i = 0; i < mIndicateLayout.getChildCount(); i++) {
					((ImageView) mIndicateLayout.getChildAt(i)).setImageResource(i == position ? mSelectedRes : mNormalRes);
				}
			}
		});
	}

	/** 点击图片，position为页码 **/
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}
}
