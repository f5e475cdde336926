/*
 * Posts caller-built parameters for a QR-code scan to a URL the caller supplies and passes the
 * server's verdict to a ScanQrcodeListener. post stores the listener before the inherited post
 * runs, and the overridden callbacks read it later. Only ret_code 1 reaches success; any other
 * code goes to fail with the server's message. Transport failures and parse errors report the HTTP
 * status with a fixed message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrcodeRequest extends PZAsynnClientJson {
	private ScanQrcodeListener mListener;

	public RequestHandle post(String url, RequestParams params, ScanQrcodeListener listener) {
		
		this.mListener = listener;
		
		return super.post(url, params);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// The HTTP status is passed as the code, so it can be told apart from ret_code values only
		// by its range.
		sendFailMsg(statusCode, "二维码扫描接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "二维码扫描接口数据解析失败");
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
			
			// Missing keys throw JSONException and a ret_result that is not an object throws
			// ClassCastException; both are turned into fail below.
			JSONObject retResult = (JSONObject) response.get("ret_result");
			int code = retResult.getInt("ret_code");
			String message = retResult.getString("ret_message");
			// For example, ret_code 0 or 2 both go to fail with the server's ret_message.
			if (code != 1) {
				sendFailMsg(code, message);
				return;
			}
			
			if (mListener == null) {
				// With no listener the success is dropped silently.
				return;
			}
			mListener.success(code, message);
		} catch (JSONException e) {
			sendFailMsg(statusCode, "二维码扫描接口数据解析失败");
		} catch (Exception e){
			sendFailMsg(statusCode, "二维码扫描接口数据解析失败");
		}
	}

	/**
	 * The null check lets a request posted without a listener finish quietly.
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ScanQrcodeListener {
		void success(int code, String message);
		void fail(int code, String message);
	}

}
