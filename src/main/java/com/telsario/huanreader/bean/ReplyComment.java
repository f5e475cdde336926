package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:评论的回复
 */
public class ReplyComment {
	/** 回复人昵称 **/
	public String nickname;
	/** 回复内容 **/
	public String message;
}
