/*
 * Fetches an order's details by id for the logged-in user and hands them to an OrderListener
 * through a single result method. getOrderDetail stores the listener and takes the user name from
 * the application's static userInfo, so a user must be set before the call. onSuccess returns
 * early with a null order when ret_result.ret_code is 0. Otherwise it maps orderinfo to
 * PayOrderInfo with Gson and reads userinfo.totalfee as the payment. Failures of every kind come
 * back through the same result method with a null order and a payment of zero.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单详情
 * 
 */
public class OrderDetailRequest extends PZAsynnClientJson {
	/**
	 * Listener of the latest call; it may be null.
	 */
	private OrderListener listener;

	public void getOrderDetail(String orderId, OrderListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		// Reads ChatReaderApplication.userInfo, which must be non-null at this point.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get("https://api.novels.example/User/Order/Detail.aspx", params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Stays 0 when ret_result or ret_code is missing. Such a reply reaches result with code 0
		// and an empty message, but still carries the parsed order data.
		int code = 0;
		try {
			String msg = "";
			if (response.isNull("ret_result") == false) {
				JSONObject json = response.getJSONObject("ret_result");
				if (json.isNull("ret_code") == false) {
					code = json.getInt("ret_code");
					msg = json.optString("ret_message");
					// Zero means failure, so the listener gets ret_code, the message, a null order
					// and a payment of 0.
					if (code == 0) {
						if (listener != null) {
							listener.result(json.optInt("ret_code"),
									json.optString("ret_message"), null, 0);
						}
						return;
					}
				}
			}
			PayOrderInfo payInfo = null;
			// A missing orderinfo leaves payInfo null, and result is still called.
			if (response.has("orderinfo")) {
				payInfo = new Gson().fromJson(response.optString("orderinfo"),
						PayOrderInfo.class);
			}
			int payment = 0;
			if (response.has("userinfo")) {
				JSONObject user = response.getJSONObject("userinfo");
				if (user.has("totalfee")) {
					// totalfee is read as an int, so 1200 and "1200" both give 1200. A non-numeric
					// value throws JSONException.
					payment = user.getInt("totalfee");
				}
			}
			if (listener != null) {
				listener.result(code, msg, payInfo, payment);
			}
		} catch (JSONException e) {
			// A parse error reports code 0 with a fixed message, the same code the server uses for
			// failure.
			sendFailMsg(0, "数据解析失败!");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	/***
	 * @param errorMessage
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (listener != null) {
			// Failures also go through result, with a null order and a payment of zero, so
			// listeners tell outcomes apart by the code.
			listener.result(code, errorMessage, null, 0);
		}
	}

	public interface OrderListener {
		public void result(int code, String msg, PayOrderInfo payInfo,
				int payment);
	}
}
