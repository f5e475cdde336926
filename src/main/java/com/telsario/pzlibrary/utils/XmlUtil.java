/*
 * Stores a flat string map as an XML file under external storage and reads selected keys back.
 * createXML overwrites the file with one item element per entry, and readXML pulls every item into
 * a map before keeping only the requested keys. Both methods resolve the folder the same way
 * through getDir, so the same dir and fileName pair round-trips.
 */
package com.telsario.pzlibrary.utils;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 键值对XML文件读写，目录相对于SD卡根目录
 * 格式：<map><item key="k">v</item>...</map>
 */
public class XmlUtil {

	private static final String TAG_ROOT = "map";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_KEY = "key";

	/** 读取keys对应的值，文件不存在或读取失败返回null **/
	public static Map<String, String> readXML(String dir, String fileName, String[] keys) {
		File file = new File(getDir(dir), fileName);
		if (!file.exists()) {
			return null;
		}
		// Every keyed item is collected first; when a key appears twice, the later value wins.
		Map<String, String> all = new HashMap<String, String>();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Only item start tags are handled, so the root element and any other tags are
				// passed over and the root name is never checked when reading.
				if (event == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
					String key = parser.getAttributeValue(null, ATTR_KEY);
					// nextText reads the element's text and moves to its end tag; an empty item
					// yields an empty string.
					String value = parser.nextText();
					if (key != null) {
						all.put(key, value);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or read error returns null just like a missing file, so callers cannot tell
			// the two apart.
			return null;
		} finally {
			close(in);
		}
		// Requested keys that are absent from the file are left out rather than mapped to null;
		// with keys null the result is an empty map, not null.
		Map<String, String> result = new HashMap<String, String>();
		if (keys != null) {
			for (String key : keys) {
				if (all.containsKey(key)) {
					result.put(key, all.get(key));
				}
			}
		}
		return result;
	}

	/** 写入键值对（覆盖原文件），值为null的不写 **/
	public static void createXML(String dir, String fileName, Map<String, String> values) {
		File folder = getDir(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Opening the stream truncates any existing file, so entries not in values disappear.
			out = new FileOutputStream(new File(folder, fileName));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// The declaration is written as UTF-8 with standalone set to true, matching the
			// encoding readXML passes to the parser.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_ROOT);
			if (values != null) {
				for (Map.Entry<String, String> entry : values.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					serializer.startTag(null, TAG_ITEM);
					serializer.attribute(null, ATTR_KEY, entry.getKey());
					serializer.text(entry.getValue());
					serializer.endTag(null, TAG_ITEM);
				}
			}
			serializer.endTag(null, TAG_ROOT);
			serializer.endDocument();
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static File getDir(String dir) {
		// A null dir resolves to the storage root itself.
		return new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir);
	}

	/**
	 * Close errors are ignored so they never replace the method's result or the error already
	 * printed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
