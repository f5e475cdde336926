/*
 * Fetches the current user's recharge records and hands them to a DataLoadedListener as a list of
 * AddMoneyInfo along with a page count. The listener is kept in a field that the response
 * callbacks read, so a second call on the same instance replaces it. Transport and parse failures
 * go to onFailure, while a ret_code of 0 goes to onSuccess with null data.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.AddMoneyInfo;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyInfoRequest extends PZAsynnClientJson {

	private DataLoadedListener listener;

	/**
	 * 获取充值记录信息
	 * 
	 * @param mParams
	 * @param listener
	 */
	public void getAddMoneyInfos(RequestParams mParams,
                                 DataLoadedListener listener) {
		this.listener = listener;
		// Sends an empty string rather than null when no username is set; userInfo itself must be
		// non-null, or reading username throws before the request is sent.
		mParams.put(
				"UN",
				ChatReaderApplication.userInfo.username != null ? ChatReaderApplication.userInfo.username
						: "");
		mParams.put("Status", "yes");
		get(HttpComm.ADDMONEY_URL, mParams);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// When ret_result is absent or JSON null, none of the branches below run and the
			// listener gets no callback at all.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				// A ret_code of 0 is treated as the server's error signal; any other code, or a
				// missing one, falls through to reading the list.
				if (!retJson.isNull("ret_code")
						&& retJson.getInt("ret_code") == 0) {
					// 返回异常
					if (listener != null) {
						listener.onSuccess(retJson.optInt("ret_code") + "",
								retJson.optString("ret_message"), null);
					}
				} else {
					// 获取充值记录信息
					if (response.has("list")) {
						JSONObject json = (JSONObject) response.get("list");

						int pageCount = 0;
						if (json.has("pagecount")) {
							pageCount = json.getInt("pagecount");
						}
						if (json.isNull("item")) {
							sendFailMsg(statusCode + "", "充值记录列表数据为空");
						} else {
							JSONArray items = json.getJSONArray("item");
							List<AddMoneyInfo> addMoneyInfos = null;
							if (items != null) {
								// Gson maps each element of the item array to an AddMoneyInfo
								// through the TypeToken's generic List type; an empty array yields
								// an empty list.
								Gson gson = new Gson();
								addMoneyInfos = gson
										.fromJson(
												items.toString(),
												new TypeToken<List<AddMoneyInfo>>() {
												}.getType());
							}
							if (listener != null) {
								listener.onSuccess("1", "加载成功!", pageCount,
										addMoneyInfos);
							}
						}
					} else {
						sendFailMsg(statusCode + "", "充值记录列表数据为空");
					}
				}
			}
		} catch (JSONException e) {
			// Both catch blocks report code "0", so a malformed reply, a wrongly typed value and a
			// null response all look the same to the listener.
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
