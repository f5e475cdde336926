/*
 * Message board screen listing the replies addressed to the logged-in user in one pull-to-refresh
 * list. Each refresh requests page 1 with up to 20 items and replaces the adapter's data.
 * Load-more is disabled, and mHandler stops the list's refresh and load-more spinners when a load
 * finishes or a load-more attempt is cut off.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.WordsListAdapter;
import com.telsario.huanreader.bean.ReplyComment;
import com.telsario.huanreader.http.request.CommentReplyListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

/**
 * 我的留言点评，回复
 */
public class WordsActivity extends BaseActivity {
	private WordsListAdapter mAdapter;
	private XListView wordsList;
			
	/**
	 * Message 0 means a successful load and also stamps the refresh time; any other code only
	 * stops the spinners.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wordsList.stopLoadMore();
			wordsList.stopRefresh();
			if(msg.what == 0){
				wordsList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words,true);
		initView();
		initListeners();
		initData();
	}

	/** 初始化view和变量 **/
	@SuppressWarnings("static-access")
	private void initView() {
		ivBack.setImageResource(R.drawable.arrow_red_left);
		tvTitle.setText("留言板");
		wordsList = (XListView) findViewById(R.id.wordsList);
		mAdapter = new WordsListAdapter(this); 
		wordsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		switch (getIntent().getIntExtra("type", -1)) {
		default:
			break;
		}
	}

	/** 监听器初始化 **/
	private void initListeners() {
		
	}

	/** 初始化数据 **/
	private void initData() {
		wordsList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		// Load-more is off, so onLoadMore below only stops the footer after one second through
		// message 1.
		wordsList.setPullLoadEnable(false);
		wordsList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadWords();
			}

			@Override
			public void onLoadMore() {		
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});
		
		loadWords();
	}

	/** 加载回复当前用户的留言，第1页，每页20条 **/
	private void loadWords() {
		// Queries with the current user's id as the to-reply id, always page 1 with a page size of
		// 20, so a refresh never shows more than 20 replies.
		new CommentReplyListRequest().getReplyCommentsByToreplyId(String.valueOf(ChatReaderApplication.userInfo.id), 1, 20,
				new CommentReplyListRequest.ReplyCommentsListener() {
					@Override
					public void onSuccess(int code, String message, int totalCount, int totalPage, List<ReplyComment> commentReplays) {
						mAdapter.update(commentReplays);
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						ToolUtil.Toast(WordsActivity.this, errorMessage);
						mHandler.sendEmptyMessage(1);
					}
				});
	}
	
	public static void LauncherActivity(Context ctx, int type) {
		Intent intent = new Intent(ctx, WordsActivity.class);	
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null){
			// Removes pending messages, including a delayed one from onLoadMore, so none reach the
			// list after destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
}
