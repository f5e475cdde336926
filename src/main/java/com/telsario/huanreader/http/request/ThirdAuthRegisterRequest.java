package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAuthRegisterRequest extends PZAsynnClientJson {

	public interface ThirdAuthRegisterListener {
		void success(int retCode, String retMessage);

		void fail(int retCode, String retMessage);
	}

	private ThirdAuthRegisterListener mListener;

	public RequestHandle post(String Icon, String NickName, String phone, String UN, String LDUN, String Platform, String OpenId, String Token,
			ThirdAuthRegisterListener listener) {
		RequestParams params = new RequestParams();
		params.put("Icon", Icon);
		params.put("NickName", NickName);
		params.put("phone", phone);
		params.put("UN", UN);
		params.put("LDUN", LDUN);
		params.put("Platform", Platform);
		params.put("OpenId", OpenId);
		params.put("Token", Token);
		mListener = listener;
		return super.post("https://if.novelapp.example/User/Auth/SecondReg.aspx", params);
	}

	public RequestHandle post(String Icon, String NickName, String UN, String Platform, String OpenId, String Token,
			ThirdAuthRegisterListener listener) {
		RequestParams params = new RequestParams();
		params.put("Icon", Icon);
		params.put("NickName", NickName);
		params.put("UN", UN);
		params.put("Platform", Platform);
		params.put("OpenId", OpenId);
		params.put("Token", Token);
		mListener = listener;
		return super.post("https://if.novelapp.example/User/Auth/SecondRegUser.aspx", params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "第三方注册接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "第三方注册接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject rootObj = (JSONObject) response.get("ret_result");
			int retCode = rootObj.getInt("ret_code");
			String retMsg = rootObj.getString("ret_message");
			if (retCode != 1) {
				sendFailMsg(retCode, retMsg);
				return;
			}
			if (mListener != null) {
				mListener.success(retCode, retMsg);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "第三方注册接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "第三方注册接口数据解析失败");
		}

	}

	private void sendFailMsg(int retCode, String retMsg) {
		if (mListener != null) {
			mListener.fail(retCode, retMsg);
		}
	}
}
