package com.telsario.huanreader.bean;

import java.util.List;

/**
 * <p>
 * Description:推荐分类及其一页推荐数据
 */
public class RecommentDatas {
	/** 分类名称 **/
	public String className;
	/** 分类id **/
	public String recclassid;
	/** 推荐条目 **/
	public List<Recomment> items;
	/** 当前页 **/
	public int pageindex;
	/** 总页数 **/
	public int pagecount;
	/** 总条数 **/
	public int count;
	/** 是否正在加载（本地状态） **/
	public boolean isDataLoading;
}
