/*
 * Loads a page of replies to comments and passes them to a ReplyCommentsListener. The replies can
 * be chosen by author, by the id being replied to, by comment, or by comment plus reply. Each
 * request method stores the listener and then sends a GET to the same endpoint with different
 * query keys, and the shared callbacks read that field. onSuccess checks ret_result, then list,
 * then list.item, converts the items into ReplyComment objects with Gson, strips HTML from each
 * message, and reports the total count, the page count and the list. A server ret_code of 0,
 * missing parts, parse errors and HTTP failures all reach onFailure instead.
 */
package com.telsario.huanreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.ReplyComment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * title:{获取评论的回复}
 * </p>
 */
public class CommentReplyListRequest extends PZAsynnClientJson {
    /**
     * Overwritten by each request method, so when several requests share one object, only the
     * latest listener is told about any reply.
     */
    private ReplyCommentsListener listener;

    /**
     * Sends no UN key, unlike the two getReplyComments overloads.
     */
    public void getReplyCommentsByAuthorID(String authorId, int page, int pageSize,
            ReplyCommentsListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("AuthorId", authorId);
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
    }

    public void getReplyCommentsByToreplyId(String toreplyid, int page, int pageSize,
            ReplyCommentsListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("toreplyid", toreplyid);
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
    }

    public void getReplyComments(String commentID, int page, int pageSize,
            ReplyCommentsListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("CommentId", commentID);
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        params.put("UN", ChatReaderApplication.userInfo.username);
        get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
    }

    /**
     * Same as the overload above, plus a ReplyId key.
     */
    public void getReplyComments(String commentID, String replyId, int page, int pageSize,
            ReplyCommentsListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("CommentId", commentID);
        params.put("ReplyId", replyId);
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        params.put("UN", ChatReaderApplication.userInfo.username);
        get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // A null response throws here, and the general catch below reports it as a parse
            // failure with code 0.
            if (!response.isNull("ret_result")) {
                JSONObject retJson = response.getJSONObject("ret_result");
                // ret_code 0 marks a refusal by the server. Any other value, or no ret_code at
                // all, goes on to read the list.
                if (!retJson.isNull("ret_code") && retJson.getInt("ret_code") == 0) {
                    if (listener != null) {
                        // The code passed is always 0, since that is the only value that reaches
                        // this branch.
                        listener.onFailure(retJson.optInt("ret_code"),
                                retJson.optString("ret_message"));
                    }
                } else if (response.isNull("list")) {
                    sendFailMsg(statusCode, "评论列表数据为空");
                    return;
                } else {
                    JSONObject list = (JSONObject) response.get("list");
                    if (!list.isNull("item")) {
                        JSONArray items = list.getJSONArray("item");
                        String page = list.getString("pagecount");
                        // count defaults to 0 when it is absent, while a missing pagecount has
                        // already thrown from getString and is reported as a parse failure.
                        int totalCount = list.optInt("count");
                        int totalPage = 0;
                        List<ReplyComment> comments = null;
                        if (items != null) {
                            Gson gson = new Gson();
                            comments = gson.fromJson(items.toString(),
                                    new TypeToken<List<ReplyComment>>() {
                                    }.getType());
                        }
                        if (StringUtil.isNotBlank(page)) {
                            // A pagecount of "5" gives totalPage 5. A blank value leaves it at 0,
                            // and a value that is not a number throws into the catch.
                            totalPage = Integer.parseInt(page);
                        }

                        for (int i = 0; i < comments.size(); i++) {
                            ReplyComment comment = comments.get(i);
                            String message = "";
                            if (StringUtil.isNotBlank(comment.message)) {
                                message = Html.fromHtml(comment.message).toString();
                            }
                            comment.message = message;
                        }
                        if (listener != null) {
                            // Success always reports code 1 and a fixed message, whatever non-zero
                            // ret_code the server sent.
                            listener.onSuccess(1, "数据加载成功", totalCount, totalPage, comments);
                        }

                    } else {
                        sendFailMsg(statusCode, "评论列表数据数据为空");
                        return;
                    }
                }
            } else {
                // A reply with no ret_result is reported as a parse failure with code 0, not with
                // the HTTP status.
                sendFailMsg(0, "数据解析失败!");
            }
        } catch (JSONException e) {
            sendFailMsg(0, "数据解析失败!");
            return;
        } catch (Exception e) {
            sendFailMsg(0, "数据解析失败!");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "请求失败");
    }

    /**
     * Shared by every failure path. It does nothing while no listener has been set.
     */
    private void sendFailMsg(int code, String errorMessage) {
        if (listener != null) {
            listener.onFailure(code, errorMessage);
        }
    }

    /**
     * 
     * <p>
     * title:{评论回复响应接口}
     * </p>
     */
    public interface ReplyCommentsListener {

        /**
         * totalCount comes from list.count and totalPage from list.pagecount. The list holds
         * plain-text messages.
         */
        void onSuccess(int code, String message, int totalCount, int totalPage,
                List<ReplyComment> commentReplays);

        void onFailure(int code, String errorMessage);
    }

}
