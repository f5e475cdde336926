/*
 * Downloads a URL into a file, or writes given text into a file, and reports the resulting File
 * through DownloadCallBack. download creates the parent directory, re-encodes the URL one path
 * segment at a time, and fetches it with an AsyncHttpClient that overwrites the file with the
 * response bytes. An HTTP failure is only logged and the callback is not called. After an HTTP
 * success the callback runs even if writing the file failed.
 */
package com.telsario.huanreader.utils;

import android.util.Log;

import com.telsario.pzlibrary.http.request.PZAsyncClient;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class DownloadUtil {
    public interface DownloadCallBack {
    	void onSuccess(File file);
    }
 
	public void download(String url,String filepath,DownloadCallBack callBack){
		invalidateDirOrFile(filepath);
		String urls = encodeUrl(url);
		downloadText(urls, filepath,callBack);
	}

	/**
	 * 对"http://"之后的地址按"/"分段逐段编码（用于转码中文等字符），分隔符"/"保留
	 **/
	private String encodeUrl(String httpUrl) {
		String re = "http://";
		if (httpUrl != null) {
			String s = httpUrl.substring(7);
			while (true) {
				int index = s.indexOf("/");
				if (index == -1) {
					re += URLEncoder.encode(s);
					break;
				} else {
					String temp = s.substring(0, index);
					re += URLEncoder.encode(temp) + "/";
					s = s.substring(index + 1);
				}
			}
			return re;
		} else {
			return null;
		}
	}
	/**
	 * 利用http进行下载对象
	 * @param url
	 * @param filepath
	 */
	public void downloadText(String url, final String filepath,final DownloadCallBack callBack) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, null, new PZAsyncClient() {
			// Kept per request in the anonymous handler, so concurrent downloads do not share a
			// stream.
			private FileOutputStream fos = null;
			private File readFile;
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					readFile = new File(filepath);
					if (!readFile.exists()) {
						readFile.createNewFile();
					}
					// false opens the file to overwrite rather than append.
					fos = new FileOutputStream(readFile, false);
					fos.write(responseBody);
				} catch (Exception e) {
					Log.e("downloadText", "error:" + e.getMessage());
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// readFile is set before any write, so the callback always gets the target file.
				callBack.onSuccess(readFile);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("downloadText", "downloadText error:" + error.getMessage());
			}
		});
	}
	
	/**
	 * 存储章节内容
	 * @param content
	 * @param filepath
	 */
	public void saveChapterContent(String content,String filepath,DownloadCallBack callBack){
		// Blank content writes nothing and skips the callback.
		if(StringUtil.isNotBlank(content)){
			File readFile = new File(filepath);
            try {
				if (!readFile.exists()) {
					readFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(readFile, false);
				try {
					// getBytes uses the platform default charset.
					fos.write(content.getBytes());
				} finally {
					fos.close();
				}
				callBack.onSuccess(readFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断路径是否存在，不存在就去创建
	 * 
	 * @param path
	 */
	private void invalidateDirOrFile(String path) {
		// Keeps everything up to and including the last "/". For example, "/sdcard/x/a.txt" gives
		// "/sdcard/x/", which is created with any missing parents.
		String s = path.substring(0, path.lastIndexOf("/") + 1);
		File dir = new File(s);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	 
	}
}
