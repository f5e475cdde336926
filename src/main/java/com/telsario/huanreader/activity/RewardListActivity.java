/*
 * Shows a paged tipping ranking from one of two sources: with a book id in the intent it loads
 * that book's ranking, and otherwise the ranking for the logged-in user's username. Both branches
 * of getRewards feed the same showRewards and showFail, which manage the adapter, the load-more
 * state and the list's refresh indicators. currentPage is shared by pull-to-refresh and load-more.
 * Tapping a row that carries a user id opens that user's page.
 */
package com.telsario.huanreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.RewardAdapter;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RewardListRequest;
import com.telsario.huanreader.http.request.RewardRankRequst;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 打赏排行：带书籍id时为本书打赏榜，否则为用户打赏总榜
 */
public class RewardListActivity extends BaseActivity {
	/**
	 * When this is blank or absent, the user ranking is used; LaunchActivityByNovel puts it into
	 * the intent.
	 */
	private String bid;
	private XListView lvReward;
	private RewardAdapter mAdapter;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_list, true);
		setActivityTitle("打赏排行");
		bid = getIntent().getStringExtra("bid");
		lvReward = (XListView) findViewById(R.id.lvReward);
		// Starts with no data; showRewards fills it.
		mAdapter = new RewardAdapter(this, null);
		lvReward.setAdapter(mAdapter);
		lvReward.setPullLoadEnable(false);
		lvReward.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				getRewards(currentPage);
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				getRewards(currentPage);
			}
		});
		lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一行是刷新头
				RewardData rd = mAdapter.getItem(position - 1);
				// Tapping a row without a user id does nothing.
				if (rd != null && StringUtil.isNotBlank(rd.getUserid())) {
					WriterDetailActivity.LauncherActivity(RewardListActivity.this, rd.getUserid());
				}
			}
		});
		showLoading("正在加载中...");
		getRewards(1);
	}

	/** 获取打赏排行，每页20条 */
	private void getRewards(final int page) {
		// For example, bid "8" uses the book ranking request, while null or "" posts the username
		// to USER_REWARD_RANK_URL.
		if (StringUtil.isNotBlank(bid)) {
			new RewardRankRequst().getRewards(bid, page, 20, new DataLoadedListener() {
				@Override
				public void onSuccess(String code, String codemessge, Object datas) {
				}

				@Override
				public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
					showRewards(page, (List<RewardData>) datas, totalPage);
				}

				@Override
				public void onFailure(String code, String codemessge) {
					showFail(codemessge);
				}
			});
		} else {
			RequestParams params = new RequestParams();
			params.put("UN", ChatReaderApplication.userInfo.username);
			params.put("pageindex", page);
			params.put("pagesize", 20);
			new RewardListRequest().get(HttpComm.USER_REWARD_RANK_URL, params, new RewardListRequest.RewardListListener() {
				@Override
				public void success(int code, List<RewardData> cList, int totalCount) {
					showRewards(page, cList, totalCount);
				}

				@Override
				public void fail(int code, String message) {
					showFail(message);
				}
			});
		}
	}

	/** 第一页替换，之后追加 */
	private void showRewards(int page, List<RewardData> list, int totalPage) {
		// Every result path clears the loading dialog opened in onCreate.
		dismissLoading();
		// Later pages append and page 1 replaces, so a refresh does not duplicate rows.
		if (page > 1) {
			mAdapter.addData(list);
		} else {
			mAdapter.setData(list);
		}
		// Page 1 of 4 leaves load-more on; page 4 of 4 turns it off.
		lvReward.setPullLoadEnable(page < totalPage);
		lvReward.stopLoadMore();
		lvReward.stopRefresh();
		lvReward.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
	}

	/**
	 * Clears the dialog and both indicators so the list is not left spinning after an error.
	 */
	private void showFail(String message) {
		dismissLoading();
		ToolUtil.Toast(this, message);
		lvReward.stopLoadMore();
		lvReward.stopRefresh();
	}

	public static void LaunchActivityByNovel(Activity ctx, String bid) {
		Intent intent = new Intent(ctx, RewardListActivity.class);
		intent.putExtra("bid", bid);
		ctx.startActivity(intent);
	}
}
