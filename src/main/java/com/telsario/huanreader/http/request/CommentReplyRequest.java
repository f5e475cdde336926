/*
 * Posts a reply to a book comment and reports the outcome to the DataLoadedListener given to the
 * constructor. reply builds the form fields and posts them. The async callbacks then read
 * ret_result from the JSON answer. They route it to the listener's single-object onSuccess, or
 * through sendFailMsg to onFailure. Any ret_code other than 0 counts as success here.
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
 * 回复书籍评论
 */
public class CommentReplyRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public CommentReplyRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * 回复评论
	 * 
	 * @param commentId 评论id
	 * @param message 回复内容
	 */
	public void reply(String commentId, String message) {
		RequestParams params = new RequestParams();
		params.put("CommentId", commentId);
		params.put("Message", message);
		// The user name is read straight from the application-wide user info, so a user must be
		// set before reply is called.
		params.put("UN", ChatReaderApplication.userInfo.username);
		post(HttpComm.REPLY_COMMENT_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			JSONObject retResult = response.getJSONObject("ret_result");
			int code = retResult.getInt("ret_code");
			String msg = retResult.optString("ret_message");
			// ret_code 0 为失败
			if (code == 0) {
				// The server's code and message are forwarded unchanged, so the listener sees code
				// "0" with the server's text.
				sendFailMsg(code + "", msg);
			} else if (listener != null) {
				listener.onSuccess(code + "", msg, "");
			}
		} catch (JSONException e) {
			// Parse failures report the HTTP status instead of a ret_code, e.g. "200" when a 200
			// reply has no ret_result.
			sendFailMsg(statusCode + "", "回复接口数据解析失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "回复失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "回复失败");
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
