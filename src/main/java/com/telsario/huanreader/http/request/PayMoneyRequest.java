/*
 * Fetches the recharge amounts offered for one payment type and maps list.item into MoneyData
 * objects with Gson. getFees stores the listener and sends a GET. onSuccess rejects ret_code 0, a
 * missing list and a missing item array. Otherwise it reports success through the paged onSuccess
 * with the list's page count. The code and message given on success are fixed, "1" and a constant
 * text, and are not taken from the server.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.MoneyData;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值金额列表
 */
public class PayMoneyRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	/**
	 * 获取某种支付方式的充值金额列表
	 * 
	 * @param payType 支付方式,如 "alipay"
	 * @param listener
	 */
	public void getFees(String payType, DataLoadedListener listener) {
		// The listener must be stored before get, because the callbacks read it.
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("PayType", payType);
		get(HttpComm.GET_FEE_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode + "", "数据加载失败");
			return;
		}
		int pageCount;
		List<MoneyData> moneyDatas;
		try {
			JSONObject retJson = response.getJSONObject("ret_result");
			int code = retJson.getInt("ret_code");
			if (code == 0) {
				// 返回异常
				sendFailMsg(code + "", retJson.optString("ret_message"));
				return;
			}
			if (response.isNull("list")) {
				// Missing data is reported with the HTTP status, e.g. "200", and not with the
				// ret_code.
				sendFailMsg(statusCode + "", "充值金额列表数据为空");
				return;
			}
			JSONObject json = response.getJSONObject("list");
			if (json.isNull("item")) {
				sendFailMsg(statusCode + "", "充值金额列表数据为空");
				return;
			}
			// A missing or non-numeric pagecount yields 0.
			pageCount = json.optInt("pagecount");
			JSONArray items = json.getJSONArray("item");
			// The anonymous TypeToken subclass keeps the generic List<MoneyData> type, so Gson
			// builds MoneyData elements and not maps.
			moneyDatas = new Gson().fromJson(items.toString(), new TypeToken<List<MoneyData>>() {
			}.getType());
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
			return;
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
			return;
		}
		if (listener != null) {
			listener.onSuccess("1", "加载成功!", pageCount, moneyDatas);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A bare array reply counts as a failure for this endpoint.
		sendFailMsg(statusCode + "", "请求数据返回错误");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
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
