/*
 * A mutable settings record with plain getters and setters and no logic of its own. The reading
 * menu loads it through CommonUtils, changes fields and saves the whole object back, so each edit
 * starts from a fresh read.
 */
package com.telsario.huanreader.widget.read;

/**
 * 阅读设置：字号、背景、亮度、行距等，由CommonUtils读写
 */
public class TNovelFontData {
	/**
	 * Kept between 12 and 30 by the reading menu, which steps it by 2.
	 */
	private int fontSize;
	private boolean fontDefault;
	/**
	 * An index into ReadPopup.READ_BG and READ_FONT_COLOR, where 1 is night.
	 */
	private int novelReadBgType;
	private int oldNovelReadBgType;
	private String bookid;
	private int status;
	/** 自动购买：1为开 **/
	private int autoCharge;
	/**
	 * Written by the menu as seek-bar progress divided by 100.
	 */
	private float brightness;
	/** 跟随系统亮度 **/
	private boolean system;
	/** 行距 **/
	private int vSpace;
	private int push;

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isFontDefault() {
		return fontDefault;
	}

	public void setFontDefault(boolean fontDefault) {
		this.fontDefault = fontDefault;
	}

	public int getNovelReadBgType() {
		return novelReadBgType;
	}

	public void setNovelReadBgType(int novelReadBgType) {
		this.novelReadBgType = novelReadBgType;
	}

	public int getOldNovelReadBgType() {
		return oldNovelReadBgType;
	}

	public void setOldNovelReadBgType(int oldNovelReadBgType) {
		this.oldNovelReadBgType = oldNovelReadBgType;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the raw int flag, not a boolean; 1 means on.
	 */
	public int isAutoCharge() {
		return autoCharge;
	}

	public void setAutoCharge(int autoCharge) {
		this.autoCharge = autoCharge;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public int getvSpace() {
		return vSpace;
	}

	public void setvSpace(int vSpace) {
		this.vSpace = vSpace;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}
}
