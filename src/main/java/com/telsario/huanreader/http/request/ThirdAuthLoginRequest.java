package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAuthLoginRequest extends PZAsynnClientJson {

	public interface ThirdAuthLoginListener {
		void success(int retCode, UserInfo info);

		void fail(int retCode, String retMessage);
	}

	private ThirdAuthLoginListener mListener;

	public RequestHandle post(String url, RequestParams params, ThirdAuthLoginListener listener) {
		mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "第三方登录接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "第三方登录接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject rootObj = (JSONObject) response.get("ret_result");
			int retCode = rootObj.getInt("ret_code");
			String retMsg = rootObj.getString("ret_message");
			if (retCode != 1) {
				sendFailMsg(retCode, retMsg);
				return;
			}
			if (mListener != null) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(response.get("userinfo").toString(), UserInfo.class);
				mListener.success(retCode, userInfo);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "第三方登录接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "第三方登录接口数据解析失败");
		}

	}

	private void sendFailMsg(int retCode, String retMsg) {
		if (mListener != null) {
			mListener.fail(retCode, retMsg);
		}
	}
}
