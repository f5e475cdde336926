/*
 * A centered, vertical loading indicator with four states: loading, empty, failed and hidden. They
 * are set by startLoading, dataIsEmpty, failLoading and finishLoading. mFailed and clickability
 * are switched together, so only the failed state passes a click to the reload listener.
 */
package com.telsario.huanreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面内的加载状态：加载中、无数据、加载失败（点击重试），加载完成后隐藏。
 * 创建时就是加载中。
 */
public class DataLoadingView extends LinearLayout {
	private ProgressBar mProgress;
	private TextView mText;
	private loadingListener mListener;
	private boolean mFailed;

	public DataLoadingView(Context context) {
		super(context);
		init(context);
	}

	public DataLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Children are added with the progress bar above the text, and init ends in the loading state.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mText = new TextView(context);
		addView(mProgress);
		addView(mText);
		// 只有加载失败时点击才重新加载
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mFailed is checked again at click time, because setOnClickListener makes the
				// view clickable until startLoading turns that off.
				if (mFailed && mListener != null) {
					mListener.reloading();
				}
			}
		});
		startLoading();
	}

	/**
	 * Without a listener, a click in the failed state does nothing.
	 */
	public void setReLoadingListener(loadingListener listener) {
		mListener = listener;
	}

	/** 加载中 **/
	public void startLoading() {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mText.setText("正在加载...");
		mFailed = false;
		setClickable(false);
	}

	/** 加载完成，隐藏 **/
	public void finishLoading() {
		// Only the outer view is hidden and the child states are kept, so a later startLoading,
		// dataIsEmpty or failLoading shows it again.
		setVisibility(View.GONE);
	}

	/** 没有数据 **/
	public void dataIsEmpty() {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mText.setText("暂无数据");
		mFailed = false;
		setClickable(false);
	}

	/** 加载失败，点击重试 **/
	public void failLoading() {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mText.setText("加载失败，点击重试");
		mFailed = true;
		setClickable(true);
	}

	/** 重新加载 **/
	public interface loadingListener {
		void reloading();
	}
}
