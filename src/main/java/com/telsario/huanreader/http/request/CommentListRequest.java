/*
 * Loads a page of comments, either for a novel or for an author, and delivers the page count and a
 * list of Comment objects through a DataLoadedListener. Both request methods store the listener
 * before sending, and the shared callbacks read it, so only the most recent listener hears about a
 * reply. onSuccess walks ret_result, then list, then list.item, converts the items with Gson and
 * turns each message from HTML into plain text. A ret_code of 0, a missing list or item, and any
 * exception all become failures.
 */
package com.telsario.huanreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取小说评论数据
 */
public class CommentListRequest extends PZAsynnClientJson {

	/**
	 * Set by each request method. While it is null, every result is ignored.
	 */
	private DataLoadedListener loadedListener;

	/**
	 * 获取小说评论列表数据
	 * 
	 * @param page
	 * @param id
	 * @param pageSize
	 * @param loadedListener
	 */
	public void getCommentData(int page, String id, int pageSize,
			DataLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("NovelId", id);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		// Reads the user name from application state, so userInfo must be set before this is
		// called.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/List.aspx", params);
	}

	/**
	 * 获取作者评论列表数据
	 * 
	 * @param page
	 * @param authorId
	 * @param pageSize
	 * @param loadedListener
	 */
	public void getAllCommentData(int page, String authorId, int pageSize,
			DataLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("authorId", authorId);
		// The author query sends the key pageIndex where the novel query sends pageindex, and it
		// sends no UN. The keys go out exactly as written.
		params.put("pageIndex", page);
		params.put("pagesize", pageSize);
		get("http://api.reader.example/Product/Comment/List.aspx", params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		List<Comment> comments = null;
		int totalPage = 0;
		try {
			if (response == null) {
				sendFailMsg(String.valueOf(statusCode), "数据加载失败");
			} else {
				if (!response.isNull("ret_result")) {
					JSONObject retJson = response.getJSONObject("ret_result");
					if (!retJson.isNull("ret_code")) {
						int resultCode = retJson.getInt("ret_code");
						if (resultCode == 0) {
							// Only this branch passes on the server's own code and message. The
							// other failures use the HTTP status.
							sendFailMsg(String.valueOf(resultCode),
									retJson.getString("ret_message"));
						} else {
							if (response.isNull("list")) {
								sendFailMsg(String.valueOf(statusCode), "评论列表数据为空");
								return;
							} else {
								JSONObject list = (JSONObject) response.get("list");
								if (!list.isNull("item")) {
									JSONArray items = list.getJSONArray("item");
									// getString throws when pagecount is missing, and that lands
									// in the catch below as a parse failure.
									String page = list.getString("pagecount");
									if (items != null) {
										Gson gson = new Gson();
										comments = gson.fromJson(items.toString(),
												new TypeToken<List<Comment>>() {
												}.getType());
									}
									if (StringUtil.isNotBlank(page)) {
										// A pagecount of "3" gives totalPage 3. A blank value
										// leaves it at 0, and a value that is not a number throws
										// into the catch.
										totalPage = Integer.parseInt(page);
									}

									// Messages are converted in place, so the list handed to the
									// listener already holds plain text.
									for (int i = 0; i < comments.size(); i++) {
										Comment comment = comments.get(i);
										String message = "";
										if (StringUtil.isNotBlank(comment.getMessage())) {
											message = Html.fromHtml(
													comment.getMessage())
													.toString();
										}
										comment.setMessage(message);
									}
									if (loadedListener != null) {
										// The message argument is null on success, and the code is
										// the server's non-zero ret_code.
										loadedListener.onSuccess(
												String.valueOf(resultCode), null,
												totalPage, comments);
									}
								} else {
									sendFailMsg(String.valueOf(statusCode),
											"评论列表数据为空");
									return;
								}
							}
						}
					} else {
						// When ret_result has no ret_code, or when there is no ret_result at all,
						// the method returns without calling the listener.
						return;
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			sendFailMsg(String.valueOf(statusCode), "获取小说评论列表接口数据解析失败");
			return;
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "获取小说评论列表接口数据失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(String.valueOf(statusCode), "数据解析失败");
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (loadedListener != null) {
			loadedListener.onFailure(code, errorMessage);
		}
	}

}
