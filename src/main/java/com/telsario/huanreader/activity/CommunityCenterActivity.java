/*
 * Lists a book's comments page by page, opens a comment's detail on tap, and posts new comments.
 * luanchActivity passes novelId and authorId through the intent; authorId goes only to the
 * adapter, while novelId keys both the list request and the post request. getComments merges pages
 * into commentList and hands it to the adapter each time, and currentPage is shared by refresh,
 * load-more and a successful post. The send button stays disabled from the tap until the post
 * request answers.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.CommentListAdapter;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.http.request.CommentListRequest;
import com.telsario.huanreader.http.request.CommentRequest;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍社区：评论列表，发表评论，点评论进评论详情
 */
public class CommunityCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once in onCreate and sent by both the list request and the post request.
	 */
	private String novelId;
	private XListView lvComment;
	private EditText editComment;
	private TextView tvSendComment;
	private CommentListAdapter mAdapter;
	/**
	 * Holds every loaded page; cleared when page 1 returns.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_center, true);
		setActivityTitle("书友社区");
		novelId = getIntent().getStringExtra("novelId");
		lvComment = (XListView) findViewById(R.id.lvComment);
		editComment = (EditText) findViewById(R.id.editComment);
		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvSendComment.setOnClickListener(this);
		mAdapter = new CommentListAdapter(this);
		// The author id is read from the intent only here and reaches the adapter before any data.
		mAdapter.setAuthorId(getIntent().getStringExtra("authorId"));
		lvComment.setAdapter(mAdapter);
		// Load-more stays off until a page reports that more pages remain.
		lvComment.setPullLoadEnable(false);
		lvComment.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				getComments(currentPage);
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				getComments(currentPage);
			}
		});
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一行是刷新头
				CommentDetailActivity.launchActivity(CommunityCenterActivity.this, mAdapter.getItem(position - 1));
			}
		});
		// Either outcome of getComments dismisses this dialog.
		showLoading("正在加载中...");
		getComments(1);
	}

	/** 获取评论列表，每页20条 */
	private void getComments(final int page) {
		new CommentListRequest().getCommentData(page, novelId, 20, new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				dismissLoading();
				// 第一页替换，之后追加
				if (page == 1) {
					// Page 1 replaces the rows, which keeps a refresh or a post from repeating
					// rows that are already shown.
					commentList.clear();
				}
				commentList.addAll((List<Comment>) datas);
				// The same list object is passed every time; for example, pages 1 and 2 of 20 rows
				// each leave 40 rows.
				mAdapter.update(commentList);
				// Page 2 of 3 keeps load-more on; page 3 of 3 turns it off.
				lvComment.setPullLoadEnable(page < totalPage);
				lvComment.stopLoadMore();
				lvComment.stopRefresh();
				lvComment.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}

			@Override
			public void onFailure(String code, String codemessge) {
				dismissLoading();
				ToolUtil.Toast(CommunityCenterActivity.this, codemessge);
				lvComment.stopLoadMore();
				lvComment.stopRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSendComment:
			if (!ChatReaderApplication.isLogin) {
				ToolUtil.Toast(this, "请先登录");
				LoginActivity.LauncherActivity(this, 1);
				break;
			}
			// Only empty text is rejected; text made only of spaces passes.
			if (TextUtils.isEmpty(editComment.getText())) {
				ToolUtil.Toast(this, "请输入评论信息！");
				break;
			}
			// 发送中不能重复发送
			tvSendComment.setClickable(false);
			comment(editComment.getText().toString());
			break;
		}
	}

	/** 发表评论，成功后刷新第一页 */
	private void comment(String message) {
		new CommentRequest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				ToolUtil.hideInput(CommunityCenterActivity.this, editComment);
				editComment.setText("");
				tvSendComment.setClickable(true);
				// Reloads page 1 so the new comment shows and paging starts over.
				currentPage = 1;
				getComments(currentPage);
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				// Re-enables the button when the request answers through the paged form.
				tvSendComment.setClickable(true);
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(CommunityCenterActivity.this, codemessge);
				tvSendComment.setClickable(true);
			}
		}).comments(novelId, message);
	}

	public static void luanchActivity(Context ctx, String authorId, String novelId) {
		// Same as the four-argument form with isFromRead set to false.
		luanchActivity(ctx, authorId, novelId, false);
	}

	/**
	 * @param isFromRead 阅读器底部评论条进入时为true（页面不区分来源）
	 */
	public static void luanchActivity(Context ctx, String authorId, String novelId, boolean isFromRead) {
		Intent intent = new Intent(ctx, CommunityCenterActivity.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("novelId", novelId);
		ctx.startActivity(intent);
	}
}
