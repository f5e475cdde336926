/*
 * Shows a user's profile and works, and lets a logged-in viewer follow or unfollow that user.
 * onCreate starts two independent requests: getAuthorInfo fills the profile and stores authorInfo,
 * and getProducts fills the works list. authorInfo is the shared state: it gates every click, sets
 * the follow button text, and is flipped locally after a successful follow change, which is then
 * broadcast with the user id. The shelf button opens the user's shelf with the loaded profile.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.WriterProductAdapter;
import com.telsario.huanreader.bean.AuthorInfo;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.huanreader.http.request.AttentionOrCancelRequest;
import com.telsario.huanreader.http.request.AuthorInfoRequest;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.NovelListRequest;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 作者/用户主页：资料、关注、作品、TA的书架
 */
public class WriterDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the intent; it keys the profile, works and follow requests.
	 */
	private String userId;
	/**
	 * Null until the profile request succeeds with code "1"; until then onClick ignores taps.
	 */
	private AuthorInfo authorInfo;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvIntroduce;
	private TextView tvAttention;
	private ListView lvProducts;
	private WriterProductAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writer_detail, true);
		userId = getIntent().getStringExtra("userId");
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
		tvAttention = (TextView) findViewById(R.id.tvAttention);
		lvProducts = (ListView) findViewById(R.id.lvProducts);
		tvAttention.setOnClickListener(this);
		findViewById(R.id.tvShelf).setOnClickListener(this);
		mAdapter = new WriterProductAdapter(this);
		lvProducts.setAdapter(mAdapter);
		lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookDetailActivity.LauncherActivity(WriterDetailActivity.this, mAdapter.getItem(position).id);
			}
		});
		getAuthorInfo();
		getProducts();
	}

	/** 获取用户信息 */
	private void getAuthorInfo() {
		// Only the profile request shows the loading dialog; the works list loads without one.
		showLoading("正在加载...");
		new AuthorInfoRequest().getAuthorInfo(userId, new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				dismissLoading();
				// A success callback counts only when the code is "1" and data is present;
				// otherwise the server message is shown and authorInfo stays null.
				if ("1".equals(code) && datas != null) {
					authorInfo = (AuthorInfo) datas;
					setActivityTitle(authorInfo.nickname);
					tvName.setText(authorInfo.nickname);
					tvIntroduce.setText(authorInfo.introduce);
					ImageTools.setHeadImage(ivHead, authorInfo.icon);
					showAttention();
				} else {
					ToolUtil.Toast(WriterDetailActivity.this, codemessge);
				}
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
				dismissLoading();
				ToolUtil.Toast(WriterDetailActivity.this, codemessge);
			}
		});
	}

	/** 获取作者的作品 */
	private void getProducts() {
		RequestParams params = new RequestParams();
		params.put("AuthorId", userId);
		params.put("pageindex", 1);
		// One page of up to 100 works is requested.
		params.put("pagesize", 100);
		new NovelListRequest().getNovels(params, new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				// The result is cast and handed to the adapter as it is; a failure leaves the list
				// unchanged.
				mAdapter.update((List<BookInfo>) datas);
			}

			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}

	/** 关注按钮文字 */
	private void showAttention() {
		// Any value other than "yes", including null, shows the follow label.
		tvAttention.setText("yes".equals(authorInfo.isfollow) ? "取消关注" : "关注");
	}

	@Override
	public void onClick(View v) {
		// 资料加载完之前不响应
		if (authorInfo == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tvAttention:
			if (!ChatReaderApplication.isLogin) {
				ToolUtil.Toast(this, "请先登录");
				LoginActivity.LauncherActivity(this, 1);
				break;
			}
			attention();
			break;
		case R.id.tvShelf:
			WriterBookShellActivity.LauncherActivity(this, authorInfo);
			break;
		}
	}

	/** 关注/取消关注 */
	private void attention() {
		// Captured before the request so the handler flips from the state that was sent; for
		// example, "yes" calls CANCELFOLLOWER_URL and then becomes "no".
		final boolean isFollow = "yes".equals(authorInfo.isfollow);
		RequestParams params = new RequestParams();
		params.put("UN", ChatReaderApplication.userInfo.username);
		params.put("UserId", userId);
		new AttentionOrCancelRequest().post(isFollow ? HttpComm.CANCELFOLLOWER_URL : HttpComm.ADDFOLLOWER_URL, params,
				new AttentionOrCancelRequest.AttentionOrCancelListener() {
					@Override
					public void success(int code, String msg) {
						// The state is flipped locally instead of reloading the profile.
						authorInfo.isfollow = isFollow ? "no" : "yes";
						showAttention();
						ToolUtil.Toast(WriterDetailActivity.this, msg);
						// Broadcasts the user id together with the new follow value.
						BroadcastComm.sendAttentionBroadCast(WriterDetailActivity.this, userId, authorInfo.isfollow);
					}

					@Override
					public void fail(int code, String msg) {
						// On failure the follow state and the label are left unchanged.
						ToolUtil.Toast(WriterDetailActivity.this, msg);
					}
				});
	}

	public static void LauncherActivity(Context ctx, String userId) {
		Intent intent = new Intent(ctx, WriterDetailActivity.class);
		intent.putExtra("userId", userId);
		ctx.startActivity(intent);
	}
}
