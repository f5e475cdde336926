/*
 * A thin wrapper that forwards get and post unchanged to the AsyncHttpClient passed in. It returns
 * that client's RequestHandle so callers can cancel a request, and settings made in App.onInit
 * apply to every call.
 */
package com.telsario.pzlibrary.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 接口请求客户端：所有请求经同一个AsyncHttpClient发出，共用其超时和公共请求头
 */
public class ApiHttpClient {

	private final AsyncHttpClient httpClient;

	public ApiHttpClient(AsyncHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
		return httpClient.get(url, params, handler);
	}

	public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
		return httpClient.post(url, params, handler);
	}
}
