package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:精选书籍（由ChoicenessRequest手动赋值）
 */
public class Book {
	/** 书籍id（id） **/
	public String bookID;
	/** fid **/
	public String fid;
	/** 书名 **/
	public String title;
	/** 大封面（large_cover） **/
	public String lageCover;
	/** 小封面（small_cover） **/
	public String smallCover;
	/** 缩略图（thumb_cover） **/
	public String thumbCover;
	/** 分类名 **/
	public String classname;
	/** 作者 **/
	public String author;
	/** 标签 **/
	public String tags;
	/** 简介（shortdesc） **/
	public String shortDesc;
	/** 详细介绍（longdesc） **/
	public String longDesc;
	/** 更新状态（updatestatus） **/
	public String updateState;
	/** 点击数 **/
	public String hits;
	/** 评论数 **/
	public int commentCount;
	/** 收藏数 **/
	public int favCount;
	/** 下载数 **/
	public int downLoadCount;
	/** 最新章节名（lastchaptername） **/
	public String lastChapterCode;
	/** 最新章节更新时间 **/
	public String lastUpdateTime;
	/** 字数 **/
	public String wordsize;
	/** 简写字数 **/
	public String shortwordsize;
}
