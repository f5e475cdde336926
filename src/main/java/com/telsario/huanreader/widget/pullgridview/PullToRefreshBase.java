/*
 * Stacks a header, a subclass-made content view and a footer in a vertical LinearLayout, with the
 * header and footer starting at height 0. onInterceptTouchEvent starts a drag once the finger
 * passes the touch slop at an edge the subclass reports as ready. onTouchEvent then grows the
 * header or footer by half the finger distance, and release either snaps it to the loading height
 * and calls the listener or collapses it. While mRefreshing is set, both touch methods return
 * false until onRefreshComplete clears it and collapses both.
 */
package com.telsario.huanreader.widget.pullgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新/上拉加载的外壳：上面是刷新头，中间是可刷新的视图，下面是加载尾。
 * 在顶部往下拉（或在底部往上拉，Mode.BOTH时）拉出头/尾，拉够距离松手就回调刷新，
 * 刷新中头/尾保持露出，直到onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The finger distance is divided by this, so the finger moves 2 px for each 1 px the header or
	 * footer grows.
	 */
	private static final float FRICTION = 2.0f; // 拉动阻尼
	/**
	 * Converted to pixels in the constructor; at density 3 the threshold is 180 px, or 360 px of
	 * finger travel.
	 */
	private static final int LOADING_HEIGHT = 60; // 头/尾高度(dp)，拉过它松手就刷新

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private int mTouchSlop;
	private int mLoadingHeight;
	private float mInitialY;
	private boolean mIsBeingDragged = false;
	/**
	 * Set by checkDragging and read by pull and release, so both work on the same layout for the
	 * whole gesture.
	 */
	private boolean mPullFromStart; // 当前拉的是头还是尾
	/**
	 * When true, neither touch method handles events, so no new pull can start while the
	 * listener's work runs.
	 */
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 内边距交给里面的视图
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (LOADING_HEIGHT * context.getResources().getDisplayMetrics().density);

		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", Gravity.BOTTOM);
		mFooterLayout = new LoadingLayout(context, "上拉加载", "松开加载", Gravity.TOP);
		// Called from this constructor before any subclass constructor body runs, so an
		// implementation can use only its arguments, not subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header and footer start at height 0 and are shown only by changing their height; the
		// content view takes all the remaining space through weight 1.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 生成里面可刷新的视图 **/
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否在顶部，可以下拉 **/
	protected abstract boolean isReadyForPullStart();

	/** 是否在底部，可以上拉 **/
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** 可拉的方向 **/
	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** 刷新结束，收起头/尾 **/
	public void onRefreshComplete() {
		// Both the header and the footer are reset, whichever one was pulled.
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		setLoadingHeight(mHeaderLayout, 0);
		setLoadingHeight(mFooterLayout, 0);
	}

	/** 头和尾的提示文字 **/
	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** includeStart为头，includeEnd为尾 **/
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// Each call returns a new proxy over the chosen layouts; with both flags false its list is
		// empty and every setter does nothing.
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooterLayout);
		}
		return proxy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, events pass through to the content view untouched.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragging(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent, which calls pull
		// on each move.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 里面的视图没接住按下时由这里接着
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Covers gestures that reach this view without being intercepted, such as a down the
			// content view did not take.
			if (!mIsBeingDragged) {
				checkDragging(ev.getY());
			}
			if (mIsBeingDragged) {
				pull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				release();
			}
			return true;
		}
		// Actions other than down, move, up and cancel are not consumed.
		return false;
	}

	/** 移动超过touchSlop且在顶部/底部时开始拉 **/
	private void checkDragging(float y) {
		// Positive dy means the finger moved down. With a 24 px slop, a 30 px downward move at the
		// top starts a header pull. An upward move starts a footer pull only in BOTH mode.
		float dy = y - mInitialY;
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mIsBeingDragged = true;
			mPullFromStart = true;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mIsBeingDragged = true;
			mPullFromStart = false;
		}
	}

	private void pull(float y) {
		// The distance is measured from the down point, including the slop; for example, 400 px of
		// travel gives a 200 px header, which is past a 180 px threshold, so the release label
		// shows.
		int distance = (int) (Math.abs(y - mInitialY) / FRICTION);
		LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
		setLoadingHeight(layout, distance);
		if (distance >= mLoadingHeight) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
	}

	private void release() {
		LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
		// Reads the height set by the last pull, so the release decision matches the label the
		// user last saw.
		if (layout.getLayoutParams().height >= mLoadingHeight) {
			// 拉够了，开始刷新
			mRefreshing = true;
			// Snaps to exactly the loading height while refreshing, however far the layout was
			// pulled.
			setLoadingHeight(layout, mLoadingHeight);
			layout.refreshing();
			if (mOnRefreshListener2 != null) {
				if (mPullFromStart) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
		} else {
			// Too short: the label goes back to the pull text and the layout collapses.
			layout.reset();
			setLoadingHeight(layout, 0);
		}
	}

	private void setLoadingHeight(View layout, int height) {
		// The cast holds because the constructor added the header and footer with LinearLayout
		// params; setting them again requests a new layout.
		LayoutParams lp = (LayoutParams) layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
	}

	/** 可拉的方向 **/
	public enum Mode {
		/** 只能下拉刷新 **/
		PULL_FROM_START,
		/** 下拉刷新和上拉加载都可以 **/
		BOTH
	}

	/** 下拉、上拉的回调 **/
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头/尾：提示文字和最近更新时间 **/
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private TextView mHeaderText;
		private TextView mSubHeaderText;
		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel = "正在加载...";
		private CharSequence mReleaseLabel;

		/**
		 * The gravity is BOTTOM for the header and TOP for the footer, so the text stays against
		 * the content while the layout grows.
		 */
		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, int gravity) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL | gravity);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mHeaderText = new TextView(context);
			mSubHeaderText = new TextView(context);
			mSubHeaderText.setTextSize(12);
			// Stays hidden until setLastUpdatedLabel is called.
			mSubHeaderText.setVisibility(View.GONE);
			addView(mHeaderText);
			addView(mSubHeaderText);
			// Shows the pull label from the start.
			reset();
		}

		void pullToRefresh() {
			mHeaderText.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mHeaderText.setText(mReleaseLabel);
		}

		void refreshing() {
			mHeaderText.setText(mRefreshingLabel);
		}

		void reset() {
			mHeaderText.setText(mPullLabel);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			// 没在拉时显示的就是它
			mHeaderText.setText(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			// Only stored; the text changes at the next refreshing() call.
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			// Only stored; it shows at the next pull past the threshold.
			mReleaseLabel = releaseLabel;
		}
	}

	/** 同时设置几个头/尾的文字 **/
	private static class LoadingLayoutProxy implements ILoadingLayout {
		/**
		 * Filled by getLoadingLayoutProxy; each setter is repeated on every layout in it.
		 */
		private List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}
	}
}
