/*
 * Loads one page of the user's purchase records, either by chapter or by whole book, and parses
 * list.item into Subscriber objects for a DataLoadedListener. getSubscribers stores the listener
 * and sends UN, Type, pageindex and pagesize, and the base class then calls onSuccess or an
 * onFailure overload. Success always reports code "1" together with pagecount. A ret_code of 0 and
 * any parse error both report "0", and network failures report the HTTP status.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.Subscriber;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的订阅：消费记录里的章节或全书订阅
 */
public class SubscriberListRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	/**
	 * @param type "chapter" 章节, "novel" 全书
	 * @param page 页码,从1开始
	 */
	public void getSubscribers(String type, int page, int pageSize, DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		// A null username is sent as an empty string, so the parameter is always present.
		params.put("UN", ChatReaderApplication.userInfo.username != null ? ChatReaderApplication.userInfo.username : "");
		params.put("Type", type);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		get(HttpComm.COSTLIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// One catch covers missing keys, malformed items and a null response, and all of them are
		// reported as code "0".
		try {
			JSONObject retJson = response.getJSONObject("ret_result");
			if (retJson.getInt("ret_code") == 0) {
				sendFailMsg("0", retJson.optString("ret_message"));
				return;
			}
			JSONObject json = response.getJSONObject("list");
			List<Subscriber> subscribers = new Gson().fromJson(json.getJSONArray("item").toString(),
					new TypeToken<List<Subscriber>>() {
					}.getType());
			if (listener != null) {
				// pagecount falls back to 0 when it is absent.
				listener.onSuccess("1", "加载成功!", json.optInt("pagecount"), subscribers);
			}
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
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

	private void sendFailMsg(String retCode, String retMsg) {
		if (listener != null) {
			listener.onFailure(retCode, retMsg);
		}
	}
}
