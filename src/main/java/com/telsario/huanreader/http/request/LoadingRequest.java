/*
 * Handles the reply of the startup check, which returns a client id, the logged-in user, version
 * info, a phone and a launch cover in one JSON object. The listener is fixed at construction, and
 * the caller sends the request itself. Only ret_code 0 fails. Otherwise each optional block is
 * parsed with Gson and passed on, null when absent. A JSON array reply and every network failure
 * are reported through onFailure with the HTTP status.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.bean.LoadingCover;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.bean.VersionInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页版本检测(同时自动登录)
 * 请求由调用方用 get(url, params) 发出
 */
public class LoadingRequest extends PZAsynnClientJson {
	private VersonCheckLisstener mListener;

	public LoadingRequest(VersonCheckLisstener listener) {
		mListener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode, "数据加载失败");
			return;
		}
		// These stay unassigned until the try succeeds. Every catch returns, so both are set
		// whenever the listener is called.
		String clientId;
		String phone;
		UserInfo user = null;
		VersionInfo version = null;
		LoadingCover loadingCover = null;
		try {
			JSONObject retResult = response.getJSONObject("ret_result");
			int code = retResult.getInt("ret_code");
			String message = retResult.optString("ret_message");
			// ret_code 0 为失败,其余都按检测成功处理(未登录时没有 userinfo)
			if (code == 0) {
				sendFailMsg(code, message);
				return;
			}
			Gson gson = new Gson();
			// 客户端id,没有时保持 "0"
			clientId = response.optString("clientid", "0");
			// A missing phone becomes an empty string, never null.
			phone = response.optString("phone", "");
			if (!response.isNull("userinfo")) {
				user = gson.fromJson(response.getJSONObject("userinfo").toString(), UserInfo.class);
			}
			// 版本信息,为 null 表示没有更新信息
			if (!response.isNull("versioninfo")) {
				version = gson.fromJson(response.getJSONObject("versioninfo").toString(), VersionInfo.class);
				// 没有更新状态的版本信息按无更新处理
				if (version != null && version.updatestatus == null) {
					version = null;
				}
			}
			// 启动页封面
			if (!response.isNull("loadingcover")) {
				loadingCover = gson.fromJson(response.getJSONObject("loadingcover").toString(), LoadingCover.class);
			}
		} catch (JSONException e) {
			// Reports the HTTP status, because the parsed ret_code is not available outside the
			// try.
			sendFailMsg(statusCode, "版本检测接口数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode, "版本检测接口数据解析失败");
			return;
		}
		if (mListener != null) {
			mListener.onSuccess(clientId, user, version, phone, loadingCover);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A top-level array is not a valid answer for this call, so it is turned into a failure.
		sendFailMsg(statusCode, "请求数据返回错误");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Each transport failure uses the same message, whatever the body type.
		sendFailMsg(statusCode, "网络连接失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "网络连接失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "网络连接失败");
	}

	private void sendFailMsg(int code, String message) {
		if (mListener != null) {
			mListener.onFailure(code, message);
		}
	}

	public interface VersonCheckLisstener {
		void onSuccess(String clientId, UserInfo user, VersionInfo version, String phone, LoadingCover loadingCover);

		void onFailure(int code, String message);
	}
}
