/*
 * Holds one chapter's server data, its content and purchase flags, plus previous and next chapter
 * codes that are filled in locally through the only two setters.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:章节详情
 */
public class ChapterDetailData {
	/** 已购买/免费 **/
	public static final String read_yes = "yes";
	/** 未购买 **/
	public static final String read_no = "no";

	/** 章节id **/
	public String id;
	/** 书籍id **/
	public String novelid;
	/** 章节编号 **/
	public String chapter_code;
	/** 章节名 **/
	public String chapter_name;
	/** 章节内容 **/
	public String content;
	/** 章节价格 **/
	public int fee;
	/** 字数 **/
	public String wordsize;
	/** 是否可阅读（已购买） **/
	public String isread;
	/** 是否免费 **/
	public String isfree;
	/** 上一章编号（本地） **/
	public String preChapterCode;
	/** 下一章编号（本地） **/
	public String nextChapterCode;

	public String getId() {
		return id;
	}

	public String getNovelid() {
		return novelid;
	}

	public String getChapterCode() {
		return chapter_code;
	}

	public String getChapterName() {
		return chapter_name;
	}

	public String getContent() {
		return content;
	}

	/**
	 * fee is held as an int, unlike the other numeric fields such as wordsize, which stay strings.
	 */
	public int getFee() {
		return fee;
	}

	public String getWordsize() {
		return wordsize;
	}

	/**
	 * getIsRead and getIsread return the same isread field, whose values match the read_yes and
	 * read_no constants.
	 */
	public String getIsRead() {
		return isread;
	}

	public String getIsread() {
		return isread;
	}

	public String getIsfree() {
		return isfree;
	}

	public String getPreChapterCode() {
		return preChapterCode;
	}

	public void setPreChapterCode(String preChapterCode) {
		this.preChapterCode = preChapterCode;
	}

	public String getNextChapterCode() {
		return nextChapterCode;
	}

	public void setNextChapterCode(String nextChapterCode) {
		this.nextChapterCode = nextChapterCode;
	}
}
