/*
 * Caches a splash cover in the app's private files directory under a fixed name. downLoadLoading
 * fetches the URL with the shared API client and writes the response body to that file.
 * getLoadingCover decodes whatever file is present on a later launch. Only one cover is kept, so
 * each successful download replaces the previous one.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.telsario.pzlibrary.App;
import com.telsario.pzlibrary.http.request.PZAsyncClient;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 启动页封面：下载服务器下发的封面，下次启动时显示
 */
public class LoadingCoverTool {

	private static final String FILE_NAME = "loading_cover";

	private static final LoadingCoverTool instance = new LoadingCoverTool();

	private LoadingCoverTool() {
	}

	public static LoadingCoverTool getInstance() {
		return instance;
	}

	/** 已下载的封面，没有返回null **/
	public Bitmap getLoadingCover(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		// Also returns null when the file exists but cannot be decoded, as BitmapFactory does for
		// a partial or non-image file.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** 下载封面，覆盖上一次的 **/
	public void downLoadLoading(Context context, String url) {
		final File file = new File(context.getFilesDir(), FILE_NAME);
		App.getInstance().getApiHttpClient().get(url, null, new PZAsyncClient() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				FileOutputStream fos = null;
				try {
					// Passing false opens the file in overwrite mode, which truncates the previous
					// cover before writing.
					fos = new FileOutputStream(file, false);
					fos.write(responseBody);
				} catch (IOException e) {
					Log.e("LoadingCoverTool", "save error:" + e.getMessage());
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed download leaves the existing cover file untouched.
				Log.e("LoadingCoverTool", "download error:" + error.getMessage());
			}
		});
	}
}
