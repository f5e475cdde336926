/*
 * Sends a red-packet open request for the current user and turns the JSON reply into
 * DataLoadedListener callbacks. get stores the listener, builds the RedPacketId and UN parameters
 * and issues the GET. The inherited client later calls one of the overridden onSuccess or
 * onFailure methods, and each of them reads the stored listener. Because the listener is kept in a
 * field, a second call to get replaces the listener that any reply still pending will reach.
 */
package com.telsario.huanreader.http.request;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	拆红包
 */
public class RedPacketOpenRequest extends PZAsynnClientJson {

	private DataLoadedListener listener;
	
	/**
	 * 拆红包
	 * @param listener
	 * @param id
	 */
	public void get(DataLoadedListener listener,String id){
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("RedPacketId", id);
		// ChatReaderApplication.userInfo must already be set before this call, since username is
		// read from it directly.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get("http://api.novel.example/RedPacket/Open/Update.aspx",params);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// Expected reply shape is ret_result.ret_code, where 0 is treated as failure and any
			// other number as success. If ret_result or ret_code is absent or null, no callback
			// fires at all.
			if(!response.isNull("ret_result")){
				JSONObject retJson = response.getJSONObject("ret_result");
				if(!retJson.isNull("ret_code")){
					int code = retJson.getInt("ret_code");
					if(code == 0){
						if(listener != null){
							// The numeric code is passed on as a string, so ret_code 0 becomes
							// "0".
							listener.onFailure(retJson.optInt("ret_code") + "", retJson.optString("ret_message"));
						}
					}else{
						// A non-zero ret_code goes to onSuccess with the server message and an
						// empty third argument.
						listener.onSuccess(retJson.optInt("ret_code") + "", retJson.optString("ret_message"),"");
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors, and any other exception raised in the handling above, are reported
			// with code "0" rather than the HTTP status.
			sendFailMsg("0", "数据解析失败!");
		}catch(Exception e){
			sendFailMsg("0", "数据解析失败!");
		}
	}	
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Each failure overload reports the HTTP status code as a string, with the same fixed
		// message.
		sendFailMsg(statusCode+"", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode+"", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode+"", "请求失败");
	}
	
	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
