/*
 * Stand-in for the ShareSDK entry point (third-party sign-in and share SDK, not served by any
 * registry here). Called members only; the project README names it.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	/** The platform of that name. */
	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
