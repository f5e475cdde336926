/*
 * Runs after a book is finished: it names that book, lists the author's other works, and opens a
 * book's detail page on tap. lancherActivity passes the finished book's id, the author id and the
 * book name. getBooks asks for one page of up to 100 of the author's novels and removes the
 * finished book before handing the rest to the adapter.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.WriterProductAdapter;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.NovelListRequest;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 全书读完：推荐作者的其他作品
 */
public class RecommendActivity extends BaseActivity {
	private String bid;
	private String authorId;
	private WriterProductAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend, true);
		setActivityTitle("读完了");
		bid = getIntent().getStringExtra("bid");
		authorId = getIntent().getStringExtra("authorId");
		String bookName = getIntent().getStringExtra("bookName");
		((TextView) findViewById(R.id.tvTip)).setText("《" + bookName + "》已经读完了");
		ListView lvBooks = (ListView) findViewById(R.id.lvBooks);
		mAdapter = new WriterProductAdapter(this);
		lvBooks.setAdapter(mAdapter);
		lvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The plain ListView has no header row, so position indexes the adapter directly.
				BookDetailActivity.LauncherActivity(RecommendActivity.this, mAdapter.getItem(position).id);
			}
		});
		getBooks();
	}

	/** 获取作者的作品，去掉读完的这本 */
	private void getBooks() {
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("pageindex", 1);
		// Only a single page of size 100 is requested.
		params.put("pagesize", 100);
		new NovelListRequest().getNovels(params, new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				List<BookInfo> books = new ArrayList<BookInfo>();
				// Null data leaves the list empty instead of failing.
				if (datas != null) {
					for (BookInfo book : (List<BookInfo>) datas) {
						// Books whose id equals bid are skipped; for example, with bid "12", ids
						// 12, 15 and 20 show as 15 and 20.
						if (!book.id.equals(bid)) {
							books.add(book);
						}
					}
				}
				mAdapter.update(books);
			}

			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}

	public static void lancherActivity(Context ctx, String bid, String authorId, String bookName) {
		Intent intent = new Intent(ctx, RecommendActivity.class);
		intent.putExtra("bid", bid);
		intent.putExtra("authorId", authorId);
		intent.putExtra("bookName", bookName);
		ctx.startActivity(intent);
	}
}
