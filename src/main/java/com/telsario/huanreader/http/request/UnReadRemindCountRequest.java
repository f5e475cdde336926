package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未读提醒数量
 */
public class UnReadRemindCountRequest extends PZAsynnClientJson {

	public interface GetUnReadRemindCountListener {
		void success(int retCode, String unreadCount);

		void fail(int retCode, String retMsg);
	}

	private GetUnReadRemindCountListener mListener;

	public RequestHandle post(String url, RequestParams params, GetUnReadRemindCountListener listener) {
		mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null) {
			sendEroMsg(statusCode, "");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		if (mListener != null) {
			sendEroMsg(statusCode, "");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendEroMsg(statusCode, "");
				return;
			}
			JSONObject rootObj = (JSONObject) response.get("ret_result");
			int retCode = rootObj.getInt("ret_code");
			String retMsg = rootObj.getString("ret_message");
			if (retCode == 0) {
				sendEroMsg(retCode, retMsg);
				return;
			}
			String unreadcount = "";
			if (response.has("item")) {
				JSONObject item = response.getJSONObject("item");
				if (item.has("unreadcount")) {
					unreadcount = item.getString("unreadcount");
				}
			}
			if (mListener != null) {
				mListener.success(retCode, unreadcount);
			}
		} catch (JSONException e) {
			sendEroMsg(statusCode, "");
		} catch (Exception e) {
			sendEroMsg(statusCode, "");
		}

	}

	public void sendEroMsg(int retCode, String retMsg) {
		if (mListener != null) {
			mListener.fail(retCode, retMsg);
		}
	}
}
