/*
 * Shows another user's collected books in a pull-to-refresh grid, titled with that user's
 * nickname. initData requests one page of ten books with the user's name under UN, then replaces
 * the grid on page 1 or appends on later pages. The shared page counter moves up on pull-up,
 * resets on pull-down and steps back when a later page fails. The grid's mode allows pull-up only
 * while more pages remain.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.MyGridViewAdapter;
import com.telsario.huanreader.bean.AuthorInfo;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.http.request.BookMarkListRequest;
import com.telsario.huanreader.widget.pullgridview.ILoadingLayout;
import com.telsario.huanreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.huanreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * TA的超级书架 我的收藏
 */
public class WriterBookShellActivity extends BaseActivity{
	
	/**
	 * Holds only the last page returned, not the whole list; the adapter keeps the accumulated
	 * data.
	 */
	private List<BookInfo> collectInfos = new ArrayList<>();
	
	private AuthorInfo authorInfo;
	/**gridview适配器*/
	private MyGridViewAdapter mAdapter;
	
	private int page = 1;//翻页
	private PullToRefreshGridView mPullRefreshListView;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writerbookshell,true);
		initView();
		initListeners();
		initData(page);
		initIndicator();
	}

	/** 初始化view和变量 **/
    private void initView() {
		authorInfo = (AuthorInfo) getIntent().getSerializableExtra("authorInfo");
		if(authorInfo != null)
		{
			// Falls back to "TA" when the nickname is empty, giving the title "TA的收藏".
			String nick = !authorInfo.nickname.equals("") ? authorInfo.nickname : "TA";
			tvTitle.setText(nick+"的收藏");
		}
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new MyGridViewAdapter(this,"other");
		mPullRefreshListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 初始化监听器
	 */
	private void initListeners()
	{
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The last-updated label is set to the time the pull-down started, before the
				// request goes out.
				String label = ToolUtil.getCurrentTimeTransToYMDHM();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
				page = 1;
				initData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				page += 1;
				initData(page);
			}
		});	
	}
	
	/**
	 * 加载收藏列表
	 * @param PageIndex 页码
	 */
	private void initData(final int PageIndex) {
		showLoading("正在加载...");
		BookMarkListRequest bookMarkListRequest = new BookMarkListRequest();
		RequestParams params = new RequestParams();
		if(authorInfo != null)
		{
			String unString = "";
			// A null or empty username is sent as an empty UN value; without authorInfo the UN
			// parameter is left out entirely.
			if(authorInfo.username != null && !"".equals(authorInfo.username) )
				unString = authorInfo.username;
			params.add("UN", unString);
		}
		
		params.put("PageSize", 10);
		params.put("PageIndex", PageIndex);
		bookMarkListRequest.getBookMarkList(params, new BookMarkListRequest.BookMarkListener() {

			@Override
			public void success(String statusCode, int totalPage,int totalCount, List<BookInfo> books) {
				dismissLoading();
				if(books != null)
				{
					// Only status "1" counts as data; any other code leaves the grid unchanged.
					if(statusCode.equals("1")){
						collectInfos = books;
						if(PageIndex > 1){
							mAdapter.addData(collectInfos);
						}
						else
						{
							mAdapter.update(collectInfos);
						}
						
						// With more pages left, both directions are enabled; on the last page,
						// e.g. page 3 of 3, only pull-down remains, so pull-up cannot request past
						// the end.
						if(PageIndex < totalPage){
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						
					}
					else
					{
						// As with a failed call, a rejected later page steps the counter back, so
						// the next pull-up requests the same page again.
						if(PageIndex >1 )
						{
							page -= 1;
						}
					}
					// Ends the refresh animation for any non-null result, whether accepted or
					// rejected.
					mPullRefreshListView.onRefreshComplete();
				}
			
				
			}
			
			@Override
			public void fail(String statusCode, String statusMsg) {
				dismissLoading();
				// 后面的页加载失败时页码退回，下次上拉仍取这一页
				if(PageIndex > 1)
				{
					page -= 1;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
		
	}
	
    /**
     * 设置下拉刷新和上拉加载的提示文字
     */
    @SuppressWarnings("deprecation")
	private void initIndicator(){
	    // The first proxy covers the pull-down header and the second, below, covers the pull-up
	    // footer, so each gets its own wording.
	    ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示  
        startLabels.setRefreshingLabel("正在加载...");// 刷新时  
        startLabels.setReleaseLabel("松开刷新数据");// 下拉达到一定距离时，显示的提示  
        
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);  
        endLabels.setPullLabel("上拉加载.");// 刚上拉时，显示的提示  
        endLabels.setRefreshingLabel("正在加载...");// 刷新时  
        endLabels.setReleaseLabel("松开加载数据");// 上拉达到一定距离时，显示的提示  
	}
	public static void LauncherActivity(Context ctx,AuthorInfo authorInfo) {
		Intent intent = new Intent(ctx, WriterBookShellActivity.class);
		intent.putExtra("authorInfo", authorInfo);
		ctx.startActivity(intent);
	}
}
