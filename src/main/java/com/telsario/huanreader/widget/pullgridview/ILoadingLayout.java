package com.telsario.huanreader.widget.pullgridview;

/**
 * 下拉刷新头/上拉加载尾的提示文字
 */
public interface ILoadingLayout {

	/** 最近更新时间 **/
	void setLastUpdatedLabel(CharSequence label);

	/** 刚开始拉时的提示 **/
	void setPullLabel(CharSequence pullLabel);

	/** 刷新中的提示 **/
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** 拉够距离、松手即刷新时的提示 **/
	void setReleaseLabel(CharSequence releaseLabel);
}
