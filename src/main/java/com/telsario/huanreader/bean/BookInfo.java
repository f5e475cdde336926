/*
 * Carries one book's server fields and local reading-progress fields in one serializable object.
 * It has getters over the server fields and setters only for comment count, reward total and read
 * time. Most counts are kept as strings, while the full-book price fee is an int.
 */
package com.telsario.huanreader.bean;

import java.io.Serializable;

/**
 * <p>
 * Description:书籍信息（书籍详情、阅读器、书架共用）
 */
public class BookInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	// 服务器字段（Gson按字段名解析）
	/** 书籍id **/
	public String id;
	/** 书名 **/
	public String title;
	/** 作者 **/
	public String author;
	/** 作者id **/
	public String authorid;
	/** 大封面 **/
	public String large_cover;
	/** 标签，以分号分隔 **/
	public String tags;
	/** 简介 **/
	public String shortdesc;
	/** 详细介绍 **/
	public String longdesc;
	/** 点击数 **/
	public String hits;
	/** 收藏数 **/
	public String fav_count;
	/** 评论数 **/
	public String comment_count;
	/** 最新章节更新时间 **/
	public String lastchapterupdatetime;
	/** 简写字数 **/
	public String shortwordsize;
	/** 更新状态 **/
	public String updatestatus;
	/** 版权方 **/
	public String cp_name;
	/** 收费类型：novel/chapter/novelchapter，其它为免费 **/
	public String feetype;
	/** 全本价格 **/
	public int fee;
	/** 货币单位 **/
	public String unit;
	/** 按章（千字）价格说明 **/
	public String chapter_wordsize_price;
	/** 是否在书架中："yes"/"no" **/
	public String bookmark_status;
	/** 打赏总额 **/
	public String rewardfee;
	/** 最新章节编号 **/
	public String lastchaptercode;
	/** 章节数 **/
	public String chapter_count;
	/** 章节总数 **/
	public String chaptertotal;

	// 本地字段（书架/阅读记录）
	/** 当前章节编号 **/
	public String chapterCode;
	/** 当前页码 **/
	public String site;
	/** 阅读进度 **/
	public String reading;
	/** 当前章节名 **/
	public String chapterTitle;
	/** 用户id **/
	public String userId;
	/** 用户名 **/
	public String userName;
	/** 阅读时间 **/
	public String readtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorid() {
		return authorid;
	}

	/**
	 * Getter names differ from the underscore field names, e.g. getLargeCover returns large_cover,
	 * so the field names, not the getters, must match the server keys.
	 */
	public String getLargeCover() {
		return large_cover;
	}

	public String getTags() {
		return tags;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public String getLongdesc() {
		return longdesc;
	}

	public String getHits() {
		return hits;
	}

	public String getFavCount() {
		return fav_count;
	}

	public String getCommentCount() {
		return comment_count;
	}

	/**
	 * Setter for comment_count; rewardfee is the only other server field with a setter.
	 */
	public void setCommentCount(String commentCount) {
		this.comment_count = commentCount;
	}

	public String getLastUpdateTime() {
		return lastchapterupdatetime;
	}

	public String getShortWordSize() {
		return shortwordsize;
	}

	public String getRewardfee() {
		return rewardfee;
	}

	public void setRewardfee(String rewardfee) {
		this.rewardfee = rewardfee;
	}

	public String getChapterCount() {
		return chapter_count;
	}

	public String getChaptertotal() {
		return chaptertotal;
	}

	/**
	 * readtime has a setter but no getter, so readers use the public field directly.
	 */
	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}
}
