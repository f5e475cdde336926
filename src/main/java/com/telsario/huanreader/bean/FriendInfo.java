/*
 * Holds only a user id, read through getUserid.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:好友/粉丝信息
 */
public class FriendInfo {
	/** 用户id **/
	public String userid;

	public String getUserid() {
		return userid;
	}
}
