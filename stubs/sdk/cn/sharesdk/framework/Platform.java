/*
 * Stand-in for ShareSDK's Platform (one sign-in/share platform). No outside service is reached:
 * showUser signs in at once with an identity made from the platform's name, share reports
 * completion and is kept as the last share. Callbacks run on the calling thread. Only a test's own
 * call to cancelNextSignIn makes the next showUser report that the user cancelled.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/** names of the platforms signed in */
	private static final Set<String> authorized = new HashSet<String>();

	/** set by cancelNextSignIn, for the next showUser only */
	private static volatile boolean cancelNext;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public boolean isAuthValid() {
		return authorized.contains(name);
	}

	public void removeAccount() {
		authorized.remove(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** For tests: the user cancels the next sign-in. */
	public static void cancelNextSignIn() {
		cancelNext = true;
	}

	/** Signs in and reports the user's info. */
	public void showUser(String account) {
		if (cancelNext) {
			cancelNext = false;
			if (listener != null) {
				listener.onCancel(this, ACTION_USER_INFOR);
			}
			return;
		}
		authorized.add(name);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** The last share: its platform's name and params (what a test can look at). */
	private static String sharedTo;
	private static ShareParams shared;

	public static String lastSharedTo() {
		return sharedTo;
	}

	public static ShareParams lastShared() {
		return shared;
	}

	public void share(ShareParams params) {
		sharedTo = name;
		shared = params;
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("text", params.getText());
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	public PlatformDb getDb() {
		return db;
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
