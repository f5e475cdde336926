/*
 * Manages the paywall layer that covers the reading ViewPager when a chapter is unpaid, and also
 * posts the automatic chapter purchases. Calls go in the order initCxt, then initView (which
 * inflates the layer and adds it to the pager's parent), then order for each paid chapter. order
 * copies the chapter's prices, the balance and the fee type into fields that showView renders.
 * Button clicks either open AlipayActivity or post a purchase, and results go back to the reading
 * page through OrderBookInterface. prePage and nextPage let the reader's paging ask whether the
 * layer blocks a page turn.
 */
package com.telsario.huanreader.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.AlipayActivity;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.GetUserFeeRequest;
import com.telsario.huanreader.http.request.OrderChapterRequest;
import com.telsario.huanreader.http.request.OrderNovelRequest;
import com.telsario.huanreader.widget.read.BookPageOnlineFactory;
import com.telsario.huanreader.widget.read.TNovelFontData;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 阅读页的收费页：未购买的章节盖在翻页区上，显示价格、余额，订阅本章/全本，余额不足去充值；
 * 也负责自动订阅当前章和前后章。结果通过OrderBookInterface回调阅读页。
 */
public class OrderBookUtil {
	private Activity mActivity;
	private OrderBookInterface orderInterface;
	private BookPageOnlineFactory factory;
	private View orderView;
	private TextView tvBookName, tvChapterName, tvWords, tvPrice, tvBookPrice, tvBalance;
	private Button btnOrderChapter, btnOrderBook;
	private CheckBox cbAutoOrder;
	// 当前收费章节
	private String title, chapterCode, chapterName, feetype, bid, wordsize, unit;
	/**
	 * Amounts are whole units of the currency named in unit. refreshView replaces balance with
	 * userInfo.fee.
	 */
	private int bookFee, chapterFee, balance;

	public void initCxt(Activity act) {
		this.mActivity = act;
	}

