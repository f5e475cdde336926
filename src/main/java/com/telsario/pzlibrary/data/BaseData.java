/*
 * Static, shared pixel sizes that stay 0 until written.
 */
package com.telsario.pzlibrary.data;

/**
 * 屏幕尺寸（像素），由ToolUtil.initDisplayMetrics写入
 */
public class BaseData {
	public static int ScreenWidth;
	public static int ScreenHeight;
}
