/*
 * Loads one page of content for a recommended category. It packs the result into a single
 * RecommentDatas with counts, page numbers and a list of Recomment items parsed by Gson.
 * getRecomments saves the requested page in a field before the GET, and getData uses it when the
 * reply gives no pageindex. Only an explicit ret_code of 0 fails, as in the category request. A
 * missing list or item still succeeds with an empty item list.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐分类下的内容(书籍或热门评论)
 */
public class RecommentRquest extends PZAsynnClientJson {
	// 数据加载回调接口
	private DataLoadedListener listener = null;
	// 请求的页码,服务器没有返回 pageindex 时使用
	private int pageIndex = 1;

	public RecommentRquest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取推荐内容
	 * 
	 * @param recClassId 推荐分类id
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 */
	public void getRecomments(String recClassId, int pageIndex, int pageSize) {
		// The fallback page in getData reads this field, so it reflects the latest call on this
		// instance.
		this.pageIndex = pageIndex;
		RequestParams params = new RequestParams();
		params.put("RecClassId", recClassId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		get(HttpComm.RECOMMENT_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// The whole body is processed in getData, which also handles a null reply.
		getData(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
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

	/***
	 * 处理请求到的数据
	 * 
	 * @param baseJson
	 */
	private void getData(JSONObject baseJson) {
		if (null == baseJson) {
			// Code "-1" marks failures detected on the client side.
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		RecommentDatas recommentDatas = new RecommentDatas();
		// Set first so the requested page still applies when the reply has no list.
		recommentDatas.pageindex = pageIndex;
		try {
			// 只有 ret_code 0 为失败
			if (!baseJson.isNull("ret_result")) {
				JSONObject retJson = baseJson.getJSONObject("ret_result");
				// A missing or null ret_code lets processing continue.
				if (!retJson.isNull("ret_code") && retJson.getInt("ret_code") == 0) {
					sendFailMsg(retJson.getInt("ret_code") + "", retJson.optString("ret_message"));
					return;
				}
			}
			List<Recomment> items = null;
			if (!baseJson.isNull("list")) {
				JSONObject json = baseJson.getJSONObject("list");
				// 数字或数字字符串均可
				recommentDatas.count = json.optInt("count");
				// The server's page is preferred. For example, a request for page 3 whose reply
				// has no pageindex reports 3.
				recommentDatas.pageindex = json.optInt("pageindex", pageIndex);
				recommentDatas.pagecount = json.optInt("pagecount");
				if (!json.isNull("item")) {
					// The TypeToken keeps the List<Recomment> element type for Gson.
					items = new Gson().fromJson(json.getJSONArray("item").toString(),
							new TypeToken<List<Recomment>>() {
							}.getType());
				}
			}
			// 没有数据时给空列表
			recommentDatas.items = items != null ? items : new ArrayList<Recomment>();
		} catch (JSONException e) {
			// Parse errors in the list or items discard the whole page instead of returning part
			// of it.
			sendFailMsg("-1", "数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg("-1", "数据解析失败");
			return;
		}
		if (listener != null) {
			// 成功时返回码固定为 "1"
			listener.onSuccess("1", "请求成功", recommentDatas);
		}
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
