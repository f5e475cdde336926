/*
 * Draws a prepared list of text lines from top to bottom on a plain View, left-aligned at a fixed
 * margin. All sizes come in through the constructor, and the view does no line breaking.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.Vector;

/**
 * 阅读页：画出一页的文字行（由BookPageOnlineFactory分好行）
 */
public class ReadTextView extends View {
	private Activity mActivity;
	private Vector<String> mLines;
	private Paint mPaint;
	private int mFontSize;
	private int mVSpace;
	/** 章节标题高度，只有第一页留出 **/
	private int mChapterHeight;
	/** 左右边距(px) **/
	private int mPadding;
	private int mPageIndex;

	/**
	 * @param textColor 文字颜色资源id
	 * @param fontSize 字号(px)
	 * @param vSpace 行距(px)
	 * @param padding 左右边距(dp)
	 * @param pageIndex 本章第几页，从0开始
	 */
	public ReadTextView(Context context, Activity activity, Vector<String> lines, int textColor, int fontSize,
			int vSpace, int chapterHeight, int padding, int pageIndex) {
		super(context);
		this.mActivity = activity;
		this.mLines = lines;
		this.mFontSize = fontSize;
		this.mVSpace = vSpace;
		this.mChapterHeight = chapterHeight;
		// Only the margin is converted from dp here; fontSize and vSpace are used as pixels as
		// given.
		this.mPadding = ToolUtil.dpToPx(context, padding);
		this.mPageIndex = pageIndex;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(fontSize);
		mPaint.setColor(mActivity.getResources().getColor(textColor));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only page 0 starts below the space kept for the chapter title.
		int y = mPageIndex == 0 ? mChapterHeight : 0;
		for (String line : mLines) {
			// drawText takes the baseline, so each line first advances by the font size, then by
			// the spacing. With fontSize 40, vSpace 20 and chapterHeight 100, page 0 has baselines
			// at 140, 200 and 260.
			y += mFontSize;
			canvas.drawText(line, mPadding, y, mPaint);
			y += mVSpace;
		}
	}
}
