/*
 * Fetches the server time with a GET that has no parameters and delivers it as a string through
 * DataLoadedListener. onSuccess reads the reply only through opt accessors, so parsing a malformed
 * reply does not throw. A missing ret_result counts as code 0, and a missing detail yields a null
 * time.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemTimeRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public RequestHandle get(DataLoadedListener listener) {
		this.listener = listener;
		return super.get("http://api.novel.example/Product/GetTime.aspx", null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFail("0", "数据解析错误");
			return;
		}
		JSONObject result = response.optJSONObject("ret_result");
		// For example, a ret_result of {ret_code:1} gives 1, while a ret_result that is absent or
		// lacks ret_code gives 0 and leads to the failure branch.
		int retCode = result != null ? result.optInt("ret_code", 0) : 0;
		// On failure the server ret_code is passed, or 0 when it was absent.
		if (result != null && retCode == 1) {
			JSONObject json = response.optJSONObject("detail");
			String time = null;
			if (json != null) {
				// time stays null only when detail is missing or not an object.
				time = json.optString("time");
			}
			if (listener != null)
				listener.onSuccess("1", "请求成功", time);
		} else
			sendFail(retCode + "", "请求失败");

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Transport failures pass the HTTP status as the code.
		sendFail(statusCode + "", "网络请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFail(statusCode + "", "网络请求失败");
	}

	private void sendFail(String code, String msg) {
		if (listener != null)
			listener.onFailure(code, msg);
	}

}
