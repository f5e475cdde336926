/*
 * Posts a registration form to a URL the caller supplies and reports the outcome to a
 * RegisterListener. post stores the listener before delegating to the inherited post, and the
 * overridden callbacks send every outcome either to success or through sendFailMsg. Only ret_code
 * 1 counts as success; any other code is forwarded to fail with the server's message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends PZAsynnClientJson {
	private RegisterListener mListener;

	public RequestHandle post(String url, RequestParams params, RegisterListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Transport-level failures pass the HTTP status code, not a server ret_code.
		sendFailMsg(statusCode, "注册接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "注册接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			
			// A missing ret_result, ret_code or ret_message throws JSONException, and a ret_result
			// that is not an object throws ClassCastException; both end in the catch blocks below.
			JSONObject retResult = (JSONObject) response.get("ret_result");
			int code = retResult.getInt("ret_code");
			String message = retResult.getString("ret_message");
			
			if (code == 1) {
				// 成功
				if (mListener == null) {
					// With no listener a success is dropped silently, matching the null check in
					// sendFailMsg.
					return;
				}
				mListener.success(code, message);
				return;
			}
			
			sendFailMsg(code, message);
		} catch (JSONException e) {
			sendFailMsg(statusCode, "注册接口数据解析失败");
		} catch (Exception e){
			sendFailMsg(statusCode, "注册接口数据解析失败");
		}
	}
	
	/**
	 * Tolerates a null listener, so replies to a post made without a listener do nothing.
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface RegisterListener {
		void success(int code, String message);
		void fail(int code, String message);
	}

}
