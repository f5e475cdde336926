/*
 * Shows a pull-to-refresh list of hot community entries fetched 20 per page through
 * RecommentRquest. Refresh restarts at page 1, and load-more asks for the next page. The server's
 * page index and page count decide whether rows are replaced or appended, and whether load-more
 * stays enabled. Tapping a row opens that entry's community page.
 */
package com.telsario.huanreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.CommunityListAdapter;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RecommentRquest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

/**
 * 热门社区
 */
public class HotCommunityActivity extends BaseActivity {
	private XListView xlist;
	private CommunityListAdapter rcAdapter;
	/**
	 * 1-based page counter; a successful response overwrites it with the server's pageindex, and a
	 * failed load-more steps it back.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout,true);
		setActivityTitle("热门社区");
		xlist = (XListView) findViewById(R.id.xlist);
		rcAdapter = new CommunityListAdapter(this, null);
		xlist.setAdapter(rcAdapter);
		// Load-more stays off until a response reports more pages than the current one.
		xlist.setPullLoadEnable(false);
		xlist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				getHotCommunicate(currentPage);
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				getHotCommunicate(currentPage);
			}
		});
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is one less than the list position, so list position 1 reads
				// adapter item 0.
				Recomment recomment = rcAdapter.getItem(position - 1);
				CommunityCenterActivity.luanchActivity(HotCommunityActivity.this, recomment.authorid, recomment.novelid);
			}
		});
		// Page 1 is requested first; the loading indicator shown next is dismissed by either
		// callback.
		getHotCommunicate(1);
		showLoading("正在加载中...");
	}

	/**
	 * A new request object is built for each call; page is the page number sent with a page size
	 * of 20.
	 */
	private void getHotCommunicate(int page) {
		RecommentRquest recomend = new RecommentRquest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				dismissLoading();
				if (datas != null) {
					RecommentDatas reData = (RecommentDatas) datas;
					// Example: a load-more returns pageindex 2 with pagecount 3. Since 2 > 1 the
					// items are appended, and since 2 < 3 load-more stays on. At pageindex 3 it
					// turns off.
					currentPage = reData.pageindex;
					if (currentPage > 1) {
						rcAdapter.addData(reData.items);
					} else {
						// Page 1, from the first load or a refresh, replaces the whole adapter
						// list.
						rcAdapter.setData(reData.items);
					}
					if (currentPage < reData.pagecount) {
						xlist.setPullLoadEnable(true);
					} else {
						xlist.setPullLoadEnable(false);
					}
					xlist.stopLoadMore();
					xlist.stopRefresh();
					xlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}
			@Override
			public void onFailure(String code, String codemessge) {
				dismissLoading();
				// The server message is shown as-is in a toast.
				ToolUtil.Toast(HotCommunityActivity.this, codemessge);
				// 加载更多失败时页码退回，下次仍取这一页
				if (currentPage > 1) {
					currentPage--;
				}
				// Both spinners are stopped, since a failure can come from either a refresh or a
				// load-more.
				xlist.stopLoadMore();
				xlist.stopRefresh();
			}
		});
		recomend.getRecomments("6", page, 20);
	}
}
