/*
 * Loads the logged-in user's profile with a GET keyed by the current user name and hands a parsed
 * UserInfo to a GetUserInfoListener. getUser saves the listener and sends the request. onSuccess
 * requires ret_code 1 and a non-null userinfo object, so success always delivers a non-null
 * UserInfo. Every other outcome goes to fail with an int code: a missing body, a server error
 * code, a parse error or a network failure.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登录用户信息
 */
public class GetUserInfoRequest extends PZAsynnClientJson {
	private GetUserInfoListener mListener;

	/**
	 * 获取用户信息(UN 取当前用户)
	 * 
	 * @param listener
	 */
	public void getUser(GetUserInfoListener listener) {
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("UN", getUserName());
		get(HttpComm.GET_USERINFO_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode, "数据加载失败");
			return;
		}
		// Declared outside the try so the code is still available for the empty-userinfo check and
		// the success call.
		int code;
		UserInfo info = null;
		try {
			JSONObject obj = response.getJSONObject("ret_result");
			code = obj.getInt("ret_code");
			String msg = obj.optString("ret_message");
			if (code != 1) {
				sendFailMsg(code, msg);
				return;
			}
			// A missing or JSON-null userinfo leaves info null. That case is turned into a failure
			// below instead of throwing.
			if (!response.isNull("userinfo")) {
				info = new Gson().fromJson(response.getJSONObject("userinfo").toString(), UserInfo.class);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "用户信息接口数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode, "用户信息接口数据解析失败");
			return;
		}
		// userinfo 必须有,调用方直接使用返回的对象
		if (info == null) {
			// The code passed here is the ret_code, which is 1 at this point, so fail can arrive
			// with code 1.
			sendFailMsg(code, "用户信息为空");
			return;
		}
		if (mListener != null) {
			mListener.success(code, info);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "获取用户信息失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "获取用户信息失败");
	}

	private String getUserName() {
		if (ChatReaderApplication.userInfo == null || ChatReaderApplication.userInfo.username == null) {
			return "";
		}
		return ChatReaderApplication.userInfo.username;
	}

	/***
	 * 发送错误提示信息
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	/**
	 * Callback for getUser. Each code is an int: either an HTTP status or the server's ret_code.
	 */
	public interface GetUserInfoListener {
		void success(int statusCode, UserInfo data);

		void fail(int statusCode, String statusMsg);
	}
}
