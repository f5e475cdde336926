/*
 * Fetches one page of the user's red packets with a GET and reports them through a
 * DataLoadedListener. get builds the query from the user name and the paging values and stores the
 * listener, which the callbacks use later. The reply supplies its status from ret_result, its
 * entries from list.item and its page count from list.pagecount; Gson maps item into RedPacketUser
 * objects. A ret_code of 0, a missing list or item, a transport failure or any parse error all end
 * in onFailure, with the code as a string.
 */
package com.telsario.huanreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.bean.RedPacketUser;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包中心
 * 
 */
public class MyRedPacketListRequest extends PZAsynnClientJson {
    /**
     * Listener from the latest get call. All callbacks share it, and it may be null.
     */
    private DataLoadedListener mListener;

    /***
     * 我的红包
     * 
     * @param pageIndex
     * @param pageSize
     * @param un
     * @param l
     */
    public RequestHandle get(int pageIndex, int pageSize, String un, DataLoadedListener l) {
        // Stored first so that the later callbacks can find it.
        mListener = l;
        RequestParams params = new RequestParams();
        params.put("UN", un);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        return super.get("http://api.novels.example/RedPacket/User/List.aspx", params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            } else {
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String msg = obj.getString("ret_message");
                // Unlike login, only 0 counts as failure here; any other ret_code, such as 1 or 2,
                // goes on to read the list.
                if (code == 0) {
                    sendFailMsg(code, msg);
                } else {
                    // isNull is true both when list is absent and when it is JSON null; either
                    // case reports the no-red-packets message with the server's code.
                    if (response.isNull("list")) {
                        sendFailMsg(code, "您还没有红包");
                        return;
                    }
                    JSONObject list = (JSONObject) response.get("list");
                    if (list.isNull("item")) {
                        sendFailMsg(code, "您还没有红包");
                        return;
                    }
                    JSONArray item = (JSONArray) list.get("item");
                    // The cast needs pagecount to arrive as a JSON string. A number would throw
                    // ClassCastException and end in the parse-failure message.
                    String pagecount = (String) list.get("pagecount");
                    List<RedPacketUser> data = null;
                    // item was checked for null just above, so data is normally set here.
                    if (item != null) {
                        data = new Gson().fromJson(item.toString(), new TypeToken<List<RedPacketUser>>() {
                        }.getType());
                    }
                    int page = 0;
                    // A blank pagecount leaves page at 0, and "3" gives page 3. A non-numeric
                    // value throws NumberFormatException, which the general catch handles.
                    if (StringUtil.isNotBlank(pagecount)) {
                        page = Integer.parseInt(pagecount);
                    }
                    if (mListener != null) {
                        // The code is passed as a string, so 1 becomes "1".
                        mListener.onSuccess(code + "", msg, page, data);
                    }
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
        }
    }

    /***
     * @param errorMessage
     */
    private void sendFailMsg(int code, String errorMessage) {
        // Converts the int code to a string to match the listener's string-code signature.
        if (mListener != null) {
            mListener.onFailure(code + "", errorMessage);
        }
    }
}
