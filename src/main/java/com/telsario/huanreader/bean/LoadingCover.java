package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:启动页封面信息
 */
public class LoadingCover {
	/** 启动图地址 **/
	public String largecover;
}
