/*
 * Collects one request's outcome for a test. Whichever listener callback the request calls is
 * routed into got, which records success, the code as text, the message and the data, then sets
 * done. Answer.of creates an instance, hands it to the request as its listener and waits on done,
 * so a test reads the fields only after a callback has fired. Some callbacks also fill user or
 * pages; any field a callback leaves alone keeps its default of false, null or 0.
 */
package com.telsario.huanreader.http;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.BookReadRecord;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.bean.LoadingCover;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.bean.VersionInfo;
import com.telsario.huanreader.http.request.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What a request's listener was told: success or failure, the code, the message (for the unread
 * count: the count) and the data. One class for every listener the tests use.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class Answer implements DataLoadedListener, BookMarkListRequest.BookMarkListener,
		BookmarkAddRequest.BookmarkAddListener, BookmarkDeleteRequest.BookmarkDeleteListener,
		GetVcodeRequest.GetVcodeListener, RegisterRequest.RegisterListener, LoginRequest.LoginListener,
		GetUserInfoRequest.GetUserInfoListener, ThirdAuthLoginRequest.ThirdAuthLoginListener,
		ThirdAuthRegisterRequest.ThirdAuthRegisterListener, AttentionOrCancelRequest.AttentionOrCancelListener,
		UnReadRemindCountRequest.GetUnReadRemindCountListener, LoadingRequest.VersonCheckLisstener,
		ProductDetailRequest.ProductDetailListener, ChapterListRequest.ChapterListListener,
		ChapterRangeRequest.ChapterRangeistener, ChapterDetailNewRequest.ChapterDetailListener,
		ReadRecordListRequest.ReadRecordListListener, OnlineRequest.OnlineListener,
		IsBookUpdateRequest.BookUpdateListener, RewardRequest.RewardListener,
		RewardListRequest.RewardListListener, RewardPropsListRequest.RewardPropsListListener,
		CommentDetailRequest.ChangeMessageListener {
	boolean ok;
	String code, message;
	Object data;
	UserInfo user;
	int pages;
	// Set last in got, after the other fields, so the answer is complete once of sees it.
	private boolean done;

	/** Sends through send (given this answer as the listener) and waits for the answer. */
	static Answer of(Consumer<Answer> send) {
		Answer a = new Answer();
		send.accept(a);
		// Returns only after some callback has set done.
		ApiStub.await(() -> a.done);
		return a;
	}

	<T> T data() {
		// Unchecked cast: the real check happens at the caller's assignment, so asking for the
		// wrong type fails there with a ClassCastException.
		return (T) data;
	}

	private void got(boolean ok, Object code, String message, Object data) {
		this.ok = ok;
		// Callbacks pass codes as either int or String, and String.valueOf makes both comparable
		// as text. For example, 1 becomes "1" and a null code becomes "null".
		this.code = String.valueOf(code);
		this.message = message;
		this.data = data;
		done = true;
	}

	// ---- success ----

	public void onSuccess(String code, String msg, Object datas) {
		got(true, code, msg, datas);
	}

	public void onSuccess(String code, String msg, int totalPage, Object datas) {
		pages = totalPage;
		got(true, code, msg, datas);
	}

	public void success(String code, int totalPage, int totalCount, List<BookInfo> books) {
		pages = totalPage;
		got(true, code, null, books);
	}

	public void success(int code, String msg) {
		got(true, code, msg, null);
	}

	public void success(int code, UserInfo info) {
		user = info;
		got(true, code, null, info);
	}

	// The version check gives no code or message of its own. Code is fixed at "1", the client id
	// goes into message and the version info into data, and the signed-in user goes into user,
	// which is null when nobody is signed in.
	public void onSuccess(String clientId, UserInfo u, VersionInfo v, String phone, LoadingCover cover) {
		user = u;
		got(true, "1", clientId, v);
	}

	public void success(int code, BookInfo data) {
		got(true, code, null, data);
	}

	public void success(int code, List list, int total) {
		// For this listener the third value is stored in pages exactly as given.
		pages = total;
		got(true, code, null, list);
	}

	public void onSuccess(String code, String msg, String... args) {
		// data becomes the String[] of extra values; the chapter range test reads it as last code,
		// then first code.
		got(true, code, msg, args);
	}

	public void success(int code, ChapterDetailData chapter, UserInfo u) {
		user = u;
		got(true, code, null, chapter);
	}

	// Here totalPage is the third argument, whereas in the book list callback above it is the
	// second; pages takes totalPage in both.
	public void success(int code, int totalCount, int totalPage, List<BookReadRecord> list) {
		pages = totalPage;
		got(true, code, null, list);
	}

	public void success(int code, ArrayList<String> novelids, Map<String, String> counts, String msg) {
		// Only the map of counts is kept as data; the id list is dropped.
		got(true, code, msg, counts);
	}

	public void success(int code, List<RewardPropsData> list) {
		got(true, code, null, list);
	}

	public void success(int code, Comment comment) {
		got(true, code, null, comment);
	}

	// ---- failure ----

	public void onFailure(String code, String msg) {
		got(false, code, msg, null);
	}

	public void onFailure(int code, String msg) {
		got(false, code, msg, null);
	}

	public void fail(String code, String msg) {
		got(false, code, msg, null);
	}

	public void fail(int code, String msg) {
		got(false, code, msg, null);
	}
}
