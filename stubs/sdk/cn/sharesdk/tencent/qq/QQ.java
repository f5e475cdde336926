/*
 * Stand-in for ShareSDK's QQ platform: the app only uses its name (shares through
 * ShareSDK.getPlatform(QQ.NAME)).
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
