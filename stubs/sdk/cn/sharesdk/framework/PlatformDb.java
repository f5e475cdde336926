/*
 * Stand-in for ShareSDK's PlatformDb (a platform's signed-in account). The identity is made
 * from the platform's name.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getUserId() {
		return name + "_openid";
	}

	public String getToken() {
		return name + "_token";
	}

	public String getUserName() {
		return name + "用户";
	}

	public String getUserIcon() {
		return "";
	}
}
