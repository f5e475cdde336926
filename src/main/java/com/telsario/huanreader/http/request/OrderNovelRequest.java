/*
 * Orders a whole novel for a user with a signed POST; it works like the chapter order but has no
 * chapter id. post hashes the user and novel joined by "|" with a fixed key appended into Sign. It
 * sends the novel id as it is and the user name encoded by XorValue with a second key. ret_code 1,
 * 11050, 11060 or 11070 counts as success and reaches onSuccess with an empty third argument;
 * other codes go to onFailure with the server's message.
 */
package com.telsario.huanreader.http.request;

import com.telsario.huanreader.utils.XorValue;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.Md5Utils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 书籍订购
 * 
 */
public class OrderNovelRequest extends PZAsynnClientJson {
    /**
     * Set on each post and shared by the callbacks.
     */
    private DataLoadedListener mListener;

    public RequestHandle post(String NovelId, String UN, DataLoadedListener listener) {
        mListener = listener;
        RequestParams params = new RequestParams();
        // The order user|novel|key must match the server's hash. For example, user u and novel 7
        // hash as "u|7|" followed by the key.
        params.put("Sign", Md5Utils.hash(UN + "|" + NovelId + "|" + "ORDER_SIGN_KEY_PLACEHOLDER"));
        params.put("NovelId", NovelId);
        params.put("UN", XorValue.getEncode(UN, "USER_LOGIN_KEY_PLACEHOLDER"));
        return super.post("https://api.novels.example/User/Order/Novel.aspx", params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // A failure with a JSON error body reports the HTTP status and the order-failed message.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "订购失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "订购失败");
            } else {
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String msg = obj.getString("ret_message");
                // Uses the same set of success codes as the chapter order.
                if (code == 1 || code == 11050 || code == 11060 || code == 11070) {
                    if (mListener != null) {
                        mListener.onSuccess(code + "", msg, "");
                    }
                } else {
                    sendFailMsg(code, msg);
                }
            }
        } catch (JSONException e) {
            // A parse error reports the HTTP status; other exceptions end with no listener call.
            sendFailMsg(statusCode, "第三方登录接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /***
     * 发送错误提示信息
     * 
     * @param errorMessage
     */
    private void sendFailMsg(int code, String errorMessage) {
        // The code is sent as a string, so 404 becomes "404".
        if (mListener != null) {
            mListener.onFailure(code + "", errorMessage);
        }
    }

}
