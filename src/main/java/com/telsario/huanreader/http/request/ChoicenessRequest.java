/*
 * Parses a paged list of recommended books from a JSON reply into a RecommentData and reports it
 * through a DataLoadedListener. The listener comes from the constructor or from
 * setDataLoadedListener, and every callback reads it, so it must be set before the reply arrives.
 * An object reply goes to getData. An array reply and each failure callback report a failure with
 * the HTTP status as the code. getData copies list.count, pageindex, pagecount and each item entry
 * onto Book fields, and skips keys that are absent or null so those fields keep their defaults.
 */
package com.telsario.huanreader.http.request;

import com.telsario.huanreader.bean.Book;
import com.telsario.huanreader.bean.RecommentData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品推荐
 */
public class ChoicenessRequest extends PZAsynnClientJson {
    // 数据加载回调接口
		private DataLoadedListener listener = null;
	
		/**
		 * Leaves the listener null, so callbacks report nothing until setDataLoadedListener is
		 * called.
		 */
		public ChoicenessRequest() {
		}
	
		public ChoicenessRequest(DataLoadedListener listener) {
			this.listener = listener;
		}
	
		/**
		 * 设置数据加载回调监听
		 * 
		 * @param listener
		 */
		public void setDataLoadedListener(DataLoadedListener listener) {
			this.listener = listener;
		}

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
		getData(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // A top-level array is not the shape getData reads, so it is reported as a failure even
        // though the HTTP call succeeded.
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

	private void getData(JSONObject baseJson) {
		if (null == baseJson) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		RecommentData recommentData = new RecommentData();
		try {
			// ret_result is optional. When it is absent, or its ret_code is missing or anything
			// but 0, parsing goes on to the list.
			if (!baseJson.isNull("ret_result")) {
				JSONObject retJson = baseJson.getJSONObject("ret_result");
				// ret_code 0 marks a refusal by the server, and its own code and ret_message are
				// passed on instead of the HTTP status.
				if (!retJson.isNull("ret_code")
						&& retJson.getInt("ret_code") == 0) {
					sendFailMsg(retJson.getInt("ret_code") + "", retJson.getString("ret_message"));
					return;
				}
			}
			// Without a list key, the listener still gets a success, carrying a RecommentData
			// whose count, page and book fields this method never set.
			if (!baseJson.isNull("list")) {
				JSONObject json = baseJson.getJSONObject("list");
				if (!json.isNull("count")) {
					recommentData.dataCount = json.getInt("count");
				}
				if (!json.isNull("pageindex")) {
					recommentData.curentPage = json.getInt("pageindex");
				}
				if (!json.isNull("pagecount")) {
					recommentData.pageCount = json.getInt("pagecount");
				}
				List<Book> bookList = new ArrayList<Book>();
				if (!json.isNull("item")) {
					// Each array element becomes one Book in server order. An element that is not
					// an object throws JSONException and fails the whole parse.
					JSONArray jsonArr = json.getJSONArray("item");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject item = jsonArr.getJSONObject(i);
						Book book = new Book();
						if (!item.isNull("id")) {
							book.bookID = item.getString("id");
						}
						if (!item.isNull("title")) {
							book.title = item.getString("title");
						}
						if (!item.isNull("large_cover")) {
							book.lageCover = item.getString("large_cover");
						}
						if (!item.isNull("small_cover")) {
							book.smallCover = item.getString("small_cover");
						}
						if (!item.isNull("thumb_cover")) {
							book.thumbCover = item.getString("thumb_cover");
						}
						if (!item.isNull("classname")) {
							book.classname = item.getString("classname");
						}
						if (!item.isNull("author")) {
							book.author = item.getString("author");
						}
						if (!item.isNull("tags")) {
							book.tags = item.getString("tags");
						}
						if (!item.isNull("shortdesc")) {
							book.shortDesc = item.getString("shortdesc");
						}
						if (!item.isNull("longdesc")) {
							book.longDesc = item.getString("longdesc");
						}
						if (!item.isNull("updatestatus")) {
							book.updateState = item.getString("updatestatus");
						}
						
						if (!item.isNull("hits")) {
							book.hits = item.getString("hits");
						}
						if (!item.isNull("comment_count")) {
							// These three counts are read with getInt, so a value that cannot be
							// read as a number throws and fails the whole parse; the other fields
							// are kept as strings.
							book.commentCount = item.getInt("comment_count");
						}
						if (!item.isNull("fav_count")) {
							book.favCount = item.getInt("fav_count");
						}
						if (!item.isNull("download_count")) {
							book.downLoadCount = item.getInt("download_count");
						}
						if (!item.isNull("lastchaptername")) {
							// The lastchaptername key is stored in lastChapterCode.
							book.lastChapterCode = item.getString("lastchaptername");
						}
						if (!item.isNull("lastchapterupdatetime")) {
							book.lastUpdateTime = item.getString("lastchapterupdatetime");
						}
						if (!item.isNull("wordsize")) {
							book.wordsize = item.getString("wordsize");
						}
						if (!item.isNull("shortwordsize")) {
							book.shortwordsize = item.getString("shortwordsize");
						}
						if (!item.isNull("fid")) {
							book.fid = item.getString("fid");
						}
						bookList.add(book);
					}
				}
				recommentData.booksList = bookList;
			}
		} catch (JSONException e) {
			sendFailMsg("-1", "数据解析失败");
			return;
		}catch (Exception e) {}
		if (listener != null) {
			// The success code is the fixed "1", whatever ret_code the server sent.
			listener.onSuccess("1", "请求成功", recommentData);
		}
		
	}
	
	 private void sendFailMsg(String code, String errorMessage) {
	        if (listener != null) {
	            listener.onFailure(code, errorMessage);
	        }
	    }
}
