/*
 * Loads the recommended categories under a parent id. Each list item becomes a RecommentDatas
 * holding only its id, its name and a start page of 1. The listener comes from the constructor.
 * getRecommentClassList sends the GET, and onSuccess hands the body to getData. Only an explicit
 * ret_code of 0 fails, so a reply without ret_result or without list still succeeds with an empty
 * list.
 */
package com.telsario.huanreader.http.request;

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
 * 推荐分类(模块)列表
 */
public class RecommentClassRequest extends PZAsynnClientJson {
	// 数据加载回调接口
	private DataLoadedListener listener = null;

	public RecommentClassRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取某个父分类下的推荐分类
	 * 
	 * @param parentId 父分类id,如 "50" 精选, "52" 书城
	 */
	public void getRecommentClassList(String parentId) {
		RequestParams params = new RequestParams();
		params.put("ParentId", parentId);
		get(HttpComm.RECOMMENT_CLASS_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// JSON object replies are all processed in getData, including a null body.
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
			// Local failures use code "-1", which keeps them apart from server codes and HTTP
			// statuses.
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		List<RecommentDatas> datas = new ArrayList<RecommentDatas>();
		try {
			// 只有 ret_code 0 为失败
			if (!baseJson.isNull("ret_result")) {
				JSONObject retJson = baseJson.getJSONObject("ret_result");
				// A missing or null ret_code is not treated as an error.
				if (!retJson.isNull("ret_code") && retJson.getInt("ret_code") == 0) {
					sendFailMsg(retJson.getInt("ret_code") + "", retJson.optString("ret_message"));
					return;
				}
			}
			if (!baseJson.isNull("list")) {
				JSONObject json = baseJson.getJSONObject("list");
				if (!json.isNull("item")) {
					JSONArray jsonArr = json.getJSONArray("item");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject item = jsonArr.getJSONObject(i);
						RecommentDatas data = new RecommentDatas();
						// 分类id
						data.recclassid = item.optString("recclassid", item.optString("id"));
						// 分类名称,不能为 null
						data.className = item.optString("classname", item.optString("className"));
						// 分类下的内容稍后按页获取,从第一页开始
						data.pageindex = 1;
						datas.add(data);
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg("-1", "数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg("-1", "数据解析失败");
			return;
		}
		if (listener != null) {
			// Success always uses code "1" and a constant message. datas may be empty.
			listener.onSuccess("1", "请求成功", datas);
		}
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
