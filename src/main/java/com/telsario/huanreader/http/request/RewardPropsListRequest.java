/*
 * Loads the list of reward props and passes it to a RewardPropsListListener. get records the
 * listener and the inherited client issues the GET. onSuccess checks ret_result, then list, then
 * list.item, and stops with fail at the first missing piece. The whole item array goes to Gson in
 * one call, and a TypeToken keeps the generic List<RewardPropsData> type despite erasure. Every
 * exception inside onSuccess becomes fail with the HTTP status and a parse-failure message.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardPropsListRequest extends PZAsynnClientJson {

	private RewardPropsListListener mListener;

	public RequestHandle get(String url, RequestParams params, RewardPropsListListener listener) {
		this.mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			
			JSONObject retResult = (JSONObject) response.get("ret_result");
			int code = retResult.getInt("ret_code");
			String codeMsg = retResult.getString("ret_message");
			// ret_code 0 is the server's refusal; any other value, not just 1, is treated as
			// success.
			if (code == 0) {
				sendFailMsg(code, codeMsg);
				return;
			}
			
			if (response.isNull("list")) {
				// The empty-list cases report the server ret_code, not the HTTP status.
				sendFailMsg(code, "小说道具列表数据为空");
				return;
			}
			
			JSONObject listJson = (JSONObject) response.get("list");
			if (listJson.isNull("item")) {
				sendFailMsg(code, "小说道具列表数据为空");
				return;
			}
			
			JSONArray item = (JSONArray) listJson.get("item");
			// The cast requires pagecount to be a JSON string; a number throws ClassCastException
			// and ends in the catch.
			String itemPagecount = (String) listJson.get("pagecount");
			List<RewardPropsData> rList = null;
			if (item != null) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass captures List<RewardPropsData>, so Gson builds
				// typed elements instead of generic maps.
				rList = gson.fromJson(item.toString(),new TypeToken<List<RewardPropsData>>(){}.getType());				
			}		
			
			if (mListener == null) {
				return;
			}
			mListener.success(code, rList);
		} catch (Exception e) {
			sendFailMsg(statusCode, "数据解析失败");
		}
	}

	/**
	 * The three failure overloads cover object, array and plain-text error bodies, and each
	 * reports the HTTP status.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "数据解析失败");
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface RewardPropsListListener {
		void success(int code, List<RewardPropsData> rList);

		void fail(int code, String message);
	}

}
