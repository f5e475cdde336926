/*
 * Posts a new comment on a book and reports the result to the DataLoadedListener given at
 * construction. comments sends the book id, the message and the current user name. onSuccess then
 * checks the ret_result block and calls the listener's single-object onSuccess only when ret_code
 * is 1. Any other code goes to onFailure with the server's message. Transport failures and
 * unparseable replies go through sendFailMsg with the HTTP status code.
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
 * 发表书籍评论
 */
public class CommentRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public CommentRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * 发表评论
	 * 
	 * @param novelId 书籍id
	 * @param message 评论内容
	 */
	public void comments(String novelId, String message) {
		RequestParams params = new RequestParams();
		params.put("NovelId", novelId);
		params.put("Message", message);
		// getUserName falls back to an empty string, so the post still goes out when no user is
		// logged in.
		params.put("UN", getUserName());
		post(HttpComm.COMMENT_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// A null body is treated as a failure before any field is read.
			if (response == null) {
				sendFailMsg(statusCode + "", "评论失败");
				return;
			}
			JSONObject retResult = response.getJSONObject("ret_result");
			int code = retResult.getInt("ret_code");
			String msg = retResult.optString("ret_message");
			// 只有 ret_code 1 为成功,失败时提示服务器返回的信息
			if (code == 1) {
				if (listener != null) {
					listener.onSuccess(code + "", msg, "");
				}
			} else {
				sendFailMsg(code + "", msg);
			}
		} catch (JSONException e) {
			// Reports the HTTP status, because no ret_code could be read.
			sendFailMsg(statusCode + "", "评论接口数据解析失败");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "评论失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "评论失败");
	}

	private String getUserName() {
		if (ChatReaderApplication.userInfo == null || ChatReaderApplication.userInfo.username == null) {
			return "";
		}
		return ChatReaderApplication.userInfo.username;
	}

	/**
	 * Every failure path ends here, so a null listener silently drops the result.
	 */
	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
