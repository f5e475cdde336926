/*
 * Requests the lowest and highest chapter codes of a novel and hands them to one
 * ChapterRangeistener. get stores the listener in a field and then sends the request. The success
 * and failure callbacks read that field, so a later get on the same object replaces the listener
 * for any reply still pending. A reply counts as success only when ret_result.ret_code is 1; every
 * other outcome goes through sendFail.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * <p>
 * title:{获取小说最大小标最小小标编号接口}
 * </p>
 */
public class ChapterRangeRequest extends PZAsynnClientJson {
    /**
     * Written by get and read by every callback; while it is null, results and failures are
     * ignored.
     */
    private ChapterRangeistener listener;

    public RequestHandle get(String bid, String uname, ChapterRangeistener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("NovelId", bid);
        params.put("UN", uname);
        return super.get("http://api.reader.example/Product/Chapter/Range.aspx", params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        String min_chaptercode = null;
        String max_chaptercode = null;
        if (response == null) {
            sendFail("0", "数据解析错误");
            return;
        }
        JSONObject result = response.optJSONObject("ret_result");
        // A missing ret_result gives retCode 0, which takes the failure branch below and reports
        // code "0".
        int retCode = result != null ? result.optInt("ret_code", 0) : 0;
        String retMsg = result != null ? result.optString("ret_message") : null;
        if (result != null && retCode == 1) {
            // When detail is absent both codes stay null. When detail is present but lacks a key,
            // that code becomes "0".
            JSONObject json = response.optJSONObject("detail");
            if (json != null) {
                min_chaptercode = json.optString("min_chaptercode", "0");
                max_chaptercode = json.optString("max_chaptercode", "0");
            }
            if (listener != null) {
                // The codes are passed max first and then min, so args[0] is the highest code and
                // args[1] the lowest.
                listener.onSuccess(String.valueOf(retCode), retMsg, max_chaptercode, min_chaptercode);
            }
        } else {
            sendFail(retCode + "", "请求失败");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // HTTP-level failures report the status code as a string, for example "404", not a server
        // ret_code.
        sendFail(statusCode + "", "网络请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFail(statusCode + "", "网络请求失败");
    }

    private void sendFail(String code, String msg) {
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    public interface ChapterRangeistener {
        void onSuccess(String code, String message, String... args);

        void onFailure(String code, String errorMessage);
    }
}
