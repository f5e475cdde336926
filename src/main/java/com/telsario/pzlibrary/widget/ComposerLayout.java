/*
 * Builds an expandable button group anchored at the bottom center. init creates the item buttons
 * and a hub, all stacked at the same offset, and the hub's click toggles between expand and
 * collapse. Expand animates each item out along a half circle above the hub; collapse animates the
 * items back and hides them once their animation ends. isExpanded is the only toggle state, and
 * the listener is told of each change. init must run before setButtonsOnClickListener, which only
 * reaches buttons that already exist.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开式按钮组（打赏道具）：中心按钮rlButton点一下，道具按钮以它为圆心呈扇形弹出，再点一下收回。
 * 每个道具按钮的id就是它的图片资源id。收起时整个控件不显示也不拦截点击。
 */
public class ComposerLayout extends RelativeLayout {
	/** 中心按钮在底部居中，道具按钮向上展开成半圆 **/
	public static final int CENTERBOTTOM = 0;

	/** 中心按钮 **/
	public RelativeLayout rlButton;
	/**
	 * Item buttons in the order of the image ids, which also fixes their left-to-right order when
	 * expanded.
	 */
	private List<ImageView> buttons = new ArrayList<ImageView>();
	private boolean isExpanded = false;
	private OnComposerLayoutChangeListener mListener;

	public ComposerLayout(Context context) {
		super(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 生成按钮
	 * @param imgResId 道具按钮图片，也是按钮的id
	 * @param hubResId 中心按钮图片
	 * @param offsetX 中心按钮水平偏移(px)
	 * @param offsetY 中心按钮向上偏移(px)
	 * @param pCode 位置，目前只有CENTERBOTTOM
	 * @param radius 展开半径(px)
	 * @param durationMillis 展开、收回动画时长
	 * @param listener 展开、收回回调
	 */
	public void init(int[] imgResId, int hubResId, final int offsetX, final int offsetY, int pCode,
			final int radius, final int durationMillis, OnComposerLayoutChangeListener listener) {
		mListener = listener;
		// Clearing the views, the buttons and the expanded flag lets init be called again to
		// rebuild the group from scratch.
		removeAllViews();
		buttons.clear();
		isExpanded = false;

		// 道具按钮：收起时叠在中心按钮下面并隐藏
		for (int i = 0; i < imgResId.length; i++) {
			ImageView button = new ImageView(getContext());
			button.setImageResource(imgResId[i]);
			// Using the image id as the view id lets one click handler tell the items apart; two
			// identical image ids give two views the same id.
			button.setId(imgResId[i]);
			// The offset is carried by translation rather than layout position, so the animations
			// move out from and back to this same point; y is negated so a positive offset moves
			// up.
			button.setTranslationX(offsetX);
			button.setTranslationY(-offsetY);
			button.setVisibility(View.GONE);
			addView(button, bottomCenterParams());
			buttons.add(button);
		}

		// The hub is added after the items, so it draws above them while they are stacked beneath
		// it.
		rlButton = new RelativeLayout(getContext());
		ImageView hub = new ImageView(getContext());
		hub.setImageResource(hubResId);
		rlButton.addView(hub);
		rlButton.setTranslationX(offsetX);
		rlButton.setTranslationY(-offsetY);
		rlButton.setVisibility(View.INVISIBLE);
		rlButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpanded) {
					// The offsets, radius and duration captured by init are reused on every
					// toggle.
					collapse(offsetX, offsetY, durationMillis);
				} else {
					expand(offsetX, offsetY, radius, durationMillis);
				}
			}
		});
		addView(rlButton, bottomCenterParams());
	}

	/** 道具按钮的点击事件，v.getId()为道具图片资源id **/
	public void setButtonsOnClickListener(OnClickListener l) {
		// Only buttons from the latest init receive the listener; calling init again discards it
		// along with the old buttons.
		for (ImageView button : buttons) {
			button.setOnClickListener(l);
		}
	}

	private LayoutParams bottomCenterParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		return lp;
	}

	private void expand(int offsetX, int offsetY, int radius, int durationMillis) {
		isExpanded = true;
		rlButton.setVisibility(View.VISIBLE);
		int count = buttons.size();
		for (int i = 0; i < count; i++) {
			// 从左到右均分半圆
			double angle = Math.PI * (count - i - 0.5) / count;
			// Angles step by pi/count from just under pi down to just above 0: with 3 buttons they
			// are 150, 90 and 30 degrees, so a negative cosine puts the first button on the left.
			ImageView button = buttons.get(i);
			button.setVisibility(View.VISIBLE);
			// With radius 100 and 150 degrees, the button ends about 87 px left of and 50 px above
			// the hub, because the sine is subtracted to move upward.
			button.animate()
					.translationX(offsetX + (float) (radius * Math.cos(angle)))
					.translationY(-offsetY - (float) (radius * Math.sin(angle)))
					.setDuration(durationMillis)
					.start();
		}
		if (mListener != null) {
			mListener.expandLayout();
		}
	}

	private void collapse(int offsetX, int offsetY, int durationMillis) {
		isExpanded = false;
		rlButton.setVisibility(View.INVISIBLE);
		for (final ImageView button : buttons) {
			// Each button slides back to the hub offset and becomes GONE only when its animation
			// ends, so it stays visible while moving.
			button.animate()
					.translationX(offsetX)
					.translationY(-offsetY)
					.setDuration(durationMillis)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							button.setVisibility(View.GONE);
						}
					})
					.start();
		}
		// As in expand, the listener is called right after the animations are started, not when
		// they finish.
		if (mListener != null) {
			mListener.collapseLayout();
		}
	}

	/** 展开、收回回调 **/
	public interface OnComposerLayoutChangeListener {
		void expandLayout();

		void collapseLayout();
	}
}
