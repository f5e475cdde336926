/*
 * Shows a side panel, nine tenths of the screen wide, that lists a book's chapters and lets the
 * reader pick one, flip the sort order or jump to either end of the list. The constructor builds
 * the views, marks the current chapter in the adapter and starts the first load. initData asks the
 * chapter-list service for one large page, then fills or extends the adapter and, on the first
 * load, scrolls to the current chapter. The scroll listener and onClick share the jump and sort
 * state through the tags on tvGo and tvSort. A tapped chapter goes to the ReadChapterInterface
 * that the caller sets.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.ReadChapterListAdapter;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.http.request.ChapterListRequest;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ReadChapterPopup extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener ,XListView.IXListViewListener {
	/**
	 * These are the values of the Sort request parameter and of the tags on tvSort and tvGo, where
	 * a tag names what the next tap will do.
	 */
	public static  String DESC = "desc";
	public static  String ASC = "asc";
	public static  String TOP = "top";
	public static  String BOTTOM = "bottom";
	private ReadChapterInterface chapterPopupInterface = null;
	private Context mCxt;
	private Activity mActivity;
	private View contentView;
	private ImageView ivBack;
	private TextView tvBookName;
	private XListView xList;
	private TextView tvSort;
	private TextView tvGo;
	private ReadChapterListAdapter mAdapter;
	/**
	 * This is the 1-based page sent as PageIndex: page 1 replaces the adapter contents, and higher
	 * pages are appended.
	 */
	private int pageIndex = 1;
	private String sort = ASC;
	private String jump = TOP;
	/**
	 * The first visible row from the previous onScroll call, or -1 before any call, is compared
	 * with the new one to tell the scroll direction.
	 */
	private int mListViewFirstItem = -1;
	private Drawable descDrawable;
	private Drawable ascDrawable;
	private Drawable topDrawable;
	private Drawable bottomDrawable;
	private String bid;
	private String feeType;
	private int mScreenY = 0;
	private int screenHeight = 0;

	public ReadChapterPopup(final Activity activity, Context context,
			String bookName, String bid , String currChapterCode,String feeType) {
		super();
		this.mActivity = activity;
		this.mCxt = context;
		this.bid = bid;
		this.feeType = feeType;

		// Screen metrics are refreshed in BaseData first, so the width below uses the current
		// screen; for example 1080 px gives 1080*9/10 = 972 px.
		ToolUtil.initDisplayMetrics(activity);
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_readmenu_popup, null);
		setContentView(contentView);
		setWidth(BaseData.ScreenWidth*9/10);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);

		descDrawable = mActivity.getResources().getDrawable(R.drawable.icon_asc);
		descDrawable.setBounds(0, 0, descDrawable.getIntrinsicWidth(), descDrawable.getIntrinsicHeight());
		ascDrawable = mActivity.getResources().getDrawable(R.drawable.icon_desc);
		ascDrawable.setBounds(0, 0, ascDrawable.getIntrinsicWidth(), ascDrawable.getIntrinsicHeight());
		topDrawable = mActivity.getResources().getDrawable(R.drawable.icon_top);
		topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
		bottomDrawable = mActivity.getResources().getDrawable(R.drawable.icon_bottom);
		bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(), bottomDrawable.getIntrinsicHeight());

		ivBack=(ImageView)contentView.findViewById(R.id.ivBack);
		tvBookName=(TextView)contentView.findViewById(R.id.tvBookName);
		xList=(XListView)contentView.findViewById(R.id.lvChapters);
		tvSort=(TextView)contentView.findViewById(R.id.tvSort);
		tvGo=(TextView)contentView.findViewById(R.id.tvGo);
		// Any feeType other than "free" is passed to the adapter as true.
		mAdapter = new ReadChapterListAdapter(mActivity, mCxt, !feeType.equals("free"));
		xList.setAdapter(mAdapter);

		tvBookName.setText(bookName);

		// Both pull gestures are off, because the whole list comes in one request of up to 10000
		// chapters.
		xList.setPullLoadEnable(false);
		xList.setPullRefreshEnable(false);
		xList.setOnItemClickListener(this);
		xList.setXListViewListener(this);

		ivBack.setOnClickListener(this);
		tvSort.setOnClickListener(this);
		tvGo.setOnClickListener(this);

		// The current chapter is marked before data arrives, and initData scrolls to it once page
		// 1 loads.
		mAdapter.checkCurrentChapter(currChapterCode);

		initData(currChapterCode , true);
		/**
		 * 监听xListView滚动,按照滚动状态来设置“跳至顶部/底部”
		 */
		xList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles, the button offers "to bottom" at the top of the list and
				// "to top" once the last row is in view.
				if (view.getFirstVisiblePosition() == 0) {
					jump(false);
				} else if (view.getFirstVisiblePosition() == view.getCount()
						- view.getChildCount()) {
					jump(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Callbacks are skipped until rows are laid out. The two ends of the list decide
				// first; otherwise moving down (first row 5 to 8) offers "to bottom" and moving up
				// offers "to top".
				if (xList.getAdapter() != null && xList.getChildCount() != 0) {
					if (firstVisibleItem == 0) {
						jump(false);
					} else if (firstVisibleItem == totalItemCount
							- visibleItemCount) {
						jump(true);
					} else if (firstVisibleItem != mListViewFirstItem) {
						if (firstVisibleItem > mListViewFirstItem) {
							jump(false);
						} else {
							jump(true);
						}
					}
					mListViewFirstItem = firstVisibleItem;
				}
			}
		});

	}

	/**
	 * Page pageIndex is requested in the current sort order. On a non-empty result, page 1
	 * replaces the data and, when isSelected, the list selects the first row whose chapter_code
	 * equals currChapterCode; later pages are appended. A null or empty list changes nothing, and
	 * a failure shows statusMsg as a toast.
	 */
	private void initData(final String currChapterCode, final boolean isSelected) {
		RequestParams params =new RequestParams();
		params.put("NovelId", bid);
		params.put("PageSize", 10000);
		params.put("PageIndex",pageIndex);
		params.put("Sort",sort);
		new ChapterListRequest().get("http://if.novelservice.example/Product/Chapter/List.aspx", params, new ChapterListRequest.ChapterListListener() {
			@Override
			public void success(int statusCode, List<TChapterListData> list, int totalPage) {
				if(list!=null && list.size()>0){
					if(pageIndex==1){
						mAdapter.update(list);
						if(isSelected){
							for (int i = 0; i < list.size(); i++) {
								TChapterListData data = list.get(i);
								if(data.chapter_code.equals(currChapterCode)){
									xList.setSelection(i);
									break;
								}
							}
						}
					}else{
						mAdapter.addData(list);
					}
					xList.stopLoadMore();
					xList.stopRefresh();
				}
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mCxt,statusMsg);
			}
		});
	}

	@Override
	public void onRefresh() {
		// The list reloads from page 1, and the "0" code with false means no chapter is scrolled
		// to.
		pageIndex = 1 ;
		initData("0",false);
	}

	@Override
	public void onLoadMore() {
		// The next page is appended without selecting a chapter.
		pageIndex++ ;
		initData("0",false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			dismiss();
			break;
		case R.id.tvGo:
			// The tag gives this tap's target, then flips so the next tap goes the other way,
			// until jump() resets it from scrolling.
			jump = tvGo.getTag().toString();
			if (jump.equals(TOP)) {
				xList.setSelection(0);
				tvGo.setTag(BOTTOM);
			} else {
				xList.setSelection(mAdapter.getCount() - 1);
				tvGo.setTag(TOP);
			}
			break;
		case R.id.tvSort:
			// The tag is the order requested now; it then flips, so successive taps alternate
			// between asc and desc.
			sort = tvSort.getTag().toString();
			if (sort.equals(ASC)) {
				tvSort.setTag(DESC);
				tvSort.setText("倒序");
				tvSort.setCompoundDrawables(descDrawable, null, null, null);
			} else {
				tvSort.setTag(ASC);
				tvSort.setText("顺序");
				tvSort.setCompoundDrawables(ascDrawable, null, null, null);
			}
			// A new order starts again from page 1 and replaces the whole list.
			pageIndex=1;
			initData("0",false);
			break;
		}
	}

	/**
	 * true shows "到顶部" with tag TOP, and false shows "到底部" with tag BOTTOM; onClick acts on that
	 * tag.
	 */
	private void jump(boolean isScrollToUp) {
		if (isScrollToUp) {
			tvGo.setText("到顶部");
			tvGo.setCompoundDrawables(topDrawable, null, null, null);
			tvGo.setTag(TOP);
		} else {
			tvGo.setText("到底部");
			tvGo.setCompoundDrawables(bottomDrawable, null, null, null);
			tvGo.setTag(BOTTOM);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position runs one ahead of the adapter index, so position 1 maps to item 0.
		// chapterPopupInterface must be set before any tap, because it is called without a check.
		if(position<=mAdapter.getCount()){
			TChapterListData data = mAdapter.getItem(position - 1);
			chapterPopupInterface.onItemClick(data);
		}
	}

	public interface ReadChapterInterface {
		void onItemClick(TChapterListData chapter);
	}

	public ReadChapterInterface getChapterPopupInterface() {
		return chapterPopupInterface;
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public ReadChapterListAdapter getmAdapter() {
		return mAdapter;
	}

	public XListView getxList() {
		return xList;
	}

	public void setChapterPopupInterface(
			ReadChapterInterface chapterPopupInterface) {
		this.chapterPopupInterface = chapterPopupInterface;
	}

}
