/*
 * Fetches one page of reading records for a book and parses list.item into BookReadRecord objects.
 * The request sends the book id, page index, page size and the current user name. list stores the
 * listener before the GET, and the callbacks report back to it. A ret_code of 0, a missing list or
 * a missing item array all end in fail. Otherwise success gets the ret_code, the total count, the
 * total pages and the records.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.BookReadRecord;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:书籍阅读记录列表
 */
public class ReadRecordListRequest extends PZAsynnClientJson {
	private ReadRecordListListener mListener;

	/**
	 * <p>
	 * Description:获取某本书的阅读记录
	 * 
	 * @param novelId 书籍id
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 * @param listener
	 */
	public void list(String novelId, int pageIndex, int pageSize, ReadRecordListListener listener) {
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("NovelId", novelId);
		// The page index and page size are sent exactly as the caller gives them.
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		params.put("UN", getUserName());
		get(HttpComm.READRECORD_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode, "数据加载失败");
			return;
		}
		int code;
		int totalCount;
		int totalPage;
		List<BookReadRecord> records = null;
		try {
			JSONObject retResult = response.getJSONObject("ret_result");
			code = retResult.getInt("ret_code");
			String msg = retResult.optString("ret_message");
			// ret_code 0 为失败
			if (code == 0) {
				sendFailMsg(code, msg);
				return;
			}
			if (response.isNull("list")) {
				// An empty result is reported with the ret_code, so fail can be called with a
				// non-zero code when there are simply no records.
				sendFailMsg(code, "阅读记录为空");
				return;
			}
			JSONObject listObj = response.getJSONObject("list");
			if (listObj.isNull("item")) {
				sendFailMsg(code, "阅读记录为空");
				return;
			}
			// count/pagecount 为数字或数字字符串均可
			totalCount = listObj.optInt("count");
			totalPage = listObj.optInt("pagecount");
			// The TypeToken keeps the element type, so Gson builds BookReadRecord objects.
			records = new Gson().fromJson(listObj.getJSONArray("item").toString(),
					new TypeToken<List<BookReadRecord>>() {
					}.getType());
		} catch (JSONException e) {
			sendFailMsg(statusCode, "阅读记录接口数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode, "阅读记录接口数据解析失败");
			return;
		}
		if (mListener != null) {
			mListener.success(code, totalCount, totalPage, records);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "读取阅读记录失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "读取阅读记录失败");
	}

	private String getUserName() {
		if (ChatReaderApplication.userInfo == null || ChatReaderApplication.userInfo.username == null) {
			// Without a logged-in user, an empty UN is sent.
			return "";
		}
		return ChatReaderApplication.userInfo.username;
	}

	/**
	 * <p>
	 * Description: 发送失败信息
	 */
	private void sendFailMsg(int code, String msg) {
		if (mListener != null) {
			mListener.fail(code, msg);
		}
	}

	public interface ReadRecordListListener {
		/**
		 * 成功处理 阅读记录列表
		 */
		void success(int statusCode, int totalCount, int totalPage, List<BookReadRecord> list);

		/**
		 * 失败处理 服务器接口异常提示
		 */
		void fail(int statusCode, String statusMsg);
	}
}
