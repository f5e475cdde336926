package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:订阅记录
 */
public class Subscriber {
	/** 书名 **/
	public String title;
	/** 作者 **/
	public String author;
	/** 封面地址 **/
	public String cover;
}
