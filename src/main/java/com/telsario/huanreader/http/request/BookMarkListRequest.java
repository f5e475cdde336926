/*
 * Fetches one page of the user's bookshelf list over GET and reports it through a
 * BookMarkListener. The JSON callback reads ret_result and treats code 0 as failure. It then takes
 * pagecount, count and the item array from list and parses the items with Gson into BookInfo.
 * Every network or parse problem ends in fail, with the status code and a fixed message.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.BookInfo;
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
 * 书架(收藏)列表
 */
public class BookMarkListRequest extends PZAsynnClientJson {
	/**
	 * Holds the listener from the latest call; a second call on this instance redirects the
	 * callbacks of the earlier request to the new listener.
	 */
	private BookMarkListener mListener;

	/**
	 * 获取书架列表,参数由调用方给出(UN, PageSize, PageIndex)
	 * 
	 * @param params
	 * @param listener
	 */
	public void getBookMarkList(RequestParams params, BookMarkListener listener) {
		mListener = listener;
		get(HttpComm.BOOKMARK_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode + "", "数据加载失败");
			return;
		}
		int code;
		int totalPage = 0;
		int totalCount = 0;
		List<BookInfo> books = null;
		try {
			// A missing ret_result or ret_code throws JSONException and ends in the parse-failure
			// message.
			JSONObject retResult = response.getJSONObject("ret_result");
			code = retResult.getInt("ret_code");
			String message = retResult.optString("ret_message");
			// ret_code 0 为失败,其余返回码原样交给调用方("1"为成功)
			if (code == 0) {
				sendFailMsg(code + "", message);
				return;
			}
			// A missing or null list leaves totalPage and totalCount at 0 and books null.
			if (!response.isNull("list")) {
				JSONObject list = response.getJSONObject("list");
				// pagecount/count 为数字或数字字符串均可
				totalPage = list.optInt("pagecount");
				totalCount = list.optInt("count");
				if (!list.isNull("item")) {
					books = new Gson().fromJson(list.getJSONArray("item").toString(),
							new TypeToken<List<BookInfo>>() {
							}.getType());
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode + "", "书架列表数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode + "", "书架列表数据解析失败");
			return;
		}
		if (books == null) {
			// 没有数据时给空列表,调用方据此结束刷新
			books = new ArrayList<BookInfo>();
		}
		if (mListener != null) {
			// ret_code is passed on as text, for example 1 becomes "1", together with the page
			// totals and the book list.
			mListener.success(code + "", totalPage, totalCount, books);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A top-level JSON array is not the expected shape, so it is reported as a failure.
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
	 * 发送错误提示信息
	 */
	private void sendFailMsg(String code, String errorMessage) {
		// With no listener set, failures are dropped.
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface BookMarkListener {
		void success(String statusCode, int totalPage, int totalCount, List<BookInfo> books);

		void fail(String statusCode, String statusMsg);
	}
}
