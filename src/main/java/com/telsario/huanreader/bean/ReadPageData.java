package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:阅读器中一个章节的缓存状态
 */
public class ReadPageData {
	/** 章节详情 **/
	public ChapterDetailData mChapterDetailData;
	/** 加载状态：0 未加载，1 下载中，2 已下载到本地 **/
	public int loadMode;
	/** 阅读状态：0 无等待，1 用户正在等待，2 可阅读 **/
	public int readMode;
}
