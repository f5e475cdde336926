/*
 * Shows one comment with its paged replies and lets a logged-in user post a reply. showComment
 * draws the Comment from the intent at once; getCommentDetail then replaces it with the server
 * copy and redraws it, while getReplies loads pages of 20 replies into a plain string adapter.
 * currentPage is shared by pull-to-refresh, load-more and a successful reply, and each of them
 * resets or advances it before calling getReplies. Sending disables the send button until the
 * reply request answers.
 */
package com.telsario.huanreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.bean.ReplyComment;
import com.telsario.huanreader.http.request.CommentDetailRequest;
import com.telsario.huanreader.http.request.CommentReplyListRequest;
import com.telsario.huanreader.http.request.CommentReplyRequest;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

/**
 * 评论详情：评论内容、回复列表、回复评论
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts as the intent copy and is replaced by getCommentDetail; its id keys every request
	 * made here.
	 */
	private Comment comment;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvContent;
	private XListView lvReply;
	private EditText editReply;
	private TextView tvSendReply;
	/** 回复行：昵称：内容 */
	private ArrayAdapter<String> mAdapter;
	/**
	 * Page last requested, starting at 1; refresh and a successful reply reset it to 1, and
	 * load-more increments it before requesting.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail, true);
		setActivityTitle("评论详情");
		comment = (Comment) getIntent().getSerializableExtra("comment");
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		lvReply = (XListView) findViewById(R.id.lvReply);
		editReply = (EditText) findViewById(R.id.editReply);
		tvSendReply = (TextView) findViewById(R.id.tvSendReply);
		tvSendReply.setOnClickListener(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lvReply.setAdapter(mAdapter);
		// Load-more stays off until a reply page reports that more pages remain.
		lvReply.setPullLoadEnable(false);
		lvReply.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads the comment body as well as the first page of replies.
				currentPage = 1;
				getCommentDetail();
				getReplies(currentPage);
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				getReplies(currentPage);
			}
		});
		// Draws the intent copy right away so the header is filled while the fresh copy loads.
		showComment();
		getCommentDetail();
		getReplies(1);
	}

	private void showComment() {
		ImageTools.setHeadImage(ivHead, comment.getIcon());
		tvName.setText(comment.nickname);
		tvContent.setText(comment.getMessage());
	}

	/** 获取最新的评论内容 */
	private void getCommentDetail() {
		new CommentDetailRequest().getCommentDetail(comment.id, new CommentDetailRequest.ChangeMessageListener() {
			@Override
			public void success(int code, Comment result) {
				// Replaces the held comment, so later requests use the returned object's id.
				comment = result;
				showComment();
			}

			@Override
			public void fail(int code, String message) {
				ToolUtil.Toast(CommentDetailActivity.this, message);
			}
		});
	}

	/** 获取回复列表，每页20条 */
	private void getReplies(final int page) {
		new CommentReplyListRequest().getReplyComments(comment.id, page, 20, new CommentReplyListRequest.ReplyCommentsListener() {
			@Override
			public void onSuccess(int code, String message, int totalCount, int totalPage, List<ReplyComment> commentReplays) {
				// 第一页替换，之后追加
				if (page == 1) {
					// For example, after a refresh the list holds only the new first page instead
					// of repeating the old rows.
					mAdapter.clear();
				}
				for (ReplyComment reply : commentReplays) {
					mAdapter.add(reply.nickname + "：" + reply.message);
				}
				// Load-more is on only while the page just shown is below totalPage; page 2 of 3
				// keeps it on, and page 3 of 3 turns it off.
				lvReply.setPullLoadEnable(page < totalPage);
				// Both stop calls run after either kind of load, because one callback serves
				// refresh and load-more alike.
				lvReply.stopLoadMore();
				lvReply.stopRefresh();
				lvReply.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}

			@Override
			public void onFailure(int code, String errorMessage) {
				ToolUtil.Toast(CommentDetailActivity.this, errorMessage);
				lvReply.stopLoadMore();
				lvReply.stopRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSendReply:
			// A logged-out user is sent to the login screen and nothing is posted.
			if (!ChatReaderApplication.isLogin) {
				ToolUtil.Toast(this, "请先登录");
				LoginActivity.LauncherActivity(this, 1);
				break;
			}
			// Only empty text is rejected; text made only of spaces passes.
			if (TextUtils.isEmpty(editReply.getText())) {
				ToolUtil.Toast(this, "请输入回复内容！");
				break;
			}
			// 发送中不能重复发送
			tvSendReply.setClickable(false);
			reply(editReply.getText().toString());
			break;
		}
	}

	/** 回复评论，成功后刷新回复第一页 */
	private void reply(String message) {
		new CommentReplyRequest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				// Hides and clears the input, re-enables the button, and reloads page 1 so the new
				// reply appears.
				ToolUtil.hideInput(CommentDetailActivity.this, editReply);
				editReply.setText("");
				tvSendReply.setClickable(true);
				currentPage = 1;
				getReplies(currentPage);
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				// The paged form of success also re-enables the button, so every callback the
				// request can use ends the disabled state.
				tvSendReply.setClickable(true);
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(CommentDetailActivity.this, codemessge);
				tvSendReply.setClickable(true);
			}
		}).reply(comment.id, message);
	}

	public static void launchActivity(Activity ctx, Comment comment) {
		Intent intent = new Intent(ctx, CommentDetailActivity.class);
		intent.putExtra("comment", comment);
		ctx.startActivity(intent);
	}
}
