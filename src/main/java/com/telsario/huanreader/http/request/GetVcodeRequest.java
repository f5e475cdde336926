/*
 * Requests an SMS verification code by posting parameters the caller supplies and routing the JSON
 * reply to a GetVcodeListener. The overloaded post records the listener and then calls the
 * inherited post, so the listener has to be passed on every call. Only ret_code 0 is a failure
 * here. Every other code reaches success with the server's message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码
 */
public class GetVcodeRequest extends PZAsynnClientJson {
	private GetVcodeListener mListener;

	/**
	 * post请求,参数由调用方给出(Type, Phone)
	 */
	public RequestHandle post(String url, RequestParams params, GetVcodeListener listener) {
		mListener = listener;
		// The listener field is set first because the reply callbacks read it.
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
			// getString throws when ret_message is missing, unlike optString, so such a reply
			// becomes a parse failure.
			String message = retResult.getString("ret_message");
			// ret_code 0 为失败;其余交给 success,调用方只把 1 当作已发送,其他显示 message
			if (code == 0) {
				sendFailMsg(code, message);
				return;
			}
			if (mListener != null) {
				mListener.success(code, message);
			}
		} catch (JSONException e) {
			// Reports the HTTP status because the ret_result block could not be read.
			sendFailMsg(statusCode, "验证码接口数据解析失败");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "获取验证码失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "获取验证码失败");
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface GetVcodeListener {
		void success(int statusCode, String statusMsg);

		void fail(int statusCode, String statusMsg);
	}
}
