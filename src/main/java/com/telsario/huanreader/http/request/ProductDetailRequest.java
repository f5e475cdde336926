/*
 * Loads a book's detail record with caller-supplied GET parameters and hands a BookInfo, parsed
 * from the reply's detail object, to a ProductDetailListener. The overloaded get stores the
 * listener before the inherited get runs. Any ret_code other than 0 continues. A missing detail is
 * still a failure, so success always receives a non-null BookInfo.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情
 */
public class ProductDetailRequest extends PZAsynnClientJson {
	private ProductDetailListener mListener;

	/**
	 * 请求,参数由调用方给出(UN, novelid)
	 */
	public RequestHandle get(String url, RequestParams params, ProductDetailListener listener) {
		mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if (response == null) {
			sendFailMsg(statusCode, "数据加载失败");
			return;
		}
		// Kept outside the try so it can be passed to both the empty-detail failure and success.
		int code;
		BookInfo info = null;
		try {
			JSONObject retResult = response.getJSONObject("ret_result");
			code = retResult.getInt("ret_code");
			String message = retResult.optString("ret_message");
			// ret_code 0 为失败
			if (code == 0) {
				sendFailMsg(code, message);
				return;
			}
			// 书籍信息在 detail 里
			if (!response.isNull("detail")) {
				info = new Gson().fromJson(response.getJSONObject("detail").toString(), BookInfo.class);
			}
		} catch (JSONException e) {
			// Reports the HTTP status, since the reply could not be parsed into a book.
			sendFailMsg(statusCode, "书籍详情接口数据解析失败");
			return;
		} catch (Exception e) {
			sendFailMsg(statusCode, "书籍详情接口数据解析失败");
			return;
		}
		if (info == null) {
			// The code here is the non-zero ret_code, so fail may arrive with a code such as 1.
			sendFailMsg(code, "书籍详情为空");
			return;
		}
		if (mListener != null) {
			mListener.success(code, info);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "书籍详情加载失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "书籍详情加载失败");
	}

	private void sendFailMsg(int code, String msg) {
		if (mListener != null) {
			mListener.fail(code, msg);
		}
	}

	public interface ProductDetailListener {
		void success(int statusCode, BookInfo data);

		void fail(int statusCode, String statusMsg);
	}
}
