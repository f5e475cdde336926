package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:目录列表中的一个章节
 */
public class TChapterListData {
	/** 章节编号 **/
	public String chapter_code;
	/** 章节名 **/
	public String chapter_name;
	/** 添加时间 **/
	public String addtime;
}
