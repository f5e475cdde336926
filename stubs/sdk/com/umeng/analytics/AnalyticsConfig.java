/*
 * Stand-in for Umeng's AnalyticsConfig (usage analytics SDK): does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
