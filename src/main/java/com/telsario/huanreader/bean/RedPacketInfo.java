package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:正在阅读的书的红包
 */
public class RedPacketInfo {
	/** 红包id **/
	public String id;
	/** 开始时间 **/
	public String begintime;
	/** 状态："yes" 表示已结束 **/
	public String status;
	/** 发红包的人的昵称 **/
	public String nickname;
	/** 发红包的人的头像 **/
	public String icon;
}
