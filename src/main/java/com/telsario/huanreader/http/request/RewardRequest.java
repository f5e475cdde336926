/*
 * Posts a reward to a URL the caller supplies and reports the result to a RewardListener. post
 * stores the listener, and onSuccess then reads ret_result and treats only ret_code 1 as success.
 * Any other code is forwarded to fail with the server's message. Transport failures and parse
 * errors use the HTTP status with a fixed message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：打赏
 */
public class RewardRequest extends PZAsynnClientJson {

	private RewardListener mListener;

	public RequestHandle post(String url, RequestParams params, RewardListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// A transport failure reports the HTTP status, not a server ret_code.
		sendFailMsg(statusCode, "打赏接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "打赏接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				// A null body reports the HTTP status, for example 200, with a load-failure
				// message.
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			
			// Missing keys throw JSONException and a ret_result that is not an object throws
			// ClassCastException; the catch blocks turn both into fail.
			JSONObject retResult = (JSONObject) response.get("ret_result");
			int code = retResult.getInt("ret_code");
			String message = retResult.getString("ret_message");
			if (code != 1) {
				sendFailMsg(code, message);
				return;
			}
			
			if (mListener == null) {
				// Without a listener the result is discarded, just as sendFailMsg does on failure.
				return;
			}
			mListener.success(code, message);
			
		} catch (JSONException e) {
			sendFailMsg(statusCode, "打赏接口数据解析失败");
		} catch (Exception e){
			sendFailMsg(statusCode, "打赏接口数据解析失败");
		}
	}
	
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface RewardListener {
		void success(int code, String message);
		void fail(int code, String message);
	}
}
