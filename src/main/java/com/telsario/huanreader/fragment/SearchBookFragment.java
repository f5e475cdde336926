/*
 * Runs a keyword search for books and lists the first page of results; tapping a result opens its
 * detail screen. The search button trims and checks the keyword, hides the keyboard and calls
 * search. The callback refills the shared results list and hands it to the adapter, or shows a
 * toast when nothing came back or the request failed.
 */
package com.telsario.huanreader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.adapter.WriterProductAdapter;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.NovelListRequest;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：输入关键字搜索书籍，点击结果进入书籍详情
 */
public class SearchBookFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = SearchBookFragment.class.getSimpleName();

	private View rootView;
	private EditText etKeyword;
	private ListView lvSearch;
	/** 搜索结果适配器 */
	private WriterProductAdapter searchAdapter;
	/** 本次搜索结果，update后适配器用的就是这个列表 */
	private List<BookInfo> results = new ArrayList<BookInfo>();

	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, null);
		etKeyword = (EditText) rootView.findViewById(R.id.etKeyword);
		lvSearch = (ListView) rootView.findViewById(R.id.lvSearch);
		rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
		// The adapter starts empty and stays so until a search succeeds.
		searchAdapter = new WriterProductAdapter(mActivity);
		lvSearch.setAdapter(searchAdapter);
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen gets the id field of the book in the adapter at the tapped
				// position.
				BookInfo info = searchAdapter.getItem(position);
				BookDetailActivity.LauncherActivity(mActivity, info.id);
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Trimming first means input made only of spaces counts as blank and just shows a
			// prompt toast.
			String keyword = etKeyword.getText().toString().trim();
			if (StringUtil.isBlank(keyword)) {
				ToolUtil.Toast(mActivity, "请输入关键字");
			} else {
				// The keyboard is hidden before the request so it does not cover the results list.
				ToolUtil.hideInput(mActivity, etKeyword);
				search(keyword);
			}
			break;
		}
	}

	/** 按关键字搜索书籍(第一页) */
	private void search(String keyword) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		// Only page 1 with 20 items is requested; nothing pages further.
		params.put("pageindex", 1);
		params.put("pagesize", 20);
		new NovelListRequest().getNovels(params, new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
				// 清掉上次的结果
				results.clear();
				// The list arrives in the overload that also carries totalPage; the plain
				// onSuccess is left empty.
				List<BookInfo> books = (List<BookInfo>) datas;
				if (books != null && books.size() > 0) {
					results.addAll(books);
					searchAdapter.update(results);
				} else {
					// update不收空列表，适配器的列表已清空，刷新即可
					searchAdapter.notifyDataSetChanged();
					ToolUtil.Toast(mActivity, "没有找到相关书籍");
				}
			}

			@Override
			public void onFailure(String code, String codemessge) {
				// The message from the server or the transport is shown as it is.
				ToolUtil.Toast(mActivity, codemessge);
			}
		});
	}

}
