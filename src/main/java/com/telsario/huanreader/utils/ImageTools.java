/*
 * Wraps Universal Image Loader for the app's covers, avatars and cropped backgrounds.
 * getFadeOptions builds the fade-in options, cached in memory and on disk, that the cover and
 * avatar methods use. setImageBg loads the bitmap itself and sets it as a view background rather
 * than an image.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.ImageView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.pzlibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载（universal-image-loader）
 */
public class ImageTools {

	/**
	 * Built once when the class loads and reused by every setCover call. All three states show the
	 * default book picture.
	 */
	private static final DisplayImageOptions COVER_OPTIONS = getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default);

	/** 淡入显示，带加载中、地址为空、加载失败时的默认图 **/
	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/** 用户头像 **/
	public static void setHeadImage(ImageView iv, String url) {
		// Builds a new options object on each call, with the default head picture for the loading,
		// empty and failed states.
		ImageLoader.getInstance().displayImage(url, iv,
				getFadeOptions(R.drawable.head_defualt, R.drawable.head_defualt, R.drawable.head_defualt));
	}

	/** 推荐书封面：小图，其次大图，再次缩略图 **/
	public static void setCover(ImageView iv, Recomment b) {
		// Picks the first non-blank cover in the order small, large, thumb. thumb_cover is passed
		// as is, even when it is blank.
		String url = StringUtil.isNotBlank(b.small_cover) ? b.small_cover : StringUtil.isNotBlank(b.large_cover) ? b.large_cover : b.thumb_cover;
		ImageLoader.getInstance().displayImage(url, iv, COVER_OPTIONS);
	}

	/**
	 * 把图片居中裁成width×height作为背景；defaultRes不为0时加载前先显示它
	 */
	public static void setImageBg(final Context context, final ImageView iv, String url, final int width,
			final int height, int defaultRes) {
		if (defaultRes != 0) {
			iv.setBackgroundResource(defaultRes);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// ImageSize asks the loader to decode near width×height. extractThumbnail then scales and
		// center-crops to exactly that size: a 600×400 bitmap becomes 300×200 and keeps its middle
		// 200×200.
		ImageLoader.getInstance().loadImage(url, new ImageSize(width, height), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 地址为空时bitmap为null
				if (loadedImage != null) {
					Bitmap bg = ThumbnailUtils.extractThumbnail(loadedImage, width, height);
					// Because this is a background, the bitmap stretches to the view bounds and
					// replaces any defaultRes set earlier.
					iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bg));
				}
			}
		});
	}
}
