package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:当前登录用户
 */
public class UserInfo {
	/** 用户id **/
	public int id;
	/** 用户名 **/
	public String username;
	/** 余额 **/
	public int fee;
	/** 昵称 **/
	public String nickname;
	/** 头像地址 **/
	public String icon;
	/** 绑定的手机号 **/
	public String phone;

	// 以下为本地保存的登录信息
	/** 第三方平台：qq/weibo/wechat **/
	public String platform;
	public String openId;
	public String token;
	/** 上次登录方式，"1" 为第三方登录 **/
	public String lastLoginType;
	/** 密码 **/
	public String pwd;
	/** 上次是否第三方登录 **/
	public boolean lastIsThirdLogin;
}
