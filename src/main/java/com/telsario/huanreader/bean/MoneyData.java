package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:充值金额选项
 */
public class MoneyData {
	/** 商品id **/
	public String id;
	/** 金额 **/
	public String money;
}
