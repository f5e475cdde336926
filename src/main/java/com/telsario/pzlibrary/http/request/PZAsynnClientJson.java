/*
 * Sends GET or POST requests through the application's shared API client and passes itself as the
 * JSON response handler, so subclasses only override the handler callbacks.
 */
package com.telsario.pzlibrary.http.request;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.telsario.pzlibrary.App;

/**
 * 所有接口请求的基类：经应用共享的客户端发出请求，自身即JSON回调
 */
public class PZAsynnClientJson extends JsonHttpResponseHandler {

	/**
	 * The returned handle belongs to the shared client's request, so the caller can keep it to
	 * track or cancel that request.
	 */
	public RequestHandle get(String url, RequestParams params) {
		return App.getInstance().getApiHttpClient().get(url, params, this);
	}

	public RequestHandle post(String url, RequestParams params) {
		return App.getInstance().getApiHttpClient().post(url, params, this);
	}
}
