/*
 * Shows one book's detail page for the "bid" intent extra. It loads details, the two newest
 * chapters, the last read position, recent comments and the reward ranking, and lets the user
 * read, shelve, subscribe, comment, reward or share. onCreate wires views, adapters and listeners
 * with most controls disabled. Each onResume then calls getBookDetail("2"), whose success runs
 * initData to fill the views, enable the controls and start the chapter, tag, share and
 * read-record loads. Shelf state (isAdd), the favorite count (tvFav's tag) and bInfo are kept in
 * fields and updated after server calls succeed. A pay-result receiver lives from onCreate to
 * onDestroy.
 */
package com.telsario.huanreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.CommentListAdapter;
import com.telsario.huanreader.adapter.RewardAdapter;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.BookReadRecord;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.dialog.OrderNovelDialog;
import com.telsario.huanreader.dialog.RechargeDialog;
import com.telsario.huanreader.dialog.RewardDialog;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.http.request.BookmarkAddRequest;
import com.telsario.huanreader.http.request.BookmarkDeleteRequest;
import com.telsario.huanreader.http.request.ChapterListRequest;
import com.telsario.huanreader.http.request.CommentListRequest;
import com.telsario.huanreader.http.request.CommentRequest;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.GetUserInfoRequest;
import com.telsario.huanreader.http.request.OrderNovelRequest;
import com.telsario.huanreader.http.request.ProductDetailRequest;
import com.telsario.huanreader.http.request.ReadRecordListRequest;
import com.telsario.huanreader.http.request.RewardListRequest;
import com.telsario.huanreader.third.ThirdShare;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.huanreader.utils.LoadingErrorUtils;
import com.telsario.huanreader.utils.RewardTools;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.MyListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍详情
 */
