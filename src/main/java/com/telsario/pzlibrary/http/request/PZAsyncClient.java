package com.telsario.pzlibrary.http.request;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 原始字节的请求回调基类
 */
public abstract class PZAsyncClient extends AsyncHttpResponseHandler {
}
