/*
 * Holds one comment with author id, nickname, avatar and text; it is Serializable with a fixed id,
 * and setMessage lets the text be replaced after parsing.
 */
package com.telsario.huanreader.bean;

import java.io.Serializable;

/**
 * <p>
 * Description:书籍评论
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 评论id **/
	public String id;
	/** 评论人id **/
	public String userid;
	/** 评论人昵称 **/
	public String nickname;
	/** 评论内容 **/
	public String message;
	/** 头像地址 **/
	public String icon;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIcon() {
		return icon;
	}
}
