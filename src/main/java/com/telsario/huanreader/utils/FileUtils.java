/*
 * Deletes the downloaded chapter cache directory recursively, deleting children before the
 * directory itself.
 */
package com.telsario.huanreader.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 删除下载的章节缓存 **/
	public static void deleteDownloadNovel() {
		delete(new File(CommonUtils.NOVEL_CACHEPATH));
	}

	/** 先删子文件再删目录 **/
	private static void delete(File file) {
		// listFiles returns null for plain files, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
