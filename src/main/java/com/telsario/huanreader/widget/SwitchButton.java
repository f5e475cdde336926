/*
 * A CompoundButton drawn entirely on the canvas as a rounded track with a white round knob.
 * setChecked repaints the view, and onDraw reads isChecked to pick the track colour and the side
 * the knob sits on.
 */
package com.telsario.huanreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.telsario.huanreader.R;

/**
 * 开关按钮：点击切换选中，打开时红底滑块在右，关闭时灰底滑块在左
 */
public class SwitchButton extends CompoundButton {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Made clickable so a tap reaches CompoundButton's built-in toggle, which ends in
		// setChecked.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小50dp×28dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50×28 dp default unless the parent's spec forces or caps it; at
		// density 2 the default is 100×56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Repaints at once so the knob and track follow the new state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// 底
		mPaint.setColor(getResources().getColor(isChecked() ? R.color.theme_red : R.color.divider));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 滑块
		mPaint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the chosen edge, and its radius r - 2 leaves a
		// 2 px ring of track around it; for example, h = 56 gives r = 28 and a knob of radius 26.
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, mPaint);
	}
}
