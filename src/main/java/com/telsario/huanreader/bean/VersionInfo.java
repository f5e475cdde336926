package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:版本更新信息
 */
public class VersionInfo {
	/** 更新状态："1" 强制更新，"2" 可选更新，"3" 已是最新 **/
	public String updatestatus;
	/** 更新说明 **/
	public String comment;
	/** 安装包下载地址 **/
	public String download;
}