	/**
	 * 收费页加在翻页区（ViewPager所在的布局）的最上层
	 */
	public void initView(View root, ViewPager vp, LinearLayout llTop, OrderBookInterface orderInterface) {
		this.orderInterface = orderInterface;
		// Inflated with a null parent and then added last to the pager's parent, which is cast to
		// ViewGroup, so the layer draws above the pages.
		orderView = LayoutInflater.from(mActivity).inflate(R.layout.layout_read_order, null);
		((ViewGroup) vp.getParent()).addView(orderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tvBookName = (TextView) orderView.findViewById(R.id.tvOrderBookName);
		tvChapterName = (TextView) orderView.findViewById(R.id.tvOrderChapterName);
		tvWords = (TextView) orderView.findViewById(R.id.tvOrderWords);
		tvPrice = (TextView) orderView.findViewById(R.id.tvOrderPrice);
		tvBookPrice = (TextView) orderView.findViewById(R.id.tvOrderBookPrice);
		tvBalance = (TextView) orderView.findViewById(R.id.tvOrderBalance);
		btnOrderChapter = (Button) orderView.findViewById(R.id.btnOrderChapter);
		btnOrderBook = (Button) orderView.findViewById(R.id.btnOrderBook);
		cbAutoOrder = (CheckBox) orderView.findViewById(R.id.cbAutoOrder);

		// Each button decides using the amounts stored by the last order call. When the price
		// exceeds the balance it opens recharge instead of buying: a price of 30 with a balance of
		// 20 goes to AlipayActivity.
		btnOrderChapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 余额等于价格也可订阅
				if (chapterFee > balance) {
					AlipayActivity.launchActivity(mActivity);
				} else {
					orderChapter();
				}
			}
		});
		btnOrderBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bookFee > balance) {
					AlipayActivity.launchActivity(mActivity);
				} else {
					orderBook();
				}
			}
		});
		cbAutoOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The auto-buy flag is stored in the saved read record, so the record is read,
				// changed and written back as a whole. showView reads the same flag to set the
				// box.
				TNovelFontData data = CommonUtils.getReadRecord(mActivity);
				data.setAutoCharge(cbAutoOrder.isChecked() ? 1 : 0);
				CommonUtils.saveReadRecord(mActivity, data);
			}
		});
	}

	public void setFactory(BookPageOnlineFactory factory) {
		this.factory = factory;
	}

	/** 收费页背景同阅读背景 **/
	public void setBG(int bg) {
		orderView.setBackgroundResource(bg);
	}

	/**
	 * 显示当前章节的收费页
	 * @param feetype novel 按本，chapter 按章，novelchapter 按章或全本
	 */
	public void order(String title, String chapterCode, String chapterName, String feetype, String bid, int bookFee,
			int chapterFee, String wordsize, int balance, String unit) {
		this.title = title;
		this.chapterCode = chapterCode;
		this.chapterName = chapterName;
		this.feetype = feetype;
		this.bid = bid;
		this.bookFee = bookFee;
		this.chapterFee = chapterFee;
		this.wordsize = wordsize;
		this.balance = balance;
		this.unit = unit;
		// showView fills every field before the layer becomes visible, so values from an earlier
		// chapter do not appear.
		showView();
		orderView.setVisibility(View.VISIBLE);
	}

	private void showView() {
		tvBookName.setText(String.format(mActivity.getString(R.string.order_book_name), title));
		tvChapterName.setText(chapterName);
		tvWords.setText(String.format(mActivity.getString(R.string.read_words), wordsize));
		String format = mActivity.getString(R.string.order_book_price);
		// One format string serves all three rows, taking a label, an amount and the unit, and its
		// result is parsed as HTML.
		tvPrice.setText(Html.fromHtml(String.format(format, "本章价格", chapterFee, unit)));
		tvBookPrice.setText(Html.fromHtml(String.format(format, "全本价格", bookFee, unit)));
		tvBalance.setText(Html.fromHtml(String.format(format, "我的余额", balance, unit)));
		// 按本只能买全本，按章只能买本章
		boolean byChapter = !"novel".equals(feetype);
		// For fee type "chapter", only the chapter row shows; for "novel", only the book row; for
		// "novelchapter", both. Any other value also shows only the chapter row.
		boolean byBook = "novel".equals(feetype) || "novelchapter".equals(feetype);
		tvPrice.setVisibility(byChapter ? View.VISIBLE : View.GONE);
		btnOrderChapter.setVisibility(byChapter ? View.VISIBLE : View.GONE);
		tvBookPrice.setVisibility(byBook ? View.VISIBLE : View.GONE);
		btnOrderBook.setVisibility(byBook ? View.VISIBLE : View.GONE);
		// The labels use the same price-versus-balance test as the click handlers, so a button
		// labelled for recharge opens recharge.
		btnOrderChapter.setText(chapterFee > balance ? R.string.read_order_charge : R.string.read_order_chapter);
		btnOrderBook.setText(bookFee > balance ? R.string.read_order_charge : R.string.read_order_book);
		cbAutoOrder.setChecked(CommonUtils.getReadRecord(mActivity).isAutoCharge() == 1);
	}

	public void hideOrder() {
		orderView.setVisibility(View.GONE);
	}

	private boolean isShow() {
		return orderView.getVisibility() == View.VISIBLE;
	}

	/** 用户信息变了，按新余额刷新 **/
	public void refreshView() {
		// The balance is updated even while the layer is hidden, so the next showView and the
		// click checks use the new value.
		balance = ChatReaderApplication.userInfo.fee;
		if (isShow()) {
			showView();
		}
	}

	/** 充值成功：取新余额后刷新 **/
	public void chargeSuccess() {
		// Only a non-null UserInfo updates the fee. A failed request leaves the old balance in
		// place.
		new GetUserFeeRequest().getUserFee(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if (datas != null) {
					ChatReaderApplication.userInfo.fee = ((UserInfo) datas).fee;
					refreshView();
				}
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}

	/** 收费页显示时往前翻：放弃购买，回到上一章 **/
	public boolean prePage() {
		// Returns true when the page turn is consumed: the layer is hidden and the reading page is
		// told the purchase was abandoned.
		if (isShow()) {
			hideOrder();
			orderInterface.orderFail();
			return true;
		}
		return false;
	}

	/** 收费页显示时不能往后翻 **/
	public boolean nextPage() {
		// True means the forward turn is blocked while the layer is visible.
		return isShow();
	}

	/** 订阅本章 **/
	private void orderChapter() {
		// Uses the fields from the last order call and the current username. A failure only shows
		// the server message and leaves the layer up.
		new OrderChapterRequest().post(chapterCode, bid, ChatReaderApplication.userInfo.username, new OrderListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				hideOrder();
				orderInterface.orderSuccess();
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mActivity, codemessge);
			}
		});
	}

	/** 订阅全本 **/
	private void orderBook() {
		new OrderNovelRequest().post(bid, ChatReaderApplication.userInfo.username, new OrderListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				hideOrder();
				orderInterface.orderSuccess();
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mActivity, codemessge);
			}
		});
	}

	/** 自动订阅当前章 **/
	public void orderCurr(ChapterDetailData data, String bid) {
		// Unlike orderChapter, a failure here also calls orderFail, so the reading page is told to
		// go back to the previous chapter.
		new OrderChapterRequest().post(data.getChapterCode(), bid, ChatReaderApplication.userInfo.username, new OrderListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				hideOrder();
				orderInterface.orderSuccess();
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mActivity, codemessge);
				orderInterface.orderFail();
			}
		});
	}

	/** 自动订阅前一章或后一章 **/
	public void orderNextOrPre(final ChapterDetailData data, String bid) {
		// Does not touch the layer. On success, the same chapter object is passed back through
		// autoOrderNextOrPre, so the caller can tell which neighbouring chapter was bought.
		new OrderChapterRequest().post(data.getChapterCode(), bid, ChatReaderApplication.userInfo.username, new OrderListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				orderInterface.autoOrderNextOrPre(data);
			}

			@Override
			public void onFailure(String code, String codemessge) {
				orderInterface.autoOrderFail();
			}
		});
	}

	/** 订购请求只回调单个对象的onSuccess **/
	private abstract class OrderListener implements DataLoadedListener {
		/**
		 * An empty paged onSuccess, so each purchase callback implements only the single-object
		 * onSuccess and onFailure.
		 */
		@Override
		public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
		}
	}

	public interface OrderBookInterface {
		/** 订阅当前章成功 **/
		void orderSuccess();

		/** 放弃或订阅失败，回到上一章 **/
		void orderFail();

		/** 自动订阅前后章成功 **/
		void autoOrderNextOrPre(ChapterDetailData data);

		/**
		 * Called when an automatic purchase of a neighbouring chapter fails. This class shows no
		 * message in that case.
		 */
		void autoOrderFail();
	}
}
