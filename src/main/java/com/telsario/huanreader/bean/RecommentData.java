package com.telsario.huanreader.bean;

import java.util.List;

/**
 * <p>
 * Description:精选列表一页数据（由ChoicenessRequest手动赋值）
 */
public class RecommentData {
	/** 总数（count） **/
	public int dataCount;
	/** 当前页（pageindex） **/
	public int curentPage;
	/** 总页数（pagecount） **/
	public int pageCount;
	/** 书籍列表 **/
	public List<Book> booksList;
}
