package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:评论的回复
 */
public class ReplyComment {
	/** 回复内容 **/
	public String message;
}
