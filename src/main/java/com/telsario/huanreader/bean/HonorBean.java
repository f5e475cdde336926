/*
 * Holds one honor row built locally through its constructor, whose arguments map one to one onto
 * the four fields.
 */
package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:荣誉列表的一行（本地数据）
 */
public class HonorBean {
	/** 行类型（0-3） **/
	public int type;
	/** 称号或书名 **/
	public String name;
	/** 数量 **/
	public int count;
	/** 等级 **/
	public int level;

	public HonorBean(int type, String name, int count, int level) {
		this.type = type;
		this.name = name;
		this.count = count;
		this.level = level;
	}
}
