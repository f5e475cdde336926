/*
 * Loads a page of books with a GET, by category or by keyword depending on the caller's params,
 * and passes the result to a DataLoadedListener. getNovels stores the listener and starts the
 * request. An object body goes from onSuccess to getData, while an array body, a transport failure
 * or a parse error goes to sendFailMsg. getData fails only when ret_result.ret_code is present and
 * equals 0; otherwise it reads list.pagecount and list.item where present and reports success with
 * code "1", even when list is absent.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍列表(通过类别获取,通过关键字搜索)
 * 
 */
public class NovelListRequest extends PZAsynnClientJson {
    /**
     * Listener of the most recent getNovels call; it may be null.
     */
    private DataLoadedListener listener = null;
    
    /**
     * params is forwarded unchanged, so the caller decides which filters are sent.
     */
    public void getNovels(RequestParams params, DataLoadedListener listener){
        this.listener = listener;
        get("http://api.novels.example/Product/List.aspx", params);
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        getData(response);
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // A top-level JSON array is not an expected reply, so it is reported as a failure with the
        // HTTP status.
        super.onSuccess(statusCode, headers, response);
        sendFailMsg(statusCode + "", "请求数据返回错误");
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode + "", "请求失败");
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }
    
    /***
     * 处理请求到的数据
     * 
     * @param baseJson
     */
    private void getData(JSONObject baseJson) {
        // A null body gives code "-1", which sets it apart from HTTP status codes.
        if (baseJson == null) {
            sendFailMsg("-1", "数据加载失败");
            return;
        }
        List<BookInfo> datas = null;
        int count = 0;
        try {
            JSONObject json = null;

            // When ret_result or ret_code is missing, the check is skipped, so a reply that holds
            // only list is still treated as success.
            if (baseJson.isNull("ret_result") == false) {
                JSONObject retjson = baseJson.getJSONObject("ret_result");
                if (retjson.isNull("ret_code") == false) {
                    if (retjson.getInt("ret_code") == 0) {
                        sendFailMsg(retjson.getInt("ret_code") + "", retjson.getString("ret_message"));
                        return;
                    }
                }
            }
            // Without list, count stays 0 and datas stays null, and success is still reported.
            if (baseJson.has("list")) {
                json = baseJson.getJSONObject("list");
                if (json.has("pagecount")) {
                    // getInt accepts either a number or a numeric string, so "5" gives 5.
                    count = json.getInt("pagecount");
                }
                if (json.has("item")) {
                    // optString yields the JSON text of the item array, which Gson maps to
                    // BookInfo. If item is not an array, Gson throws, and the general catch
                    // reports failure.
                    datas = new Gson().fromJson(json.optString("item"), new TypeToken<List<BookInfo>>() {
            }.getType());
                }
            }
        } catch (JSONException e) {
            // A parse error reports code "0" with an empty message, so the caller gets no text to
            // show.
            sendFailMsg("0", "");
            return;
        } catch (Exception e) {
            sendFailMsg("0", "");
            return;
        }
        if (listener != null) {
            // Reached only when no earlier branch returned. The code and message are fixed here,
            // not taken from the server.
            listener.onSuccess("1", "请求成功", count, datas);
        }
    }

    /***
     * 发送错误提示信息
     * 
     * @param errorMessage
     */
    private void sendFailMsg(String code, String errorMessage) {
        if (listener != null){
			listener.onFailure(code, errorMessage);
		}
    }
}
