/*
 * Callback shared by the request classes: single-result success, paged-list success with a total
 * page count, and failure, all with string codes.
 */
package com.telsario.huanreader.http.request;

/**
 * 数据加载回调
 */
public interface DataLoadedListener {
	/** 单个对象 **/
	public void onSuccess(String code, String codemessge, Object datas);

	/** 分页列表 **/
	public void onSuccess(String code, String codemessge, int totalPage, Object datas);

	public void onFailure(String code, String codemessge);
}
