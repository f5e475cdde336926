package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:推荐书籍/社区条目
 */
public class Recomment {
	/** 书籍id **/
	public String novelid;
	/** 作者id **/
	public String authorid;
	/** 书名 **/
	public String title;
	/** 作者 **/
	public String author;
	/** 小封面 **/
	public String small_cover;
	/** 大封面 **/
	public String large_cover;
	/** 缩略图 **/
	public String thumb_cover;
	/** 推荐语 **/
	public String rec_description;
	/** 打赏总额 **/
	public String rewardfee;
	/** 评论数 **/
	public String comment_count;
	/** 收藏数 **/
	public int fav_count;
}
