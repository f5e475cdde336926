/*
 * Requests one page of a novel's chapter list from a caller-supplied URL and parameters. get
 * stores the listener and starts the call. onSuccess checks ret_result, reads list.item into
 * TChapterListData objects with Gson and list.pagecount into an int, then calls success. Empty
 * data, a zero ret_code, parse errors and transport errors all reach the listener's fail through
 * sendFailMsg.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:小说目录列表
 */
public class ChapterListRequest extends PZAsynnClientJson {
	/**
	 * Set by get; null means results are dropped.
	 */
	private ChapterListListener mListener;

	/**
	 * <p>
	 * Description:请求
	 */
	public RequestHandle get(String url, RequestParams params, ChapterListListener listener) {
		// Assigned before the request so that its callbacks can reach the listener.
		mListener = listener;

		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Transport errors reuse the parse-failure message with the HTTP status.
		sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			// A null body is a load failure reported with the HTTP status.
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}

			// 直接取ret_result对象，判断是否有数据
			JSONObject ret_result = (JSONObject) response.get("ret_result");
			int ret_code = ret_result.getInt("ret_code");
			String strMsg = ret_result.getString("ret_message");

			// Zero is the server's failure code; its ret_message goes to the listener.
			if (ret_code == 0) {
				sendFailMsg(ret_code, strMsg);
				return;
			}

			// Both a missing and a null list give the empty-list failure, and so does a missing
			// item below.
			if (response.isNull("list")) {
				sendFailMsg(ret_code, "章节列表数据为空");
				return;
			} else {

				JSONObject listObj = (JSONObject) response.get("list");
				if (listObj.isNull("item")) {
					sendFailMsg(ret_code, "章节列表数据为空");
				} else {
					JSONArray array = (JSONArray) listObj.get("item");
					// The cast requires pagecount to be a JSON string; any other type throws
					// ClassCastException, which the generic catch reports as a parse failure.
					String pagecount = (String) listObj.get("pagecount");

					List<TChapterListData> chapters = null;
					int total = 0;
					if (array != null) {
						Gson gson = new Gson();
						// A TypeToken is used so that Gson builds a List of TChapterListData
						// rather than a list of untyped maps.
						chapters = gson.fromJson(array.toString(),
								new TypeToken<List<TChapterListData>>() {
								}.getType());
					}

					// A blank pagecount leaves total at 0; "5" gives 5, and non-numeric text
					// throws NumberFormatException into the generic catch.
					if (StringUtil.isNotBlank(pagecount)) {
						total = Integer.parseInt(pagecount);
					}

					if (mListener != null) {
						// chapters comes from the item array, and total is the parsed page count.
						mListener.success(ret_code, chapters, total);
					}
				}
			}

		} catch (JSONException e) {
			// Both catches report the HTTP status with the same text.
			sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
		}
	}

	/**
	 * <p>
	 * Description: 发送失败信息 void
	 */
	private void sendFailMsg(int code, String msg) {
		// Without a listener, failures are ignored.
		if (mListener != null) {
			mListener.fail(code, msg);
		}
	}

	/**
	 * <p>
	 * Description: listener
	 */
	public interface ChapterListListener {

		/**
		 * <p>
		 * Description:成功处理 章节列表
		 * 
		 */
		void success(int code, List<TChapterListData> listBean, int total);

		/**
		 * <p>
		 * Description:失败处理 服务器接口异常提示
		 * 
		 */
		void fail(int code, String msg);
	}
}
