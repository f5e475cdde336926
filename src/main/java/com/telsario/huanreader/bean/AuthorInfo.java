/*
 * Holds a user's public profile fields; it is Serializable with a fixed serialVersionUID, so an
 * instance can be put into an Intent.
 */
package com.telsario.huanreader.bean;

import java.io.Serializable;

/**
 * <p>
 * Description:作者/用户公开信息，通过Intent传递
 */
public class AuthorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 昵称 **/
	public String nickname;
	/** 用户名 **/
	public String username;
	/** 头像地址 **/
	public String icon;
	/** 个人介绍 **/
	public String introduce;
	/** 是否已关注："yes"/"no" **/
	public String isfollow;
}
