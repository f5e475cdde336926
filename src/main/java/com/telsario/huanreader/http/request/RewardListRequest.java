/*
 * Fetches one page of reward records and hands them to a RewardListListener as RewardData objects,
 * each with optional level info. get stores the listener and delegates to the inherited GET.
 * onSuccess then walks ret_result, list, list.item and list.pagecount in that order, and any
 * missing step ends in fail. Gson parses each element of item into RewardData and, when a nested
 * levelinfo is present, into a UserLevelInfo attached to it. On success the listener receives the
 * list and pagecount parsed as an int.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.bean.UserLevelInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardListRequest extends PZAsynnClientJson {
	
	private RewardListListener mListener;

	public RequestHandle get(String url,RequestParams params, RewardListListener listener) {
		mListener = listener;		
		return super.get(url, params);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Transport failures pass a null message, so listeners must handle a null string.
		sendFailMsg(statusCode, null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				JSONObject retResult = (JSONObject) response.get("ret_result");
				int code = retResult.getInt("ret_code");
				String message = retResult.getString("ret_message");
				// ret_code 0 means the server refused, and the server's code and message are
				// forwarded; any other code continues to the list checks.
				if (code == 0) {
					sendFailMsg(code, message);
				}else if(response.isNull("list")){
					// The empty-list hint is sent with the HTTP status as its code, not the
					// ret_code.
					sendFailMsg(statusCode,"还没有人打赏作者,快来打赏吧");
				} else {
					if(response.isNull("list")){
						sendFailMsg(statusCode,"还没有人打赏作者,快来打赏吧");
					}else{
						JSONObject list = (JSONObject) response.get("list");
						if(list.isNull("item")){
							sendFailMsg(statusCode,"还没有人打赏作者,快来打赏吧");
						}else{
							JSONArray items = (JSONArray) list.get("item");
							// pagecount must be a JSON string; a number here throws
							// ClassCastException, which the generic catch turns into fail with a
							// null message.
							String page = (String) list.get("pagecount");
							List<RewardData> cList = null;
							int totalCount = 0;
							if (items != null) {
								cList = new ArrayList<RewardData>();
								for (int i = 0; i < items.length(); i++) {
									Gson gson = new Gson();
									// Each element is turned back into JSON text with getString
									// and reparsed by Gson, so its fields map onto RewardData by
									// Gson's naming rules.
									RewardData reward = gson.fromJson(items.getString(i),RewardData.class);
									// optJSONObject returns null when levelinfo is absent or not
									// an object, and the RewardData is then left without level
									// info.
									JSONObject levelInfoJson = items.getJSONObject(i).optJSONObject("levelinfo");
									if(levelInfoJson != null){
										gson = new Gson();
										UserLevelInfo info = gson.fromJson(items.getJSONObject(i).getString("levelinfo"),UserLevelInfo.class);
										reward.setLevelInfo(info);
									}
									cList.add(reward);
								}
							}
							if(StringUtil.isNotBlank(page)){
								// For example, pagecount "5" gives totalCount 5. A blank value
								// keeps 0, and a non-numeric one throws NumberFormatException and
								// ends in fail.
								totalCount = Integer.parseInt(page);
							}
							if (mListener == null) {
								return;
							}
							// code is the server ret_code, which is non-zero on this path.
							mListener.success(code, cList, totalCount);
						}
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, null);
		}catch(Exception e){
			sendFailMsg(statusCode, null);
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface RewardListListener {
		void success(int code, List<RewardData> cList, int totalCount);

		void fail(int code, String message);
	}
}
