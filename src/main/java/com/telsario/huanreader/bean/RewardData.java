/*
 * One row of the reward ranking, with user identity, the reward and spend amounts kept as strings,
 * and a nested UserLevelInfo; getters cover every field, and the level info is the only field with
 * a setter.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:打赏排行的一行
 */
public class RewardData {
	/** 用户id **/
	public String userid;
	/** 用户名 **/
	public String username;
	/** 头像地址 **/
	public String icon;
	/** 个人介绍 **/
	public String introduce;
	/** 打赏金额 **/
	public String fee;
	/** 消费金额 **/
	public String consumefee;
	/** 等级信息 **/
	public UserLevelInfo levelinfo;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getFee() {
		return fee;
	}

	public String getConsumefee() {
		return consumefee;
	}

	public UserLevelInfo getLevelInfo() {
		return levelinfo;
	}

	public void setLevelInfo(UserLevelInfo levelinfo) {
		this.levelinfo = levelinfo;
	}
}
