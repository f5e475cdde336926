/*
 * Shows the home recommendation categories as swipeable pages, one pull-to-refresh book list per
 * category, with a row of dots and a title image tracking the selected page. Each resume fetches
 * the category list, and its callback builds every page and adapter through initViewPager and then
 * loads page 0. Other pages load the first time they are swiped to, or when pulled.
 * recommentDatas, vList, adapterList and the indicator dots are parallel and indexed by category
 * position, so an index into one is valid in the others. Two broadcast receivers patch comment and
 * favourite counts inside already loaded lists without refetching.
 */
package com.telsario.huanreader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.adapter.BooksAdapter;
import com.telsario.huanreader.adapter.MyPagerAdapter;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RecommentClassRequest;
import com.telsario.huanreader.http.request.RecommentRquest;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BooksFragment extends Fragment {
	public static final String TAG = BooksFragment.class.getSimpleName();
	
	private View rootView;
	private ImageView ivTitle;
	private MyViewPage myViewPager;
	private BooksAdapter booksAdapter;
	/**
	 * Index of the last selected page; it survives category reloads, so initViewPager reopens the
	 * same position, and CommentChangeReceiver patches only this page.
	 */
	private int curPageIndex = 0;
	private List<View> vList;
	private List<BooksAdapter> adapterList;
	private List<RecommentDatas> recommentDatas;
	private LinearLayout llPage;
	
	/**
	 * Maps page index to a title drawable for categories whose name matched in initViewPager; a
	 * page missing from the map leaves ivTitle showing the previous image.
	 */
	private Map<Integer, Integer> titleimgs = new ArrayMap<Integer, Integer>();
	private Activity mActivity;
	/** 书籍收藏、删除缓存广播接受者*/
	private BookFavDeteleReceiver bookDeteleReceiver;
	/** 评论数变化的广播接受者*/
	private CommentChangeReceiver commentReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = getActivity();
		
		commentReceiver = new CommentChangeReceiver();
		// Both receivers are created here and released in onDestroy, so they live for the whole
		// fragment and span any view recreation.
		BroadcastComm.rigisterReceiver(mActivity, BroadcastComm.REFLESH_HOME_DATA, commentReceiver);
		
		// 注册书籍收藏、删除缓存广播接受者
		bookDeteleReceiver = new BookFavDeteleReceiver();
		BroadcastComm.rigisterReceiver(mActivity, BroadcastComm.BOOKSHELF_DELETE, bookDeteleReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.books_fragment_layout, null);
		ivTitle = (ImageView) rootView.findViewById(R.id.ivTitle);
		myViewPager  = (MyViewPage) rootView.findViewById(R.id.viewPager);
		llPage = (LinearLayout) rootView.findViewById(R.id.llpage);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the fragment refetches the categories and
		// rebuilds every page, discarding lists already loaded.
		getRecommentData();
	}
	
	/** 根据分类数据初始化view*/
	private void initViewPager() {
		if(recommentDatas != null){
			// New lists each time; adapterList must exist before getView runs, because getView
			// inserts into it at index i.
			vList = new ArrayList<View>();
			adapterList = new ArrayList<BooksAdapter>();
			for (int i = 0; i < recommentDatas.size(); i++) {
				vList.add(getView(i));
				RecommentDatas data = recommentDatas.get(i);
				// Matching is by substring and the first match wins; a name containing none of the
				// four texts gets no title entry.
				if (data.className.contains("欢阅读首页")) {
					titleimgs.put(i, R.drawable.app_title);
				}else if (data.className.contains("首页_浪漫言情")) {
					titleimgs.put(i, R.drawable.icon_romance_modern);
				}else if (data.className.contains("首页_灵异悬疑")) {
					titleimgs.put(i, R.drawable.icon_romance_ancient);
				}else if (data.className.contains("首页_都市校园")) {
					titleimgs.put(i, R.drawable.icon_romance_fantasy);
				}
			}

			//设置指示器
			llPage.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// One shared params object gives every dot the same 5dp left gap.
			lp.leftMargin = ToolUtil.dpToPx(mActivity, 5);

			for (int i = 0; i <recommentDatas.size(); i++) {
				ImageView pageIcon = new ImageView(mActivity);
				pageIcon.setId(i);
				pageIcon.setImageResource(R.drawable.round_point_off);
				llPage.addView(pageIcon, lp);
			}
			
			// The indicator row's tag always holds the lit dot, so onPageSelected can switch it
			// off without searching; page 0 starts lit.
			if(recommentDatas.size() > 0){
				ImageView img = (ImageView) llPage.getChildAt(0);
				img.setImageResource(R.drawable.round_point_on);
				llPage.setTag(img);
			}
			
			MyPagerAdapter pageAdapter = new MyPagerAdapter(vList);
			myViewPager.setAdapter(pageAdapter);
			
			myViewPager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					curPageIndex = position;
					ImageView ppage = (ImageView) llPage.getTag();// 上一次选择的指示器
					if (ppage != null) {
						ppage.setImageResource(R.drawable.round_point_off);
					}

					// Dot and page indices line up because both loops run over
					// recommentDatas.size().
					ImageView cpage = (ImageView) llPage.getChildAt(position);
					cpage.setImageResource(R.drawable.round_point_on);
					if (titleimgs.containsKey(position)) {
						ivTitle.setImageResource(titleimgs.get(position));
					}
					llPage.setTag(cpage);
					
					// Lazy load: a page is fetched the first time it is shown with a zero count
					// and no request pending, so quick swipes back and forth do not send duplicate
					// requests.
					if(recommentDatas.get(position).count==0&&!recommentDatas.get(position).isDataLoading){
						getDetailData(position);
					}
				}
			});
			myViewPager.setCurrentItem(curPageIndex);
		}
	}
	
	/** 获取对应分类的view*/
	private View getView(final int i) {
		// Each page is an XListView with its own adapter; the listeners capture i, so they keep
		// addressing this category even after later pages are added.
		final XListView list = new XListView(mActivity);
		list.setCacheColorHint(0);
		list.setDivider(new ColorDrawable(0x00000000));
		list.setDividerHeight(ToolUtil.dpToPx(mActivity, 8));
		list.setSelector(R.color.trans);
		list.setPadding(ToolUtil.dpToPx(mActivity, 16), 0,
				ToolUtil.dpToPx(mActivity, 16), 0);
		list.setVerticalScrollBarEnabled(false);

		booksAdapter = new BooksAdapter(mActivity, null, list);
		adapterList.add(i, booksAdapter);
		list.setAdapter(booksAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表首项为下拉刷新头，故位置减一
				BookDetailActivity.LauncherActivity(mActivity,adapterList.get(i).getItem(position - 1).novelid);
			}
		});
		// Load-more starts off; getDetailData turns it on only when the server reports more pages.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh resets to page 1 so the reply replaces the list; load-more bumps the
				// index, for example from 2 to 3, and that reply is appended.
				recommentDatas.get(i).pageindex=1;
				getDetailData(i);
			}
			@Override
			public void onLoadMore() {
				recommentDatas.get(i).pageindex++;
				getDetailData(i);
			}
		});
		return list;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again and no category list was ever stored, the request is
		// retried.
		if(!hidden && recommentDatas == null){
			getRecommentData();
		}
	}
	
	/** 获取全部分类*/
	private void getRecommentData() {
		RecommentClassRequest cRequest = new RecommentClassRequest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				// The untyped payload is cast to the category list; a null or empty list leaves
				// the existing pages untouched.
				recommentDatas = (List<RecommentDatas>)datas;
				
				if(recommentDatas != null && recommentDatas.size()>0){
					initViewPager();
					// Page 0 is fetched here; every other page waits for onPageSelected or a pull.
					recommentDatas.get(0).pageindex = 1;
					getDetailData(0);
				}
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mActivity, codemessge);
			}
		});
		
		cRequest.getRecommentClassList("52");
	}
	
	/** 获取分类下面的的内容*/
	private void getDetailData(final int index) {
		// Marked as loading before sending, so onPageSelected skips this page until one of the
		// callbacks clears the flag.
		recommentDatas.get(index).isDataLoading=true;
		RecommentRquest crequst = new RecommentRquest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				recommentDatas.get(index).isDataLoading=false;
				if(datas != null){
					RecommentDatas data = (RecommentDatas)datas;
					// The server's count and page index overwrite the local ones, so the next
					// load-more continues from the page actually returned.
					recommentDatas.get(index).count = data.count;
					recommentDatas.get(index).pageindex = data.pageindex;
					XListView xList = (XListView) vList.get(index);
					BooksAdapter adapter = adapterList.get(index);
					
					// A page above 1 appends and page 1 replaces; with pagecount 3, replies for
					// pages 1 and 2 leave load-more on, and page 3 turns it off.
					if(data.pageindex > 1){
						adapter.addData(data.items);
					}else{
						adapter.setData(data.items);
					}
					
					if(data.pageindex < data.pagecount){
						xList.setPullLoadEnable(true);
					}else{
						xList.setPullLoadEnable(false);
					}
					// Both spinners are stopped because the request may have come from either
					// gesture.
					xList.stopLoadMore();
					xList.stopRefresh();
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				recommentDatas.get(index).isDataLoading=false;
				XListView xList = (XListView) vList.get(index);
				xList.stopLoadMore();
				xList.stopRefresh();
				
				ToolUtil.Toast(mActivity, codemessge);
				// Undoes the increment of a failed load-more, for example 3 back to 2, so a retry
				// asks for the same page; page 1 is never lowered.
				if(recommentDatas.get(index).pageindex > 1){
					recommentDatas.get(index).pageindex--;
				}
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
		});
		// Requests 10 items per page for this category's class id.
		crequst.getRecomments(recommentDatas.get(index).recclassid, recommentDatas.get(index).pageindex, 10);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the two receivers registered in onCreate.
		mActivity.unregisterReceiver(commentReceiver);
		mActivity.unregisterReceiver(bookDeteleReceiver);
	}
	
	/** 评论数变化广播*/
	private class CommentChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the book id and the new comment total; a missing num counts as 0.
			String bookId = intent.getStringExtra("bookId");
			int commentNum = intent.getIntExtra("num", 0);
			// 分类列表还没加载(如请求失败)时没有页面可更新
			if(StringUtil.isEmpty(bookId) || adapterList == null) return;
			
			// Only the current page is searched and only its first matching book is changed;
			// setData with the same list redraws it.
			BooksAdapter adapter = adapterList.get(curPageIndex);
			List<Recomment> datas = adapter.getDatas();
			if(datas == null) return;
			for (int i = 0; i < datas.size(); i++) {
				if(bookId.equals(datas.get(i).novelid)){
					datas.get(i).comment_count = commentNum + "";
					adapter.setData(datas);
					return;
				}
			}
		}
	}
	
	/** 书籍收藏、删除缓存广播接受者*/
	private class BookFavDeteleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果是当前类通知的，则不处理
			if(intent.getStringExtra("from").equals(TAG)) return;
			// 处理MyGridViewAdapter的通知
			if(intent.getStringExtra("from").equals("MyGridViewAdapter")){
				String[] ids = intent.getStringArrayExtra("bids"); // 书籍ID列表
				int flag = intent.getIntExtra("flag", 0); // 收藏增减标志
				// Batch form: every book listed in bids, on every page, gets flag added to
				// fav_count, and each page then redraws once.
				if(ids == null || adapterList == null) return;
				for (int i = 0; i < adapterList.size(); i++) {
					List<Recomment> datas = adapterList.get(i).getDatas();
					if(datas == null) continue;
					for (int j = 0; j < datas.size(); j++) {
						if(isContain(datas.get(j).novelid, ids)){
							datas.get(j).fav_count = datas.get(j).fav_count + flag;
						}
					}
					adapterList.get(i).notifyDataSetChanged();
				}
			}else{ // 处理其他来源的通知
				if(adapterList == null) return;
				for (int i = 0; i < adapterList.size(); i++) {
					List<Recomment> datas = adapterList.get(i).getDatas();
					if(datas == null) continue;
					// Single-book form reads bid and flag; a page redraws only if it holds that
					// book.
					String bid = intent.getStringExtra("bid"); // 书籍ID
					int flag = intent.getIntExtra("flag", 0); // 收藏增减标志
					for (int j = 0; j < datas.size(); j++) {
						if(datas.get(j).novelid.equals(bid)){
							datas.get(j).fav_count = datas.get(j).fav_count + flag;
							adapterList.get(i).notifyDataSetChanged();
							// 同一本书可能也在后面的分类页里
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear scan of ids; a null id or a null array gives false.
	 */
	private boolean isContain(String id, String[] ids){
		if(ids == null || id == null) return false;
		for (String itemID : ids) {
			if(itemID.equals(id)){
				return true;
			}
		}
		return false;
	}

}
