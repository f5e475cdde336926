/*
 * Fetches one comment's details by its id for the current user and returns a Comment whose HTML
 * message has been reduced to plain text. getCommentDetail builds the parameters and goes through
 * post, which stores the listener before sending, so the later callbacks report to that listener.
 * Server refusals (ret_code 0), HTTP failures and parse errors all arrive at fail; only a parsed
 * detail reaches success.
 */
package com.telsario.huanreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * title:{获取评论详情接口}
 * </p>
 */
public class CommentDetailRequest extends PZAsynnClientJson {
	/**
	 * Written by post and read by onSuccess and sendEroMsg. A second request on the same object
	 * replaces it.
	 */
	private ChangeMessageListener mListener;

	public RequestHandle post(String url, RequestParams params,
			ChangeMessageListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	public void getCommentDetail(String commentId, ChangeMessageListener listener) {
		RequestParams params = new RequestParams();
		params.add("CommentId", commentId);
		// Reads the user name from application state, so userInfo must be set before this is
		// called.
		params.add("UN", ChatReaderApplication.userInfo.username);
		post("http://api.reader.example/Product/Comment/Detail.aspx", params, listener);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null) {
			sendEroMsg(statusCode, "获取评论详情接口失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		if (mListener != null) {
			sendEroMsg(statusCode, "获取评论详情接口失败");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendEroMsg(statusCode, "数据加载失败");
				return;
			}
			// A missing ret_result makes get throw, and a value that is not an object makes the
			// cast throw. Either case lands in a catch below and reports -1.
			JSONObject obj = (JSONObject) response.get("ret_result");
			int code = obj.getInt("ret_code");
			String message = obj.getString("ret_message");
			if (code == 0) {
				sendEroMsg(code, message);
				return;
			}
			Comment comment = null;
			if (response.has("detail")) {
				JSONObject jsonObject = response.getJSONObject("detail");
				Gson gson = new Gson();
				comment = gson
						.fromJson(jsonObject.toString(), Comment.class);
			}
			String plainMessage = "";
			if (StringUtil.isNotBlank(comment.getMessage())) {
				// Html.fromHtml drops markup and decodes entities, so listeners get text ready for
				// display. A blank message becomes the empty string.
				plainMessage = Html.fromHtml(comment.getMessage()).toString();
			}
			comment.setMessage(plainMessage);

			
			if (mListener == null) {
				return;
			}
			// code is the server's ret_code, which is never 0 by this point.
			mListener.success(code, comment);
		} catch (JSONException e) {
			sendEroMsg(-1, "数据解析失败");
		} catch (Exception e) {
			sendEroMsg(-1, "数据解析失败");
		}
	}
	
	
	public void sendEroMsg(int code,String message){
		if(mListener!=null){
			mListener.fail(code, message);
		}
	}


	public interface ChangeMessageListener {
		void success(int code, Comment result);
		void fail(int code,String message);
	}
}
