/*
 * Fetches the red-packet list for one book and turns the JSON reply into RedPacketInfo objects for
 * a DataLoadedListener. get stores the listener and issues the GET, and the base class then calls
 * onSuccess or one of the two onFailure overloads. All of them report through the same stored
 * listener. onSuccess checks for a null response, then ret_result.ret_code, then list and
 * list.item, and only then passes code, message, pagecount and the parsed items to the paged
 * onSuccess. Every other outcome goes through sendFailMsg.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.RedPacketInfo;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前阅读书籍的红包列表
 */
public class RedPacketListRequest extends PZAsynnClientJson {
	/**
	 * Replaced on each get call, and read only when a response arrives.
	 */
	private DataLoadedListener mListener;

	/***
	 * 获取书籍的红包
	 * 
	 * @param novelId 书籍id
	 * @param un 用户名
	 * @param l
	 */
	public void get(String novelId, String un, DataLoadedListener l) {
		mListener = l;
		RequestParams params = new RequestParams();
		params.put("NovelId", novelId);
		params.put("UN", un);
		super.get(HttpComm.REDPACKET_LIST, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode, "数据加载失败");
			return;
		}
		int code;
		String msg;
		int page;
		List<RedPacketInfo> data;
		try {
			JSONObject obj = response.getJSONObject("ret_result");
			code = obj.getInt("ret_code");
			msg = obj.optString("ret_message");
			// A ret_code of 0 is the server's failure signal, and its message is passed on
			// unchanged.
			if (code == 0) {
				sendFailMsg(code, msg);
				return;
			}
			// A missing or null list and a missing or null item are both reported as a failure
			// with "no red packets", carrying the server code.
			if (response.isNull("list")) {
				sendFailMsg(code, "暂无红包");
				return;
			}
			JSONObject list = response.getJSONObject("list");
			if (list.isNull("item")) {
				sendFailMsg(code, "暂无红包");
				return;
			}
			JSONArray item = list.getJSONArray("item");
			// pagecount 为数字或数字字符串均可
			page = list.optInt("pagecount");
			data = new Gson().fromJson(item.toString(), new TypeToken<List<RedPacketInfo>>() {
			}.getType());
		} catch (JSONException e) {
			// Parse errors report the HTTP status code, not ret_code.
			sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
			return;
		}
		if (mListener != null) {
			mListener.onSuccess(code + "", msg, page, data);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	/***
	 * @param errorMessage
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.onFailure(code + "", errorMessage);
		}
	}
}
