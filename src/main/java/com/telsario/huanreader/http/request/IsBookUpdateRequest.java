/*
 * Asks the server which bookshelf books have updates, posting caller-supplied parameters and
 * passing the result to a BookUpdateListener. onSuccess accepts only ret_code 1. It then walks
 * list.item, collecting book ids in reply order and a map from each id to its chapter_count
 * string. Both collections are null when the reply has no list, and empty when list has no item
 * array.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架书籍是否有更新
 */
public class IsBookUpdateRequest extends PZAsynnClientJson {
	private BookUpdateListener mListener;

	/**
	 * post请求,参数由调用方给出(Date, UN)
	 */
	public RequestHandle post(String url, RequestParams params, BookUpdateListener listener) {
		// Stored before sending so that success and fail reach this caller.
		mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject retResult = response.getJSONObject("ret_result");
			int code = retResult.getInt("ret_code");
			String message = retResult.optString("ret_message");
			if (code != 1) {
				sendFailMsg(code, message);
				return;
			}
			// 有更新的书籍id,以及 书籍id -> 最新章节数;没有 list 时为 null
			ArrayList<String> novelids = null;
			Map<String, String> counts = null;
			if (!response.isNull("list")) {
				JSONObject list = response.getJSONObject("list");
				novelids = new ArrayList<String>();
				counts = new HashMap<String, String>();
				if (!list.isNull("item")) {
					JSONArray items = list.getJSONArray("item");
					// Each item needs a novelid. For example, items
					// [{novelid:"7",chapter_count:"30"},{chapter_count:"5"}] yield ids ["7"] and
					// the map {"7" -> "30"}; the second item is skipped.
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						String novelid = item.optString("novelid");
						if (novelid.length() == 0) {
							continue;
						}
						novelids.add(novelid);
						// A repeated novelid appears twice in the id list, but the map keeps only
						// the later chapter count. A missing chapter_count is stored as an empty
						// string.
						counts.put(novelid, item.optString("chapter_count"));
					}
				}
			}
			if (mListener != null) {
				mListener.success(code, novelids, counts, message);
			}
		} catch (JSONException e) {
			// Reports the HTTP status, since the reply could not be read as expected.
			sendFailMsg(statusCode, "书籍更新接口数据解析失败");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface BookUpdateListener {
		void success(int statusCode, ArrayList<String> novelids, Map<String, String> counts, String statusMsg);

		void fail(int statusCode, String statusMsg);
	}
}
