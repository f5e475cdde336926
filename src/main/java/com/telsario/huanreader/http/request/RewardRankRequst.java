/*
 * Requests a page of a novel's reward ranking for the current user and delivers it through
 * DataLoadedListener. getRewards stores the listener and sends NovelId, UN, pageindex and pagesize
 * as GET parameters; the inherited client then invokes the overridden callbacks. onSuccess rejects
 * a reply only when ret_code is 0, and a missing ret_result or ret_code falls through to the list
 * check. Success reports code "1" with the page count and the parsed items, and the list stays
 * empty when item is absent or null.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardRankRequst extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public void getRewards(String id, int page, int pagesize,
			DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("NovelId", id);
		// Reads username from ChatReaderApplication.userInfo, which must already be set.
		params.put("UN", ChatReaderApplication.userInfo.username);
		// page and pagesize are added as ints and are sent as their decimal text.
		params.put("pageindex", page);
		params.put("pagesize", pagesize);
		get("http://api.novel.example/Rank/Novel/List.aspx", params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// A null response throws NullPointerException here, and the catch below reports it as
			// a parse failure.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				if (!retJson.isNull("ret_code")) {
					int code = retJson.getInt("ret_code");
					if (code == 0) {
						sendFailMsg(
								retJson.getInt("ret_code") + "",
								retJson.getString("ret_message"));
						return;
					}
				}
			}
			if (!response.isNull("list")) {
				JSONObject json = response.getJSONObject("list");
				// optInt yields 0 when pagecount is absent or not numeric; a string "3" gives 3.
				int pageCount = json.optInt("pagecount");
				List<RewardData> itemList = new ArrayList<RewardData>();
				if (!json.isNull("item")) {
					// getString returns the item array's JSON text, which Gson parses with a
					// TypeToken so the RewardData element type is kept.
					String itemJson = json.getString("item");
					Gson gson = new Gson();
					itemList = gson.fromJson(itemJson,
							new TypeToken<List<RewardData>>() {
							}.getType());
				}
				if (listener != null) {
					listener.onSuccess("1", "加载完成", pageCount, itemList);
				}
			} else {
				// A reply without list fails with "0" rather than the server code.
				sendFailMsg("0", "数据解析失败!");
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Each failure overload forwards the HTTP status as a string.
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

	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
