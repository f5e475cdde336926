/*
 * "My subscriptions" screen with two swipeable tabs, chapter subscriptions and whole-book
 * subscriptions, each a pull-to-refresh list with its own adapter and page counter. changeStates
 * keeps the tab labels, the ViewPager and a sliding indicator in step, and is reached from a tab
 * click or from a page selection. Refresh resets a tab's counter to 1 and load-more advances it.
 * Both go through getSubscribers, which asks for ten records of the given type and either replaces
 * or appends them.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.FriendsPagerAdapter;
import com.telsario.huanreader.adapter.SubscriberAdapter;
import com.telsario.huanreader.bean.Subscriber;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.SubscriberListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅界面,我的书籍
 */
public class SubscriberActivity extends BaseActivity implements
		View.OnClickListener {
	private SubscriberAdapter chapterAdapter;// 章节
	private SubscriberAdapter novelAdapter;// 全书
	private List<Subscriber> chapterSubscribers;// 章节数据集
	private List<Subscriber> novelSubscribers;// 全书数据集
	private TextView tv_cost;
	private TextView tv_add;
	private ImageView ivMoving;
	private ViewPager costView;
	/**
	 * Holds the two inflated pages: index 0 is the chapter list and index 1 the whole-book list,
	 * matching the ViewPager items and the changeStates flags.
	 */
	private List<View> listView = null;
	private XListView chapterlist = null;// 章节
	private XListView novellist = null;// 全书

	/**
	 * Current x offset of the indicator, either 0 or ivMovingW once changeStates has set it; the
	 * next animation starts from here.
	 */
	private float lastX = 0;
	private int mFlag;// 切换标志
	private int ivMovingW;

	private int chapterPage = 1;// 章节页码
	private int novelPage = 1;// 全书页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_costrecord, true);
		initView();
		initListeners();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tvTitle.setText("我的订阅");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		listView.add(layoutInflater.inflate(R.layout.fans_list, null));
		listView.add(layoutInflater.inflate(R.layout.attentions_list, null));
		costView = (ViewPager) findViewById(R.id.costView);
		costView.setAdapter(new FriendsPagerAdapter(listView));
		costView.setCurrentItem(0);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_cost.setText("章节");
		tv_add = (TextView) findViewById(R.id.tv_addmoney);
		tv_add.setText("全书");
		// This runs before ivMoving is looked up below; with lastX still 0 the flag-0 branch skips
		// the animation, so the indicator is not touched yet.
		changeStates(0);
		chapterlist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		chapterAdapter = new SubscriberAdapter(this);
		chapterlist.setAdapter(chapterAdapter);
		novellist = (XListView) listView.get(1).findViewById(
				R.id.attentionslist);
		novelAdapter = new SubscriberAdapter(this);
		novellist.setAdapter(novelAdapter);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// The indicator is half the display width so it covers one of the two tabs; for example, a
		// 1080-pixel wide screen gives 540.
		ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 2;
		ivMoving.getLayoutParams().width = ivMovingW;
	}

	/**
	 * 初始化事件监听器
	 */
	private void initListeners() {
		costView.setOnPageChangeListener(new PageChangeListener());
		tv_cost.setOnClickListener(this);
		tv_add.setOnClickListener(this);

		chapterlist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resets to the first page so getSubscribers replaces the list instead of
				// appending.
				chapterPage = 1;
				initChapterListData();
			}

			@Override
			public void onLoadMore() {
				// The counter is advanced before the request, so the callback sees the number of
				// the page being loaded.
				chapterPage += 1;
				initChapterListData();
			}

		});
		novellist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				novelPage = 1;
				initNovelListData();
			}

			@Override
			public void onLoadMore() {
				novelPage += 1;
				initNovelListData();
			}

		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		initChapterListData();
		initNovelListData();
	}

	/**
	 * 获取章节订阅数据
	 */
	private void initChapterListData() {
		getSubscribers("chapter", chapterPage, chapterlist, chapterAdapter);
	}

	/**
	 * 获取全书订阅数据
	 */
	private void initNovelListData() {
		getSubscribers("novel", novelPage, novellist, novelAdapter);
	}

	/**
	 * 订阅记录,每页10条:第一页替换,之后追加
	 */
	private void getSubscribers(String type, final int page, final XListView list, final SubscriberAdapter adapter) {
		new SubscriberListRequest().getSubscribers(type, page, 10, new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				@SuppressWarnings("unchecked")
				List<Subscriber> subscribers = (List<Subscriber>) datas;
				// Page 1 replaces the adapter's data; any later page is appended after what is
				// already shown.
				if (page > 1) {
					adapter.addData(subscribers);
				} else {
					adapter.update(subscribers);
				}
				// Load-more stays on only while pages remain: page 2 of 3 keeps it on, and page 3
				// of 3 turns it off.
				list.setPullLoadEnable(page < totalPage);
				// Both stop calls are made whichever gesture started the load, so one callback
				// serves refresh and load-more alike.
				list.stopRefresh();
				list.stopLoadMore();
			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(SubscriberActivity.this, codemessge);
				list.stopRefresh();
				list.stopLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cost:
			changeStates(0);
			break;
		case R.id.tv_addmoney:
			changeStates(1);
			break;
		}
	}

	/**
	 * 切换标签状态
	 */
	private void changeStates(int flag) {
		mFlag = flag;
		if (flag == 0) {
			costView.setCurrentItem(0);
			tv_cost.setSelected(true);
			tv_add.setSelected(false);
			// The lastX check skips a second animation when the same tab is chosen again, for
			// instance when a tab click moves the pager and the resulting page selection calls
			// back here with the same flag.
			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}
		} else {
			costView.setCurrentItem(1);
			tv_cost.setSelected(false);
			tv_add.setSelected(true);
			// Moving to the right tab slides the indicator from its current x to ivMovingW, e.g.
			// from 0 to 540, then records the new position.
			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
		}
	}

	/**
	 * ViewPager滑动监听事件
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageScrolled(int i, float v, int v1) {
		}


		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				changeStates(0);
			} else {
				changeStates(1);
			}
		}
	}

	/**
	 * 每个item移动
	 */
	private void itemMovingTo(float frx, float tox) {
		// Animates along x only; fill-after keeps the indicator drawn at tox once the 500 ms run
		// ends, since the view's layout position itself does not change.
		TranslateAnimation animation = new TranslateAnimation(frx, tox, 0, 0);
		animation.setDuration(500);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		ivMoving.startAnimation(animation);
	}

	public static void LauncherActivity(Context ctx) {
		Intent intent = new Intent(ctx, SubscriberActivity.class);
		ctx.startActivity(intent);
	}
}
