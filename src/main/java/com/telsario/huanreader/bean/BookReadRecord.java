package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:服务器端阅读记录
 */
public class BookReadRecord {
	/** 章节编号 **/
	public String chapter_code;
	/** 章节名 **/
	public String chapter_name;
	/** 章节内页码（整数文本） **/
	public String position;
}
