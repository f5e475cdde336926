/*
 * Loads one user's profile by UserId, sending the current username as UN, and returns it as an
 * AuthorInfo through a DataLoadedListener. The listener is kept in a field that the response
 * callbacks read, so getAuthorInfo must run before any reply arrives.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.AuthorInfo;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfoRequest extends PZAsynnClientJson {

	private DataLoadedListener listener;

	public void getAuthorInfo(String userId, DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("UserId", userId);
		params.put(
				"UN",
				ChatReaderApplication.userInfo.username != null ? ChatReaderApplication.userInfo.username
						: "");
		get(HttpComm.USER_INFO_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			AuthorInfo authorInfo = null;
			// If ret_result is absent or JSON null, parsing is skipped and the listener still gets
			// onSuccess with a null AuthorInfo.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				// ret_code 0 marks a server error; it is passed on through onSuccess with null
				// data, and the return stops the generic success call below from firing a second
				// time.
				if (!retJson.isNull("ret_code")
						&& retJson.getInt("ret_code") == 0) {
					// 返回异常
					if (listener != null) {
						listener.onSuccess(retJson.optInt("ret_code") + "",
								retJson.optString("ret_message"), null);
					}
					return;
				}
				// 用户信息
				if (response.has("userinfo")) {
					// The userinfo value is read as a string and parsed by Gson into AuthorInfo;
					// without that key authorInfo stays null, but the call still reports success.
					Gson gson = new Gson();
					authorInfo = gson.fromJson(response.optString("userinfo"),
							AuthorInfo.class);
				}
			}
			if (listener != null) {
				listener.onSuccess("1", "加载成功!", authorInfo);
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		System.out.println(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "请求失败");
	}


	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	private void sendFailMsg(String retCode, String retMsg) {
		if (listener != null) {
			listener.onFailure(retCode, retMsg);
		}
	}
}
