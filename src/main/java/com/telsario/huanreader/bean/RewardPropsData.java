/*
 * One reward prop with id, name, brief, count and unit fee, read through getters. The string
 * constants are prop names to compare against name, so a change on either side stops them
 * matching.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:打赏道具
 */
public class RewardPropsData {
	/** 道具名称，与服务器返回的name一致 **/
	public static final String FAN_TUAN = "饭团";
	public static final String TANG_YUAN = "汤圆";
	public static final String ZONG_ZI = "粽子";
	public static final String JIANG_SHAN = "一桶江山";
	public static final String MI_XIAN = "米线";
	public static final String MA_TUAN = "麻团";

	/** 道具id **/
	public String id;
	/** 道具名称 **/
	public String name;
	/** 道具说明 **/
	public String brief;
	/** 数量 **/
	public int count;
	/** 单价 **/
	public int fee;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public int getCount() {
		return count;
	}

	public int getFee() {
		return fee;
	}
}
