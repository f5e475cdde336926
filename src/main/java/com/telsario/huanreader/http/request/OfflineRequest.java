/*
 * Posts an exit-reading notice and reports the server's answer to an OfflineListener. post records
 * the listener and forwards the URL and parameters unchanged to the base client, after which the
 * callbacks read ret_result. A ret_code of 0 goes to fail with the server's message, and any other
 * code goes to success with its code and message. Transport failures and parse errors go to fail
 * with the HTTP status and a fixed message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出阅读
 * 
 */
public class OfflineRequest extends PZAsynnClientJson {
    /**
     * Set by each post call and shared by all callbacks; a null value silences results.
     */
    private OfflineListener mListener;
    
    /**
     * post请求
     */
    public RequestHandle post(String urlString, RequestParams param, OfflineListener listener) {
        // Must be stored before super.post, because the callbacks read it.
        mListener = listener;
        return super.post(urlString, param);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "退出阅读接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "退出阅读接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            } else {
                // An absent ret_result throws JSONException, and a non-object value throws
                // ClassCastException, which the general catch handles; both report the HTTP
                // status.
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String msg = obj.getString("ret_message");
                // For example, ret_code 0 gives fail(0, msg), while ret_code 1 or 5 gives
                // success(code, msg).
                if (code == 0) {
                    sendFailMsg(code, msg);
                } else {
                    if (mListener != null) {
                        mListener.success(code, msg);
                    }
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "退出阅读接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "退出阅读接口数据解析失败");
        }
    }

    /***
     * 发送错误提示信息
     * 
     * @param errorMessage
     */
    private void sendFailMsg(int code, String errorMessage) {
        if (mListener != null) {
            mListener.fail(code, errorMessage);
        }
    }

    /**
     * success receives any nonzero ret_code; fail receives either the HTTP status or 0.
     */
    public interface OfflineListener {
        public void success(int code, String message);

        public void fail(int code, String message);
    }

}
