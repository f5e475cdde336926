/*
 * Fetches the current user's balance with a GET that carries the user name, then turns the reply's
 * userinfo object into a UserInfo through Gson. getUserFee stores the listener before sending, so
 * the callbacks report to the most recent caller. Only ret_code 1 is success. The listener then
 * gets the code, the server's message and the UserInfo, which is null when the reply has no
 * userinfo.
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
 * 获取当前用户余额
 */
public class GetUserFeeRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	/**
	 * 获取余额,结果为 UserInfo(读取 fee)
	 * 
	 * @param listener
	 */
	public void getUserFee(DataLoadedListener listener) {
		// The listener is set before the request goes out because the callbacks read this field.
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("UN", getUserName());
		get(HttpComm.GETFEE_USER_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode + "", "数据加载失败");
			return;
		}
		int code;
		String msg;
		UserInfo userInfo = null;
		try {
			JSONObject retJson = response.getJSONObject("ret_result");
			code = retJson.getInt("ret_code");
			msg = retJson.optString("ret_message");
			// Any code but 1, e.g. 0 or 2, ends here with the server's message.
			if (code != 1) {
				sendFailMsg(code + "", msg);
				return;
			}
			// 用户信息(余额 fee)
			if (!response.isNull("userinfo")) {
				userInfo = new Gson().fromJson(response.getJSONObject("userinfo").toString(), UserInfo.class);
			}
		} catch (JSONException e) {
			// Parse failures report code "0" instead of the HTTP status or a ret_code.
			sendFailMsg("0", "数据解析失败!");
			return;
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
			return;
		}
		if (listener != null) {
			listener.onSuccess(code + "", msg, userInfo);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	/**
	 * An empty name is sent when no user or user name is set.
	 */
	private String getUserName() {
		if (ChatReaderApplication.userInfo == null || ChatReaderApplication.userInfo.username == null) {
			return "";
		}
		return ChatReaderApplication.userInfo.username;
	}

	private void sendFailMsg(String retCode, String retMsg) {
		if (listener != null) {
			listener.onFailure(retCode, retMsg);
		}
	}
}
