/*
 * A list view with a pull-down header that triggers onRefresh and a footer that triggers
 * onLoadMore. onTouchEvent turns vertical drags into changes of the header's inner height or the
 * footer's bottom margin, damped by OFFSET_RADIO, and on release compares them with thresholds to
 * start a refresh or a load. The mPullRefreshing and mPullLoading flags stay set until the caller
 * reports completion through stopRefresh or stopLoadMore, and they block repeat triggers in the
 * meantime.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 第一行是下拉刷新头（所以点击位置要减一），最后一行是加载更多尾；头尾都不可选中。
 * 下拉刷新默认打开，加载更多默认关闭。
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this, so a 36 px drag changes the header by 20 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动阻尼
	private final static int HEADER_HEIGHT = 60; // 刷新头高度(dp)，拉过它松手就刷新
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过它(dp)松手就加载更多

	/**
	 * Last raw Y of the finger; -1 means no gesture is being tracked, and the next event seeds it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 刷新头
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header threshold in pixels, and also the height the header holds while a refresh runs.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多尾
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer has been added, so later setAdapter calls do not add it again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Both thresholds are converted once from dp, so 60 dp and 50 dp become 120 px and 100 px
		// at density 2, with the cast truncating any fraction.
		mHeaderHeight = (int) (HEADER_HEIGHT * density);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * density);
		int padding = (int) (10 * density);

		// 刷新头：外层包住，里层的高度随下拉变化，文字贴底
		mHeaderView = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderContent.setPadding(0, 0, 0, padding);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// The inner content starts at height 0, so the header row takes no space until a pull
		// grows it.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added before any adapter, as a non-selectable row with no data object.
		addHeaderView(mHeaderView, null, false);

		// 加载更多尾：关闭时隐藏，上拉时底边距变大
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, padding, 0, padding);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterContent.addView(mFooterHint);
		mFooterContent.setVisibility(View.GONE);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾只加一次，要在设置适配器之前加
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 打开/关闭下拉刷新 **/
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapsing to 0 removes a partly pulled header, and onTouchEvent ignores header
			// pulls while the flag is false.
			setHeaderVisibleHeight(0);
		}
	}

	/** 打开/关闭加载更多 **/
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any unfinished load state so the footer can trigger again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
			// 点击尾也加载更多
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the footer loads more without any pull, as long as loading stays
					// enabled.
					startLoadMore();
				}
			});
		}
	}

	/** 刷新结束，收起刷新头 **/
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多结束 **/
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	/** 刷新头上显示的最近更新时间 **/
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen is not ACTION_DOWN, its position seeds mLastY so the first move
		// produces no jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down since the last event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch runs only while the header row is on screen; once the header is
			// partly open, upward moves shrink it instead of being ignored. The footer branch
			// needs the last row, which is the footer, to be visible, since getCount includes both
			// header and footer.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，拉高加载更多尾
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A header pulled past mHeaderHeight starts a refresh; otherwise it snaps back to 0,
			// except during a refresh, when it stays at mHeaderHeight.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderVisibleHeight(0);
			}
			// Load more fires only when the footer margin has passed mPullLoadDelta, that is above
			// 100 px at density 2.
			if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > mPullLoadDelta) {
				startLoadMore();
			}
			// The footer margin always resets on release, whether or not a load started; the
			// footer text shows the loading state instead.
			setFooterBottomMargin(0);
			break;
		}
		// The event still reaches ListView, so normal scrolling and clicks keep working alongside
		// the pull handling.
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero, so a 1 px drag damped to about 0.55 adds nothing to the
		// height.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (getHeaderVisibleHeight() > mHeaderHeight) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
		// 保持在顶部
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin((int) delta + getFooterBottomMargin());
		if (getFooterBottomMargin() > mPullLoadDelta) {
			mFooterHint.setText("松开载入更多");
		} else {
			mFooterHint.setText("查看更多");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在加载...");
		// The header is held at exactly its threshold height while refreshing, however far it was
		// pulled.
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a click and a pull from starting a second load before stopLoadMore clears the
		// flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The inner content's layout height is itself the pull state; no separate field tracks it.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamping at 0 lets upward drags shrink the header without its height going negative.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		// The footer's pull amount is kept as the inner content's bottom margin, which makes the
		// footer row taller as it grows.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		// The same clamp as for the header keeps the margin from going below 0.
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	/** 下拉刷新、上拉加载更多的回调 **/
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
