/*
 * Posts a request that adds a book to the shelf together with the reading position (chapter id,
 * chapter code and page) and the current username, then reports the outcome through a
 * BookmarkAddListener. Only ret_code 1 counts as success; any other code, a null body, a parse
 * error or a network failure goes to fail.
 */
package com.telsario.huanreader.http.request;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入书架(同时保存阅读位置)
 */
public class BookmarkAddRequest extends PZAsynnClientJson {
	private BookmarkAddListener mListener;

	/**
	 * 加入书架
	 * 
	 * @param novelId 书籍id
	 * @param chapterId 章节id
	 * @param chapterCode 章节编号
	 * @param position 章节内页码
	 * @param listener
	 */
	public void addBookmark(int novelId, int chapterId, int chapterCode, int position,
			BookmarkAddListener listener) {
		// The listener field is overwritten on each call, so callbacks of an earlier request on
		// this instance go to the newest listener.
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("NovelId", novelId);
		params.put("ChapterId", chapterId);
		params.put("ChapterCode", chapterCode);
		params.put("Position", position);
		// A logged-out or nameless user sends an empty UN; nothing fails locally.
		params.put("UN", getUserName());
		post(HttpComm.BOOKMARK_ADD_URL, params);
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
			// 只有 ret_code 1 为成功
			if (code == 1) {
				if (mListener != null) {
					mListener.success(code, message);
				}
				return;
			}
			// For a ret_code other than 1, the server's code and message go to fail, not the HTTP
			// status.
			sendFailMsg(code, message);
		} catch (JSONException e) {
			// Here the HTTP status is passed, so the code fail receives may be either an HTTP
			// status or a ret_code.
			sendFailMsg(statusCode, "加入书架接口数据解析失败");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "加入书架失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "加入书架失败");
	}

	private String getUserName() {
		// Either a missing user or a null username yields an empty string.
		if (ChatReaderApplication.userInfo == null || ChatReaderApplication.userInfo.username == null) {
			return "";
		}
		return ChatReaderApplication.userInfo.username;
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface BookmarkAddListener {
		void success(int statusCode, String statusMsg);

		void fail(int statusCode, String statusMsg);
	}
}
