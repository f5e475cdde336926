/*
 * A user's numeric level, read through getLevel.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:用户等级信息
 */
public class UserLevelInfo {
	/** 等级 **/
	public int level;

	public int getLevel() {
		return level;
	}
}
