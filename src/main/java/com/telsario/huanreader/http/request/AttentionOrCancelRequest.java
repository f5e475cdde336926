/*
 * Posts to a caller-supplied URL and reduces the JSON reply to a single success or fail call on an
 * AttentionOrCancelListener, passing it a code and a message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionOrCancelRequest extends PZAsynnClientJson {

	private AttentionOrCancelListener mListener;
	
	/**
	 * The listener must be stored before super.post starts the request, because the response
	 * callbacks read mListener.
	 */
	public RequestHandle post(String url,RequestParams params,AttentionOrCancelListener listener){
		mListener = listener;
		return super.post(url, params);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Both failure overloads pass the HTTP status code on as the fail code.
		if(mListener!=null){
			sendEroMsg(statusCode, "修改信息接口失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		if(mListener!=null){
			sendEroMsg(statusCode, "修改信息接口失败");
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response==null) {
				sendEroMsg(statusCode, "数据加载失败");
				return;
			}
			// A missing ret_result, ret_code or ret_message throws JSONException here and ends in
			// fail(0, ...).
			JSONObject retJson = (JSONObject) response.get("ret_result");
			int errorCode = retJson.getInt("ret_code");
			String retMessage = retJson.getString("ret_message");
			// ret_code 0 is the failure signal: a reply of {"ret_code":0,"ret_message":"x"} gives
			// fail(0, "x"), while any other code goes to success with that code.
			if (errorCode==0) {
				sendEroMsg(errorCode, retMessage);
				return;
			}
			if(mListener!=null){
				mListener.success(errorCode,retMessage );
			}
		} catch (JSONException e) {
			sendEroMsg(0, "数据解析失败!");
		} catch (Exception e) {
			sendEroMsg(0, "数据解析失败!");
		}
	}

	public void sendEroMsg(int code,String msg){
		if(mListener!=null){
			mListener.fail(code, msg);
		}
	}
	
	/**
	 * 关注回调
	 */
	public interface AttentionOrCancelListener{
		/**
		 * 接口调用成功
		 * @param code
		 * @param msg
		 */
		public void success(int code,String msg);
		/**
		 * 接口调用错误
		 * @param code
		 * @param msg
		 */
		public void fail(int code,String msg);
	}
}