@SuppressLint("NewApi")
public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Label passed with the bookshelf-change broadcast when a book is added; the delete path sends
	 * "BookDe" instead.
	 */
	private static String Tag = BookDetailActivity.class.getSimpleName();
	private Activity mActivity;
	private Context mContext;
	private ImageView ivBack, ivShare, ivCover, ivTopBg, ivMoving;
	private LinearLayout llCategory, llShare, llCoverView, llDetail,
			llMore;
	private RadioGroup rgTab;
	private TextView tvReward, tvDiscount, tvFee, tvOrderAll, tvSaw,
			tvTime, tvFav, tvFeetype, tvMoreBook,
			tvBookName, tvAuthor, len, tvShareQQ, tvShareImg, tvShareWebo,
			tvShareMore, tvCopyright, tvDesc, tvShowDesc, tvSendComment;
	private RadioButton rbDetail, rbComment;
	private Button btnChapter, btnRead, btnAddBook;
	/**
	 * ivMovingW is the tab indicator's width and its offset on the comment tab; lastX is where the
	 * indicator currently sits: 0 on the detail tab, ivMovingW on the comment tab.
	 */
	private int ivMovingW, lastX = 0;
	private BookInfo bInfo;
	private ComposerLayout clayout;
	private List<String> tags = new ArrayList<String>();
	private Drawable addLeft;
	private Drawable unAddLeft;
	private RelativeLayout rlComment, rlCopyright, rlE;
	private MyListView lvComment, lvNos;
	private List<Comment> commentList = new ArrayList<Comment>();
	private CommentListAdapter commentListAdapter;
	private EditText editComment;
	private RechargeDialog dialog;
	private RelativeLayout llComment;
	private View viewE;
	private TextView tvE;
	/**
	 * isShow tracks whether the description is expanded; isShare tracks whether the share panel
	 * and its overlay are visible.
	 */
	private boolean isShow = false;
	private boolean isShare = false;
	private int[] imgresList;
	private Platform.ShareParams sparam;
	private UserInfo userInfo;
	private ThirdShare thirdShare;
	private RewardAdapter mRewardAdapter;
	/**
	 * The share screenshot is written to the SD card root + path + fileName, e.g.
	 * "<sdcard>/chatreader/share/share.png".
	 */
	private String fileName = "share.png";
	private String path = "/chatreader/share/";
	/**
	 * True while the book is on the user's shelf; set from bookmark_status in initData and flipped
	 * only in the add/delete success callbacks.
	 */
	private Boolean isAdd = false;
	/**
	 * Full line count of the description, measured when it is first set and used by the expand
	 * toggle.
	 */
	private int decLine = 0;
	private Long rewardTime = 40000L;
	private Long rewardTime1 = 0L;
	private PayResultReceiver payResultReceiver;
	private String bid;
	private List<RewardPropsData> prosList; //道具列表
	private RewardTools rewardTools;
	private OrderNovelDialog orderNovelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_book_detail, null);
		this.setContentView(rootView,false);
		this.mActivity = this;
		this.mContext = this;
		ToolUtil.initDisplayMetrics(mActivity);
		ShareSDK.initSDK(this);

		thirdShare = new ThirdShare();
		userInfo = ChatReaderApplication.userInfo;
		// Computed before initView, which sizes the indicator with it, so the two tabs each map to
		// half the width.
		ivMovingW = BaseData.ScreenWidth / 2;
		addLeft = getResources().getDrawable(R.drawable.icon_collected);
		unAddLeft = getResources().getDrawable(R.drawable.icon_collect);
		payResultReceiver = new PayResultReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this screen.
		BroadcastComm.rigisterPayResultReceiver(mContext, payResultReceiver);
		this.initView();
		this.initDetail();
		this.initComment();
		this.initOnClick();

		rewardTools = new RewardTools();

		// The adapter starts with the empty commentList; real comments replace it when
		// initCommendData succeeds.
		commentListAdapter = new CommentListAdapter(mContext);
		lvComment.setAdapter(commentListAdapter);
		commentListAdapter.update(commentList);
		lvComment.setOnItemClickListener(this);
		// Built with no data; rows appear only when initRewardData gets a non-empty ranking.
		mRewardAdapter = new RewardAdapter(mActivity, null);
		mRewardAdapter.setIsShowNo(false);
		lvNos.setAdapter(mRewardAdapter);
		lvNos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a ranking row opens that user's page, but only when the row carries a
				// non-blank user id.
				RewardData rd = mRewardAdapter.getItem(position);
				if (rd != null && StringUtil.isNotBlank(rd.getUserid())) {
					WriterDetailActivity.LauncherActivity(BookDetailActivity.this, rd.getUserid());
				}
			}
		});
		lvNos.setFocusable(false); //不抢占焦点
		lvComment.setFocusable(false);

		setmListener(new MNetworkChangeListener()); //支持网络变化


		// Must be read before rewardTools.initView below and before any request, since every call
		// here sends bid.
		bid = getIntent().getStringExtra("bid");

		rewardTools.initView(mActivity, bid, new RewardTools.RewardNovelListener() {

			@Override
			public void rewardSuccess(int money) {
				// After a successful reward, comments and ranking are reloaded and details
				// refetched with type "1". That type replaces bInfo and refreshes only the reward
				// banner, not the whole page.
				initCommendData();
				initRewardData();
				getBookDetail("1");
			}
		}, rootView);
		// Wires the error layout and retry button; both of its callbacks run load().
		this.loadingError();

	}

	private void load() {

		// The dialog shown here is closed only from getBookDetail's callbacks.
		this.showLoading("花生正在奋力的加载");
		this.initRewardData();
		this.initCommendData();
		rewardTools.show();
	}
	@Override
	protected void onResume() {
		userInfo = ChatReaderApplication.userInfo; // 可能刚登录
		// Details are refetched on every resume, so returning from login, the reader or a purchase
		// redraws counts and shelf state.
		this.getBookDetail("2");
		super.onResume();
	}

	private void initView() {
		rlComment = (RelativeLayout) findViewById(R.id.rlcomment);
		rlCopyright = (RelativeLayout) findViewById(R.id.rlCopyright);
		editComment = (EditText) findViewById(R.id.editComment);
		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvReward = (TextView) findViewById(R.id.tvReward);
		tvSaw = (TextView) findViewById(R.id.tvSaw);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		len = (TextView) findViewById(R.id.len);
		tvFeetype = (TextView) findViewById(R.id.tvFeetype);
		tvFee = (TextView) findViewById(R.id.tvFee);
		tvShareImg = (TextView) findViewById(R.id.tvShareImg);
		tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
		tvShareWebo = (TextView) findViewById(R.id.tvShareWeibo);
		tvShareMore = (TextView) findViewById(R.id.tvShareMore);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvOrderAll = (TextView) findViewById(R.id.tvOrderAll);
		rbDetail = (RadioButton) findViewById(R.id.rbDetail);
		rbComment = (RadioButton) findViewById(R.id.rbComment);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		ivMoving.getLayoutParams().width = ivMovingW;
		tvCopyright = (TextView) findViewById(R.id.tvCopyright);
		tvMoreBook = (TextView) findViewById(R.id.tvMoreBook);
		ivTopBg = (ImageView) findViewById(R.id.ivTopBg);
		ivBack = (ImageView) findViewById(R.id.ivFinish);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivCover = (ImageView) findViewById(R.id.ivCover);
		llCategory = (LinearLayout) findViewById(R.id.llCategory);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llCoverView = (LinearLayout) findViewById(R.id.llCoverView);
		clayout = (ComposerLayout) findViewById(R.id.clRewaed);
		rgTab = (RadioGroup) findViewById(R.id.rgTab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbDetail:
					llDetail.setVisibility(View.VISIBLE);
					rlComment.setVisibility(View.GONE);
					llComment.setVisibility(View.GONE);
					// The indicator animates only when it is not already at the target. lastX then
					// records the new spot. E.g. with a 1080px screen, ivMovingW is 540, and
					// switching to comments slides from 0 to 540.
					if (lastX != 0)
						itemMovingTo(lastX, 0);
					lastX = 0;
					break;
				case R.id.rbComment:
					rlComment.setVisibility(View.VISIBLE);
					llComment.setVisibility(View.VISIBLE);
					llDetail.setVisibility(View.GONE);
					if (lastX != ivMovingW)
						itemMovingTo(lastX, ivMovingW);
					lastX = ivMovingW;
					break;
				default:
					break;
				}
			}
		});
		// Starts on the detail tab with the indicator at offset 0.
		rgTab.check(R.id.rbDetail);
	}

	private void initDetail() {
		llDetail = (LinearLayout) findViewById(R.id.llDetail);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvShowDesc = (TextView) findViewById(R.id.tvShowDesc);
		viewE = findViewById(R.id.viewE);
		tvE = (TextView) findViewById(R.id.tvE);
		btnRead = (Button) findViewById(R.id.btnRead);
		btnChapter = (Button) findViewById(R.id.btnChapter);
		btnAddBook = (Button) findViewById(R.id.btnAddBook);
		rlE = (RelativeLayout) findViewById(R.id.rlE);
		lvNos = (MyListView) findViewById(R.id.lvNos);
	}

	private void initComment() {
		llComment = (RelativeLayout) findViewById(R.id.llComment);
		lvComment = (MyListView) findViewById(R.id.lvComment);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		// The "more comments" row stays hidden until initCommendData returns at least one comment.
		llMore.setVisibility(View.GONE);
	}

	private void initOnClick() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		llMore.setOnClickListener(this);
		tvShowDesc.setOnClickListener(this);
		tvFav.setOnClickListener(this);
		tvShareImg.setOnClickListener(this);
		tvShareMore.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareWebo.setOnClickListener(this);
		llCoverView.setOnClickListener(this);
		rlE.setOnClickListener(this);
		ivCover.setOnClickListener(this);
		tvDesc.setOnClickListener(this);
		rbDetail.setOnClickListener(this);
		rbComment.setOnClickListener(this);
		btnChapter.setOnClickListener(this);
		btnRead.setOnClickListener(this);
		btnAddBook.setOnClickListener(this);
		tvMoreBook.setOnClickListener(this);
		tvDiscount.setOnClickListener(this);
		tvOrderAll.setOnClickListener(this);
		tvSendComment.setOnClickListener(this);
		tvReward.setOnClickListener(this);

		// Controls stay disabled until initData has a BookInfo, because most click paths
		// dereference bInfo.
		setEnable(false);
	}
  /**
   * 菜单底部滚动条动画
   * @param fromX
   * @param toX
   */
	private void itemMovingTo(float fromX, float toX) {
		// A view animation does not move the view's layout position. fillAfter keeps the indicator
		// drawn at toX after the 200 ms slide instead of snapping back.
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		anim.setDuration(200);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
    ivMoving.startAnimation(anim);
	}
  
  
  /**
   * 获取书籍详情
   *
   */
	private void getBookDetail (final String type) {

		RequestParams params = new RequestParams();
		// Sends an empty username when no user is held, so details still load for guests.
		params.put("UN", userInfo != null ? userInfo.username : "");
		params.put("novelid", bid);
		new ProductDetailRequest().get("http://api.example/Product/Detail.aspx",params,new ProductDetailRequest.ProductDetailListener() {
			@Override
			public void success(int statusCode, BookInfo data) {
				// Type "1" only swaps bInfo and updates the reward banner. Any other type
				// (onResume and retry pass "2") redraws everything through initData and closes the
				// loading dialog.
				if ("1".equals(type)) {
					bInfo = data;
					String msg = getResources().getString(R.string.earn_msg);
					// The banner appears only for a non-blank reward fee other than "0". The fee
					// is formatted into earn_msg and rendered as HTML.
					if (StringUtil.isNotBlank(bInfo.getRewardfee()) && !"0".equals(bInfo.getRewardfee())) {
						rlE.setVisibility(View.VISIBLE);
						viewE.setVisibility(View.VISIBLE);
						msg = String.format(msg, bInfo.getRewardfee());
						tvE.setText(Html.fromHtml(msg));
					}
				} else {
					bInfo = data;
					initData();
					dismissLoading();
				}
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				// Failure closes the loading dialog for both types; nothing else on the page
				// changes.
				dismissLoading();

			}
		}) ;
	}
  /**
   * 设置书籍信息
   *
   */
	private void initData() {
		// With no book info nothing is drawn and the controls stay disabled.
		if (null != bInfo) {
			commentListAdapter.setAuthorId(bInfo.authorid);
      //设置按钮可以用了
			this.setEnable(true);

			String msg = getResources().getString(R.string.earn_msg);
			if (StringUtil.isNotBlank(bInfo.getRewardfee()) && !"0".equals(bInfo.getRewardfee())) {
				rlE.setVisibility(View.VISIBLE);
				viewE.setVisibility(View.VISIBLE);
				msg = String.format(msg, bInfo.getRewardfee());
				tvE.setText(Html.fromHtml(msg));
			}
			msg = getResources().getString(R.string.see_total);
			msg = String.format(msg, bInfo.getHits());
			tvSaw.setText(msg);

			msg = getResources().getString(R.string.update_time);
			msg = String.format(msg, bInfo.getLastUpdateTime());
			tvTime.setText(msg);

			msg = getResources().getString(R.string.fav);
			msg = String.format(msg, bInfo.getFavCount());
			tvFav.setText(msg);
			// The tag holds the favorite count so the shelf callbacks can step it by one without
			// refetching.
			tvFav.setTag(bInfo.getFavCount());

			msg = getResources().getString(R.string.comment_total);
			msg = String.format(msg, bInfo.getCommentCount());
			rbComment.setText(msg);

			// The top background is drawn from the large cover at screen width by 160dp.
			ImageTools.setImageBg(mContext, ivTopBg,
					bInfo.getLargeCover(), BaseData.ScreenWidth,
					ToolUtil.dpToPx(mActivity, 160), 0);
			ImageLoader.getInstance().displayImage(
					bInfo.getLargeCover(),
					ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default,
							R.drawable.book_default,
							R.drawable.book_default));
			tvBookName.setText(bInfo.getTitle());

			// Falls back to "0字" when the short word size is blank, e.g. "120万" becomes "120万字".
			String len = "0字";
			if (StringUtil.isNotBlank(bInfo.getShortWordSize())) {
				len = bInfo.getShortWordSize() + "字";
			}
			tvAuthor.setText(bInfo.getAuthor() + "/" + len + "/" + bInfo.updatestatus);
			// The description drops "<br/>" markers before display.
			String desc = bInfo.getLongdesc().replace("<br/>", "");
			// The text is set only when tvDesc is still empty. Later initData calls (one per
			// resume) then leave the description and its expand state alone.
			if (StringUtil.isBlank(tvDesc.getText().toString())) {
				tvDesc.setText(desc);
				decLine = tvDesc.getLineCount();
				// Four or more lines collapse to three and show the expand toggle; three or fewer
				// show in full with no toggle.
				if (decLine >= 4) {
					tvShowDesc.setVisibility(View.VISIBLE);
					tvDesc.setLines(3);
				}
			}

			String copyright = getResources().getString(R.string.copyright);
			copyright = String.format(copyright, bInfo.cp_name);
			tvCopyright.setText(copyright);

			String feetype = bInfo.feetype;
			// The pricing label depends on feetype. "novelchapter" shows per-chapter and
			// whole-book prices and offers whole-book ordering. "novel" shows only the per-book
			// price with ordering. "chapter" shows the per-chapter price. Any other value shows
			// the per-chapter price struck through, with the fee reading "免费".
			switch (feetype) {
			case "novelchapter": //全本带章节
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				tvFee.setText("全本价：" + bInfo.fee + bInfo.unit);
				tvOrderAll.setVisibility(View.VISIBLE);
				break;
			case "novel": //全本不带章节
				tvFeetype.setText(bInfo.fee + bInfo.unit + "/本");
				tvOrderAll.setVisibility(View.VISIBLE);
				break;
			case "chapter": //按章节
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				break;

			default:
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				tvFee.setText("免费");
				tvFeetype.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				break;

			}
			// The shelf state comes from the server's bookmark_status. Only "yes" counts as
			// shelved and sets the filled icon and button text.
			if (StringUtil.isNotBlank(bInfo.bookmark_status) && "yes".equals(bInfo.bookmark_status)) {
				isAdd = true;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(addLeft, null,
						null, null);
				btnAddBook.setText("已加入书架");
			} else {
				isAdd = false;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(unAddLeft, null,
						null, null);
				btnAddBook.setText("加入书架");
			}

			// These follow-up loads need bInfo or bid, so they run only after details have
			// arrived.
			this.initTagData();
			this.initShare();
			this.getChaterInfo();
			this.getReadRecord();
		}
	}


	/**
	 * Toggles every control with a click listener except back, the share overlay and the reward
	 * banner. Those three stay usable before details load; the banner's handler checks bInfo
	 * itself.
	 */
	private void setEnable(boolean isEnabled) {
		ivShare.setEnabled(isEnabled);
		llMore.setEnabled(isEnabled);
		tvShowDesc.setEnabled(isEnabled);
		tvShareImg.setEnabled(isEnabled);
		tvShareMore.setEnabled(isEnabled);
		tvShareWebo.setEnabled(isEnabled);
		tvShareQQ.setEnabled(isEnabled);
		ivCover.setEnabled(isEnabled);
		tvDesc.setEnabled(isEnabled);
		rbDetail.setEnabled(isEnabled);
		rbComment.setEnabled(isEnabled);
		btnRead.setEnabled(isEnabled);
		btnChapter.setEnabled(isEnabled);
		btnAddBook.setEnabled(isEnabled);
		tvFav.setEnabled(isEnabled);
		tvSendComment.setEnabled(isEnabled);
		tvReward.setEnabled(isEnabled);
		tvDiscount.setEnabled(isEnabled);
		tvOrderAll.setEnabled(isEnabled);
		tvMoreBook.setEnabled(isEnabled);
	}

  /**
   * 加载tag
   *
   */
	private void initTagData() {
		// Clearing first stops repeated calls from stacking duplicate tag chips.
		tags.clear();
		llCategory.removeAllViews();
		String tag = bInfo.getTags();
		if (StringUtil.isNotBlank(tag)) {
      // Tags are split on ";", cut to three characters and capped at three. E.g. "都市言情;玄幻;穿越;历史"
      // gives "都市言", "玄幻", "穿越".
      String[] tagsArray = tag.split(";");

			int i=0;
			for (String t : tagsArray) {

				if (t.length() > 3) {
					t = t.substring(0, 3);
				}

				tags.add(t);
				i++;
				if (i==3) {
					break;
				}
			}

			for (String item : tags) {

				View view = mActivity.getLayoutInflater().inflate(
						R.layout.layout_book_tag_item, null);
				TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
				tvTag.setText(item);
				llCategory.addView(view);
			}
		}
	}
  /**
   * 获取评论列表
   *
   */
	private void initCommendData() {
		CommentListRequest cRquest = new CommentListRequest();
		cRquest.getCommentData (1, bid, 5,new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
				// Only the paged onSuccess variant is handled. Its list replaces commentList, and
				// the more-comments row shows only when that list is non-empty.
				commentList = (List<Comment>) datas;

				commentListAdapter.update(commentList);
				if (commentList == null || commentList.size() == 0) {
					llMore.setVisibility(View.GONE);

				} else {
					llMore.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}
  /**
   * 获取打赏排行
   *
   */
	private void initRewardData() {
		RequestParams params = new RequestParams();
		// Requests the first page of five ranking entries for this book using the application-wide
		// user's name.
		params.put("UN",ChatReaderApplication.userInfo.username); 
		params.put("NovelId",bid);
		params.put("PageSize",5);
		params.put("PageIndex",1);
		new RewardListRequest().get("http://api.example/Rank/Novel/List.aspx",params,new RewardListRequest.RewardListListener() {
			@Override
			public void success(int statusCode, List<RewardData> list,int totalPage) {
				if (list != null && list.size() > 0) {
					mRewardAdapter.setData(list);
				} else {
					 // An empty ranking or a failed request adds a 70px bottom margin under the
					 // list.
					 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvNos.getLayoutParams();
					 lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 70);
					 lvNos.setLayoutParams(lp);
				}
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvNos.getLayoutParams();
				lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 70);
				lvNos.setLayoutParams(lp);
			}
		});
	}

  /**
   * 获取章节信息
   *
   */
	private void getChaterInfo() {

		RequestParams params = new RequestParams();
		// Sorting descending with a page size of 2 returns the two newest chapters.
		params.put("NovelId", bid);
		params.put("Sort", "desc");
		params.put("PageSize", 2);
		params.put("PageIndex", 1);
		ChapterListRequest request = new ChapterListRequest();
		request.get("http://api.example/Product/Chapter/List.aspx",params,new ChapterListRequest.ChapterListListener() {
			@Override
			public void success(int statusCode, List<TChapterListData> list,int totalPage) {

				if (list != null && list.size() > 0) {
					// The first row shows the newest chapter. Both its name and time open the
					// reader at that chapter's code.
					if (list.get(0) != null) {
						((TextView) findViewById(R.id.tvChapterName1)).setOnClickListener(new ChapterOnClick(list.get(0).chapter_code));
						((TextView) findViewById(R.id.tvUpdateTime1)).setOnClickListener(new ChapterOnClick(list.get(0).chapter_code));
						((TextView) findViewById(R.id.tvChapterName1)).setText(""+list.get(0).chapter_name);
						((TextView) findViewById(R.id.tvUpdateTime1)).setText (list.get(0).addtime);
					}
          // The second row is filled only when the server returned two chapters.
          if (list.size() > 1) {
					  if (list.get(1) != null) {
					  	((TextView) findViewById(R.id.tvChapterName2)).setOnClickListener(new ChapterOnClick(list.get(1).chapter_code));
					  	((TextView) findViewById(R.id.tvUpdateTime2)).setOnClickListener(new ChapterOnClick(list.get(1).chapter_code));
					  	((TextView) findViewById(R.id.tvChapterName2)).setText(""+list.get(1).chapter_name);
					  	((TextView) findViewById(R.id.tvUpdateTime2)).setText (list.get(1).addtime);
				    }
          }


				}
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
			}
		});
	}
  /**
   * 获取阅读记录
   *
   */
	private void getReadRecord() {
      // The local shelf record is checked first. Only when it lacks a chapter title does the
      // server's read record get requested.
      BookInfo bookinfo = BookShelfDao.getInstance(mContext).getBookRecordByBid(ChatReaderApplication.userInfo.id+"",
          this.bid);
			if (bookinfo != null && StringUtil.isNotBlank(bookinfo.chapterTitle)) {
				((TextView) findViewById(R.id.tvReadedBook)).setText(bookinfo.chapterTitle);
				((TextView) findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick());
			} else {
				ReadRecordListRequest request = new ReadRecordListRequest();
				request.list(bid, 1, 1, new ReadRecordListRequest.ReadRecordListListener() {
					@Override
					public void success(int statusCode, int totalCount, int totalPage,
                          List<BookReadRecord> list) {
						if (list != null && list.size() > 0) {
							BookReadRecord bookRecord = list.get(0);
							((TextView)findViewById(R.id.tvReadedBook)).setText(bookRecord.chapter_name);
							((TextView) findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick());
						} else {
							((TextView)findViewById(R.id.tvReadedBook)).setText("暂无");
							((TextView) findViewById(R.id.tvReadedBook)).setOnClickListener(null);
						}
					}
					@Override
					public void fail(int statusCode, String statusMsg) {
						((TextView)findViewById(R.id.tvReadedBook)).setText("暂无");
						((TextView) findViewById(R.id.tvReadedBook)).setOnClickListener(null);
					}
				});
			}

	}
  /**
   * 设置分享信息
   */
	private void initShare() {
		sparam = new Platform.ShareParams();

		sparam.setTitle(bInfo.getTitle());
		sparam.setTitleUrl("http://share.example/reader");
		String brief = bInfo.getShortdesc();

		// Briefs of 140 characters or more are cut to their first 139. E.g. a 200-character brief
		// keeps characters 0–138.
		if (StringUtil.isNotBlank(brief)&&brief.length()>=140) {
			brief = brief.substring(0, 139);
		}
		sparam.setText(brief);
		sparam.setImageUrl(bInfo.getLargeCover());
		sparam.setSite(mActivity.getString(R.string.app_name));
		sparam.setSiteUrl("http://share.example/reader");
		sparam.setShareType(4);
	}

  /**
   * 跳转Activity
   *
   */
	public static void LauncherActivity(Context context, String bid) {
		// Callers must pass the book id; onCreate reads it back from the "bid" extra.
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra("bid", bid);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivFinish:
			finish();
			break;
		case R.id.ivShare: //分享
			// One button toggles both the share panel and its dimming overlay. A tap on the
			// overlay closes them and resets isShare.
			if (!isShare) {
				llShare.setVisibility(View.VISIBLE);
				llCoverView.setVisibility(View.VISIBLE);
			} else {
				llShare.setVisibility(View.GONE);
				llCoverView.setVisibility(View.GONE);
			}
			isShare = !isShare;

			break;
		case R.id.ivCover: //图书封面       
    case R.id.tvDesc: //简介
    case R.id.btnRead://开始阅读-进入阅读器
			
			// The cover, description and read button all stamp the current time as the read time.
			// They then open the reader with chapter code 0 and source "book_detail".
			bInfo.setReadtime(ToolUtil.getCurrentTimeTransToYMDHM());
			NovelReadOnlineActivity.LauncherActivity(mContext, bid, 0, bInfo,"book_detail");
			break;
		case R.id.tvFav:  //加入书架
		case R.id.btnAddBook:
			// Shelving, ordering, commenting and rewarding each stop here and open login when no
			// user is signed in.
			if (!login()) {
				break;
			}
			if (isAdd) {  //已经在书架中，删除
        // Removal deletes the local shelf row first. The server request then carries a single
        // {novelid: bid} map, so bid must be a numeric string or parseInt throws.
        BookShelfDao.getInstance(mContext).delete(bid, String.valueOf(userInfo.id));  //删除本地数据库记录
 		    
          Map<String, Integer> map = new ArrayMap<String, Integer>();
          map.put("novelid", Integer.parseInt(bid));
          List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
          list.add(map);

          //请求移出书架
          BookmarkDeleteRequest request = new BookmarkDeleteRequest();
          request.batchDelete(list, new BookmarkDeleteRequest.BookmarkDeleteListener() {
            @Override
            public void success(int statusCode, String statusMsg) {
              isAdd = false;
              String msg = getResources().getString(R.string.fav);
              // The favorite count in the tag steps down by one and is redrawn, e.g. 12 becomes
              // 11.
              tvFav.setTag(Integer.parseInt(tvFav.getTag().toString())-1);
              msg = String.format(msg, Integer.parseInt(tvFav.getTag().toString()));
              tvFav.setText(msg);
              tvFav.setCompoundDrawablesWithIntrinsicBounds(unAddLeft, null,
                  null, null);
              btnAddBook.setText("加入书架");
  						BroadcastComm.sendBookshelfChangeBroadCast(mContext,bid,-1,"BookDe");
            }
            @Override
            public void fail(int statusCode, String statusMsg) {
            }
          });
			} else {
        // Adding stamps the user onto bInfo and saves the book locally. A reading record is
        // created only when none exists, so earlier progress is kept.
        bInfo.userId = String.valueOf(userInfo.id);
        bInfo.userName = userInfo.username;

        BookShelfDao.getInstance(mContext).insertOrUpdateBook(bInfo);
        BookInfo record = BookShelfDao.getInstance(mContext).getBookRecordByBid(bInfo.userId, bInfo.getId());
        if (record == null) {
          BookShelfDao.getInstance(mContext).insertOrUpdateBookRecord(bInfo);
        }

        //请求加入书架
        BookmarkAddRequest addRequest = new BookmarkAddRequest();
        addRequest.addBookmark(Integer.parseInt(bid),0,0,0, new BookmarkAddRequest.BookmarkAddListener() {
          @Override
          public void success(int statusCode, String statusMsg) {
            isAdd = true;
            BroadcastComm.sendBookshelfChangeBroadCast(mContext,bid,1,Tag);
            String msg = getResources().getString(R.string.fav);
            // On server success the favorite count steps up by one, e.g. 12 becomes 13, and the
            // filled icon is shown.
            tvFav.setTag(Integer.parseInt(tvFav.getTag().toString())+1);
            msg = String.format(msg, Integer.parseInt(tvFav.getTag().toString()));
            tvFav.setText(msg);
            tvFav.setCompoundDrawablesWithIntrinsicBounds(addLeft, null,
                null, null);
            btnAddBook.setText("已加入书架");
          }
          @Override
          public void fail(int statusCode, String statusMsg) {
            ToolUtil.Toast(mContext,statusMsg);
          }
        });
			}

			break;
		case R.id.tvDiscount: //优惠
			ToolUtil.Toast(mContext, "更多优惠");
			break;
		case R.id.tvOrderAll: //全本订阅
			if (!login()) {
				break;
			}
			// The dialog is built once with the title, fee and unit bInfo had at that time, then
			// reused on later taps.
			if (orderNovelDialog==null) {
				orderNovelDialog = new OrderNovelDialog(mContext,bInfo.title, bid, bInfo.fee, bInfo.unit, new OrderBookInterfaceImpl());
			}
			orderNovelDialog.show();
			break;
		case R.id.tvSendComment:
			if (!login()) {
				break;
			}
			if (TextUtils.isEmpty(editComment.getText())) {
				ToolUtil.Toast(mContext, "请输入评论信息！");
				break;
			}
			// The send button stays unclickable until one of comment()'s callbacks re-enables it,
			// which blocks double submission.
			tvSendComment.setClickable(false);
			comment(editComment.getText().toString());
			break;
		case R.id.tvReward://打赏
			if (!login()) {
				break;
			}

			RewardDialog dialog = new RewardDialog(mActivity,mContext, bid);
			dialog.setListener(new RewardDialog.OnGiftListener() {
				@Override
				public void gift(int money) {
					ToolUtil.Toast(mContext, "共打赏" + money + "个饭团");

					String msg = getResources().getString(R.string.earn_msg);
					// The new banner total is the gift times 10 plus any existing reward fee. E.g.
					// a gift of 5 on an existing "30" gives 50 + 30 = 80, which is stored back
					// into bInfo.
					int rewardFee = money*10;
					if (StringUtil.isNotBlank(bInfo.getRewardfee()) && !"0".equals(bInfo.getRewardfee())) {
						rewardFee += Integer.parseInt(bInfo.getRewardfee());
					}
					bInfo.setRewardfee(rewardFee+"");
					rlE.setVisibility(View.VISIBLE);
					viewE.setVisibility(View.VISIBLE);
					msg = String.format(msg, rewardFee);
					tvE.setText(Html.fromHtml(msg));
					initRewardData();
          MineFragment.sendMineInfoChangeReciver(BookDetailActivity.this); //打赏饭团发送广播
				}

				@Override
				public void fail(String msg) {
					ToolUtil.Toast(mContext, msg);
				}
			});
			dialog.show();
			break;
		case R.id.llCoverView:
			llShare.setVisibility(View.GONE);
			llCoverView.setVisibility(View.GONE);
			isShare = false;

			break;
      case R.id.tvShareImg:
          //截取当前界面保存为分享图片
   			String sdcardPath = BitmapUtil.getSDCardPath();
			if (StringUtil.isBlank(sdcardPath)) {
				ToolUtil.Toast(mContext, "没有SD卡，无法创建图片");
				break;
			}
			String sharePath = sdcardPath + path;
			BitmapUtil.getAndSaveCurrentImage(mActivity,sharePath,fileName);
			sparam.setImagePath(sharePath+fileName);
      Platform weiboImageShare = ShareSDK.getPlatform(SinaWeibo.NAME);
			thirdShare.share(weiboImageShare,sparam, new MThirdShareListener());
			break;
      case R.id.tvShareQQ:
        Platform qqShare = ShareSDK.getPlatform (QQ.NAME);
        thirdShare.share(qqShare,sparam, new MThirdShareListener());
        break;
      case R.id.tvShareWeibo:
        Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);

        // The share link is appended to the text only once. Because sparam is shared, later shares
        // to other platforms also carry it.
        if (sparam.getText()!=null && !sparam.getText().contains("http://share.example/reader")) {
          sparam.setText(sparam.getText() + "http://share.example/reader");
        }
 				System.out.println(sparam.getText());
        thirdShare.share(weibo,sparam, new MThirdShareListener());
        break;
		case R.id.llMore: //更多评论

			CommunityCenterActivity.luanchActivity(mActivity, bInfo.getAuthorid(), bid);
			break;
		case R.id.tvShowDesc: //展开简介内容

			// Toggles between the full measured line count and three lines, relabelling the
			// toggle.
			if (!isShow) {
				tvShowDesc.setText("隐藏");
				tvDesc.setLines(decLine);
			} else {
				tvShowDesc.setText("展开");
				tvDesc.setLines(3);
			}
			isShow = !isShow;
			break;

		case R.id.btnChapter: //章节列表   
			ChapterListActivity.lancherActivity(mContext,bInfo);
			break;
		case R.id.rlE: //打赏排行
			if (bInfo != null)
			RewardListActivity.LaunchActivityByNovel(mActivity, bid);
			break;
		case R.id.tvMoreBook: //更多图书信息
			ToolUtil.Toast(mContext, "更多图书信息");
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the reader at one chapter. A blank code falls back to 0; any other code must be
	 * numeric for parseInt.
	 */
	class ChapterOnClick implements View.OnClickListener {
    
		private String code;
    /**
     * 阅读器跳到第几章
     * @param code
     */
		public ChapterOnClick(String code) {
			this.code= code;
		}
    /**
     * 点击
     * @param v
     *
     */
		@Override
		public void onClick(View v) {
			if (bInfo != null) {
				int capterCode = 0;
				if (StringUtil.isNotBlank(code)) {
					capterCode = Integer.parseInt(code);
				}
				NovelReadOnlineActivity.LauncherActivity(mContext, bid, capterCode, bInfo,"chapter");
			}
		}
	}
	
	/**
	 * Routes by view id once bInfo is loaded. The read-record label opens the reader at code 0.
	 * The first chapter row uses bInfo.lastchaptercode (0 when blank). The cover id reopens this
	 * detail screen.
	 */
	class BookItemOnClick implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			if (bInfo != null) {
				switch (v.getId()) {
				case R.id.ivBookCover:
					LauncherActivity(mContext, bid);
					break;
				case R.id.tvChapterName1:
				case R.id.tvUpdateTime1:
              int capterCode = 0;
              if (StringUtil.isNotBlank(bInfo.lastchaptercode)) {
                capterCode = Integer.parseInt(bInfo.lastchaptercode);
              }
              NovelReadOnlineActivity.LauncherActivity(mContext, bid, capterCode, bInfo,"chapter");
					break;
				case R.id.tvReadedBook:
            NovelReadOnlineActivity.LauncherActivity(mContext, bid, 0, bInfo,"book_detail");
          break;
				}
			}
		}
	}

	/**
	 * 点击购买
	 */
	public class OrderBookInterfaceImpl implements OrderNovelDialog.OrderBook {

		@Override
		public void order() {
			orderNovel();
		}

		@Override
		public void gotoCharge() {
			AlipayActivity.launchActivity(mContext);
		}

	}
  /**
   * 订阅图书
   *
   */
	private void orderNovel(){
	    OrderNovelRequest requset = new OrderNovelRequest();
			// Both success variants refetch the user so the global user object matches the server
			// after ordering; only the non-paged one shows the toast.
			requset.post(bid,ChatReaderApplication.userInfo.username, new DataLoadedListener() {
				@Override
				public void onSuccess(String code, String codemessge, Object datas) {
					ToolUtil.Toast(mContext, "订阅成功", Toast.LENGTH_LONG);
					getUserInfo();
				}

				@Override
				public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
					getUserInfo();
				}
				@Override
				public void onFailure(String code, String codemessge) {
				}
			});

	}

  /**
   * 获取用户信息
   *
   */
	private void getUserInfo(){
	  GetUserInfoRequest infoRequest = new GetUserInfoRequest();
	  infoRequest.getUser(new GetUserInfoRequest.GetUserInfoListener() {
	    @Override
	    public void success(int statusCode, UserInfo data) {
	      // Only status code 1 replaces the global and local user and notifies the mine page.
	      if (statusCode == 1) {
	        ChatReaderApplication.userInfo = data;
					userInfo = ChatReaderApplication.userInfo;
          MineFragment.sendMineInfoChangeReciver(BookDetailActivity.this);

	      }
	    }
	    @Override
	    public void fail(int statusCode, String statusMsg) {
	    }
	  });
	}
  /**
   * 登陆跳转
   *
   */
	private boolean login() {
		// Returns false after opening login, so callers just stop; nothing is retried after login.
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(mActivity, "请先登录");
			LoginActivity.LauncherActivity(mActivity, 1);
			return false;
		}
		return true;
	}
  /**
   * 发表评论
   *
   */
	private void comment(String comment) {
		CommentRequest cRquest = new CommentRequest(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				ToolUtil.hideInput(mActivity, mActivity.getCurrentFocus());

				editComment.setText(""); //清空输入
        String msg = getResources().getString(R.string.comment_total);
        // The comment count steps up from the stored string, with blank counting as 0, e.g. "7"
        // becomes 8. It is then broadcast to the home page and shown on the comment tab.
        Integer count = StringUtil.isNotBlank(bInfo.getCommentCount())?Integer.parseInt(bInfo.getCommentCount()):0;
        count++;
        bInfo.setCommentCount(String.valueOf(count)); //评论总数
        // 通知书城页更新这本书的评论数
        Intent refresh = new Intent(BroadcastComm.REFLESH_HOME_DATA);
        refresh.putExtra("bookId", bid);
        refresh.putExtra("num", (int) count);
        sendBroadcast(refresh);
        msg = String.format(msg, count);
        rbComment.setText(msg);

				// The comment list is reloaded after a send so the new comment can appear.
				initCommendData();
				tvSendComment.setClickable(true);
			}

			@Override
			public void onSuccess(String code, String codemessge,
					int totalPage, Object datas) {
				tvSendComment.setClickable(true);
			}
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(getApplicationContext(), codemessge);
				tvSendComment.setClickable(true);
			}
		});
		cRquest.comments(bid, comment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail page of the tapped comment.
		CommentDetailActivity.launchActivity(mActivity, commentListAdapter.getItem(position));
	}


	public class PayResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the value "9000" is treated as success, and then the local user is re-read from the
      // application.
      if (intent.getStringExtra("pay_result").equals("9000")) { //付款结果回调
				userInfo = ChatReaderApplication.userInfo;
        ToolUtil.Toast(mContext, "充值成功！");

      } else {
        ToolUtil.Toast(mContext, "充值失败！");
      }
    }
  }

	/**
	 * Network loss shows the loading-error layout; reconnection only hides it and does not reload.
	 */
	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener {

		@Override
		public void close() {
			// 设置加载错误提示界面
			loadingError();
		}

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

	}

	/**
	 * Only failures react, by logging the action code and message and showing a toast; success and
	 * cancel do nothing.
	 */
	public class MThirdShareListener implements ThirdShare.ThirdShareListener {

		@Override
		public void share(HashMap<String, Object> res, int action) {

		}

		@Override
		public void fail(Throwable t, int action) {
			Log.e("share error", "分享失败;错误码:" + action + ";错误信息:" + t.getMessage());
			ToolUtil.Toast(mActivity, "分享失败");
		}

		@Override
		public void cancel(String msg, int action) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate and tears down the reward tools set up there.
		unregisterReceiver(payResultReceiver);
		rewardTools.destory();
	}
  /**
   * 设置加载错误提示
   */
	private void loadingError() {
		// Binds the error layout and retry button. Both callbacks run load(); the retry path also
		// refetches details so the dialog gets closed.
		new LoadingErrorUtils().loadingError(mContext, (LinearLayout) findViewById(R.id.loadingError),
        (Button) findViewById(R.id.btnLoading),new LoadingErrorUtils.LoadingErrorListener() {
			@Override
			public void loadingSuccess() {
				load();
			}
			@Override
			public void loading() {
				load();
				// 重新加载时再取书籍详情，由它关闭加载框
				getBookDetail("2");
			}
		});
	}

}
