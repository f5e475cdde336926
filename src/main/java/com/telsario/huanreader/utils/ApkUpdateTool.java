/*
 * Queues an APK download with Android's DownloadManager and saves the returned download id in
 * preferences, so other code can look the download up later. isFolderExist checks a public
 * external storage directory and creates it when it is missing.
 */
package com.telsario.huanreader.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.telsario.huanreader.R;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ApkUpdateTool {

	@SuppressLint("NewApi")
	public static void startDownload(Activity act, String uriStr) {
		// A blank URL does nothing: no download is queued and no id is stored.
		if (!StringUtil.isBlank(uriStr)) {
			DownloadManager downloadManager = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri resource = Uri.parse(uriStr);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			// Wi-Fi and mobile data are allowed, while roaming is excluded by the next line.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);// 漫游网络是否可以下载

			// 在通知栏中显示，默认就是显示的
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// 保存到外部存储的公共下载目录下(只接受标准公共目录)
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Reader/Download_APK/" + act.getString(R.string.app_name) + ".apk");

			request.setTitle(act.getString(R.string.app_name));
			// 将下载请求加入下载队列
			long refernece = downloadManager.enqueue(request);
			// 保存下载id
			PreferenceUtil.putLong(act, "plato", refernece);
		}
	}

	private static boolean isFolderExist(String dir) {
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		boolean success = false;
		// Returns true when the directory already exists or mkdirs created it. It returns false if
		// the path is a file or creation failed.
		if (folder.exists() && folder.isDirectory()) {
			success = true;
		} else {
			success = folder.mkdirs();
		}
		return success;
	}
}
