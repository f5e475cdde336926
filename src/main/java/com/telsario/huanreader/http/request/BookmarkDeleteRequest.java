/*
 * Posts a batch removal from the shelf. The list of book-id maps is serialized into one JSON
 * string parameter next to the current username, and the reply is judged by ret_code. Code 1 goes
 * to success; other codes, a null body, a parse error or a network failure go to fail through the
 * stored listener.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移出书架(批量)
 */
public class BookmarkDeleteRequest extends PZAsynnClientJson {
	private BookmarkDeleteListener mListener;

	/**
	 * 批量删除书架中的书
	 * 
	 * @param list 每项为 {"novelid": 书籍id}
	 * @param listener
	 */
	public void batchDelete(List<Map<String, Integer>> list, BookmarkDeleteListener listener) {
		// Each call replaces the listener, so an earlier pending request on this instance reports
		// to the newest one.
		mListener = listener;
		RequestParams params = new RequestParams();
		// 列表以JSON字符串放在一个参数里,如 [{"novelid":12}]
		params.put("Data", new Gson().toJson(list));
		// UN falls back to an empty string when no user or username is set.
		params.put("UN", getUserName());
		post(HttpComm.BOOKMARK_DELETE_URL, params);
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
			// A code other than 1 reports the server's ret_code and message instead of the HTTP
			// status.
			sendFailMsg(code, message);
		} catch (JSONException e) {
			// Parse failures report the HTTP status, since no ret_code could be read.
			sendFailMsg(statusCode, "移出书架接口数据解析失败");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "移出书架失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "移出书架失败");
	}

	private String getUserName() {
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

	public interface BookmarkDeleteListener {
		void success(int statusCode, String statusMsg);

		void fail(int statusCode, String statusMsg);
	}
}
