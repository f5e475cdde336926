/*
 * Shows every chapter of one book in a single non-paging list and opens the online reader at the
 * tapped chapter. onCreate reads the BookInfo that lancherActivity put under the "bInfo" key,
 * builds the list and adapter, and then getChapters fills the adapter when the request answers.
 * The book must be present before anything else runs, because the title, the adapter flag and the
 * request all read it.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.ReadChapterListAdapter;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.huanreader.http.request.ChapterListRequest;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 章节列表，点章节进入阅读器
 */
public class ChapterListActivity extends BaseActivity {
	/**
	 * Passed in through the intent; every later step reads its id, title or fee type.
	 */
	private BookInfo bInfo;
	private XListView lvChapters;
	private ReadChapterListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_list, true);
		bInfo = (BookInfo) getIntent().getSerializableExtra("bInfo");
		setActivityTitle(bInfo.title);
		lvChapters = (XListView) findViewById(R.id.lvChapters);
		// The third argument is true for any fee type other than "free", and a null fee type also
		// gives true.
		mAdapter = new ReadChapterListAdapter(this, this, !"free".equals(bInfo.feetype));
		lvChapters.setAdapter(mAdapter);
		// Both pull gestures are off because getChapters asks for every chapter at once, so there
		// is nothing to page or refresh.
		lvChapters.setPullLoadEnable(false);
		lvChapters.setPullRefreshEnable(false);
		lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一行是刷新头
				TChapterListData data = mAdapter.getItem(position - 1);
				// A blank chapter_code falls back to 0 before the reader is launched.
				int chapterCode = 0;
				if (StringUtil.isNotBlank(data.chapter_code)) {
					chapterCode = Integer.parseInt(data.chapter_code);
				}
				NovelReadOnlineActivity.LauncherActivity(ChapterListActivity.this, bInfo.id, chapterCode, bInfo, "chapter");
			}
		});
		showLoading("正在加载中...");
		getChapters();
	}

	/** 一次取全部章节，正序 */
	private void getChapters() {
		RequestParams params = new RequestParams();
		params.put("NovelId", bInfo.id);
		// A page size of 10000 on page 1, sorted ascending, asks for the whole book in one
		// response.
		params.put("PageSize", 10000);
		params.put("PageIndex", 1);
		params.put("Sort", "asc");
		new ChapterListRequest().get(HttpComm.CHAPTER_LIST_URL, params, new ChapterListRequest.ChapterListListener() {
			@Override
			public void success(int statusCode, List<TChapterListData> list, int totalPage) {
				// Both outcomes dismiss the loading dialog opened in onCreate.
				dismissLoading();
				mAdapter.update(list);
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				dismissLoading();
				ToolUtil.Toast(ChapterListActivity.this, statusMsg);
			}
		});
	}

	public static void lancherActivity(Context ctx, BookInfo bInfo) {
		Intent intent = new Intent(ctx, ChapterListActivity.class);
		intent.putExtra("bInfo", bInfo);
		ctx.startActivity(intent);
	}
}
