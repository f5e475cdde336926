package com.telsario.huanreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.CommunityCenterActivity;
import com.telsario.huanreader.activity.ContactUsActivity;
import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.activity.HotCommunityActivity;
import com.telsario.huanreader.activity.LoadingActivity;
import com.telsario.huanreader.activity.LoginActivity;
import com.telsario.huanreader.activity.RewardListActivity;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.fragment.BooksFragment;
import com.telsario.huanreader.fragment.ChoicenessFragment;
import com.telsario.huanreader.fragment.CommunityFragment;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.fragment.SearchBookFragment;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen and its five tabs against the API stand-in; the exit dialog; the mark on "me". */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The Application Robolectric makes for this test; the DAO and preference setups write through
	 * it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	private View root;

	@BeforeClass
	public static void startApi() {
		ApiStub.start();
	}

	@Before
	public void freshProcess() {
		// Resets the data to the seed and points the proxy at this sandbox's server. newProcess
		// then clears the sign-in state a previous test left in statics.
		ApiStub.start();
		StartTest.newProcess();
	}

	/** 启动页签到后进入首页,点开一个页签 */
	private void openTab(int button) {
		// next waits until LoadingActivity starts its next screen, so the home intent carries
		// whatever extras the splash screen added after checking in.
		showTab(StartTest.next(Robolectric.buildActivity(LoadingActivity.class).setup().get()), button);
	}

	private void showTab(Intent intent, int button) {
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		root = home.getWindow().getDecorView();
		home.findViewById(button).performClick();
		// The idle runs the fragment transaction the click posted, so the chosen tab's views exist
		// before any assertion looks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点这段文字:列表项用 performItemClick,否则点最近的可点父视图 */
	private static void tap(View root, String text) {
		View v = ApiStub.find(root, text);
		assertNotNull(text, v);
		// Climbs from the text's view to the nearest ancestor that has a click listener, since the
		// text itself usually has none.
		while (!v.hasOnClickListeners()) {
			View parent = (View) v.getParent();
			// A list row is clicked as an item at its position instead, which is what an
			// AdapterView's item listener needs; a row's own views have no listener to reach.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			v = parent;
		}
		v.performClick();
	}

	private String opened() {
		Intent next = shadowOf(home).getNextStartedActivity();
		// This consumes the next started activity. Class name and extras are joined into one
		// string so a single assert checks both, giving ":null" when no extras were set.
		return next == null ? null : next.getComponent().getClassName() + ":" + next.getExtras();
	}

	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp. The 13 moves go from y 40 to 400 in steps of 30, a 390
		// px drag, before ACTION_UP releases it.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** 翻到的那一页(左边与 ViewPager 的滚动位置对齐的列表) */
	private static ListView shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page whose left edge equals the pager's scrollX is on screen; the other
			// children are pages kept beside it. null means none lines up, for example mid-scroll.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ListView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A count of 10 is therefore one server page of ten books.
	 */
	private static int books(ListView list) {
		// 去掉下拉刷新头和加载更多尾
		return list.getAdapter().getCount() - 2;
	}

	/** 把这一项滚到顶上;回到顶部(0 是高度为 0 的刷新头)要平滑滚动 */
	private static void scrollTo(ListView list, int position) {
		if (position == 0) {
			list.smoothScrollToPosition(0);
		} else {
			list.setSelection(position);
		}
		// idleFor advances the paused clock by 3 s, so the smooth scroll's frames and anything
		// they post have run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void theBooksTabPagesItsClassesLoadsMoreRefreshesAndOpensABook() {
		openTab(R.id.rbBooks);
		ApiStub.await(() -> ApiStub.shows(root, "星河旅店"));
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.llpage)).getChildCount());

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Jumps without animation to the fourth class; the idle lets the pager lay that page out
		// before shownPage compares positions.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		ListView page = shownPage(pager);
		ApiStub.await(() -> books(page) == 10);
		// Row 10 is the tenth book (row 0 is the header), so the load-more footer below it is on
		// screen to tap.
		scrollTo(page, 10);
		tap(page, "查看更多");
		// Loading more appends this class's one remaining book: 10 + 1 = 11.
		ApiStub.await(() -> books(page) == 11);
		scrollTo(page, 0);
		pullDown(page);
		// The pull-down refresh reloads only the first page, so the count goes back from 11 to 10.
		ApiStub.await(() -> books(page) == 10);

		tap(page, "青石巷的猫");
		// The Bundle's string form shows its single extra, the book id under bid.
		assertEquals(BookDetailActivity.class.getName() + ":Bundle[{bid=1001}]", opened());
	}

	@Test
	public void shelfAndCommentBroadcastsUpdateTheBooksTab() {
		openTab(R.id.rbBooks);
		ApiStub.await(() -> ApiStub.shows(root, "星河旅店"));

		// 详情页收藏了星河旅店,评论数变成 5
		BroadcastComm.sendBookshelfChangeBroadCast(home, "1002", 1, "BookDe");
		// REFLESH_HOME_DATA carries the book id and the new comment count. The wait below needs
		// both the shelf change and the comment change visible in the rows.
		home.sendBroadcast(new Intent(BroadcastComm.REFLESH_HOME_DATA).putExtra("bookId", "1002").putExtra("num", 5));

		ApiStub.await(() -> ApiStub.shows(root, "89 收藏") && ApiStub.shows(root, "评论(5)"));
	}

	@Test
	public void theFeaturedTabShowsItsModulesRefreshesAndOpensABook() {
		openTab(R.id.rbChoiceness);
		// vpChoiceness being shown checks that the tab's container is visible, not just that its
		// button is selected.
		assertTrue(home.findViewById(R.id.vpChoiceness).isShown());
		ListView modules = (ListView) home.findViewById(R.id.lvChoiceness);
		ApiStub.await(() -> ApiStub.shows(root, "VIP精品") && ApiStub.shows(root, "竹林剑影"));
		tap(root, "竹林剑影");
		assertEquals(BookDetailActivity.class.getName() + ":Bundle[{bid=1004}]", opened());

		pullDown(modules);
		// 刷新头显示加载中,服务器回答后收起
		TextView hint = ApiStub.find(root, "正在加载...");
		// hint is the header view captured while loading. Waiting for it to return to its idle
		// text shows that the refresh finished, not just that the old data stayed.
		ApiStub.await(() -> "下拉刷新".contentEquals(hint.getText()) && ApiStub.shows(root, "竹林剑影"));

		// 第二个模块是竖排
		scrollTo(modules, 3);
		ApiStub.await(() -> ApiStub.shows(root, "免费专区") && ApiStub.shows(root, "雨夜茶馆"));
		tap(root, "雨夜茶馆");
		assertEquals(BookDetailActivity.class.getName() + ":Bundle[{bid=1003}]", opened());
	}

	@Test
	public void aClassWithoutATitleImagePagesLikeTheOthers() {
		// The rename acts on the server start() just reset, so only this test sees it.
		ApiStub.start().renameClass("521", "新书上架"); // 第一页不是四个标题之一
		showTab(null, R.id.rbBooks);
		ApiStub.await(() -> ApiStub.shows(root, "星河旅店"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		pager.setCurrentItem(1, false);
		// Paging away and back checks that page 0, whose class has no title image, can be selected
		// again.
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aCommentCountBeforeTheClassesLoadedIsIgnored() {
		// With the server down, the classes never load and the failure toast is the only result to
		// wait for.
		ApiStub.start().down(true);
		showTab(null, R.id.rbBooks);
		ApiStub.await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));

		// The comment count now arrives while the tab has no classes; an exception from the
		// receiver during the idle would fail the test.
		home.sendBroadcast(new Intent(BroadcastComm.REFLESH_HOME_DATA).putExtra("bookId", "1002").putExtra("num", 5));
		shadowOf(Looper.getMainLooper()).idle();
		// 服务器恢复后回到书城页签重新加载
		ApiStub.start();
		// Leaving for the Me tab and coming back makes the books tab load again, now from a
		// working server.
		tab(R.id.rbMe, MineFragment.TAG);
		tab(R.id.rbBooks, BooksFragment.TAG);
		ApiStub.await(() -> ApiStub.shows(root, "星河旅店"));
	}

	@Test
	public void theFeaturedTabEndsAFailedRefresh() {
		showTab(null, R.id.rbChoiceness);
		ListView modules = (ListView) home.findViewById(R.id.lvChoiceness);
		ApiStub.await(() -> ApiStub.shows(root, "竹林剑影"));

		// The server fails only after the first load has shown, so the refresh itself is what
		// fails.
		ApiStub.start().down(true);
		pullDown(modules);
		TextView hint = ApiStub.find(root, "正在加载...");
		// The header must return to its idle text even though no data came.
		ApiStub.await(() -> "下拉刷新".contentEquals(hint.getText()));
	}

	/** 手指往上滑 px:逐段滚动,滑出的行马上给滑进来的行复用 */
	private static void swipe(ListView list, int px) {
		// Scrolls in 40 px steps, so 280 px is seven steps and 200 px is five. Each step lets the
		// ListView recycle rows that leave the top.
		for (int done = 0; done < px; done += 40) {
			list.scrollListBy(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A 320×240 dp screen shows few module rows, so scrolling on hands a row of the first module
	 * to the third.
	 */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void aFeaturedRowReusedForAModuleWhoseBooksFailIsHidden() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // 用手指滑
		showTab(null, R.id.rbChoiceness);
		ListView modules = (ListView) home.findViewById(R.id.lvChoiceness);
		ApiStub.await(() -> ApiStub.shows(root, "竹林剑影"));
		swipe(modules, 280);
		ApiStub.await(() -> ApiStub.shows(root, "雨夜茶馆"));

		// 第三个模块用上第一个模块滑出去的行,它的书取不到:不留第一个模块的书
		ApiStub.start().down(true);
		swipe(modules, 200);
		// "热门订阅" going away shows that the recycled row was rebound. The next assert checks that
		// none of the first module's books stayed in it.
		ApiStub.await(() -> !ApiStub.shows(root, "热门订阅"));
		assertFalse(ApiStub.shows(root, "竹林剑影"));
	}

	@Test
	public void theCommunityTabShowsHotCommentsAndTheRewardRanking() {
		openTab(R.id.rbCommunity);
		ApiStub.await(() -> ApiStub.shows(root, "青石巷的猫") && ApiStub.shows(root, "linwan"));

		tap(root, "青石巷的猫");
		// getNextStartedActivity consumes the intent, so each later opened() call sees only the
		// activity started by the next click.
		Intent center = shadowOf(home).getNextStartedActivity();
		assertEquals(CommunityCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("1001", center.getStringExtra("novelId"));
		assertEquals("2", center.getStringExtra("authorId"));
		home.findViewById(R.id.rlHot).performClick();
		// ":null" means these two screens are started without extras.
		assertEquals(HotCommunityActivity.class.getName() + ":null", opened());
		home.findViewById(R.id.rlReward).performClick();
		assertEquals(RewardListActivity.class.getName() + ":null", opened());
	}

	@Test
	public void theCommunityTabOffersARetryWhenItsCommentsFail() {
		ApiStub.start().down(true);
		showTab(null, R.id.rbCommunity);
		// The retry text appears only after the comments request has failed.
		ApiStub.await(() -> ApiStub.shows(root, "加载失败，点击重试"));

		// A plain start() brings the server back up before the retry is tapped.
		ApiStub.start();
		tap(root, "加载失败，点击重试");
		ApiStub.await(() -> ApiStub.shows(root, "青石巷的猫"));
	}

	private void search(String keyword) {
		((EditText) home.findViewById(R.id.etKeyword)).setText(keyword);
		home.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void aSearchFindsTheServersBooksAndOpensOne() {
		openTab(R.id.rbSearch);
		search("猫");
		ApiStub.await(() -> ApiStub.shows(root, "青石巷的猫"));

		tap(root, "青石巷的猫");
		assertEquals(BookDetailActivity.class.getName() + ":Bundle[{bid=1001}]", opened());
	}

	@Test
	public void aSearchNeedsAKeywordAndSaysWhenNothingMatches() {
		openTab(R.id.rbSearch);
		search("  ");
		// A keyword of only spaces counts as empty. The toast is asserted without await, so it
		// comes from the click itself, not from a server answer.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		search("恐龙");
		// "恐龙" matches no seed book, so the server's empty result brings the nothing-found toast.
		ApiStub.await(() -> "没有找到相关书籍".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMeTabShowsTheUserAndBalanceAndOpensEachEntry() {
		// Stores reader01 so the splash screen signs them in; the server then supplies the
		// nickname and the balance of 100.
		StartTest.storedUser("reader01", 1, "123456");
		openTab(R.id.rbMe);
		ApiStub.await(() -> ApiStub.shows(root, "小读者") && ApiStub.shows(root, "我的余额：100 米粒")); // 服务器给的昵称

		// 登录页换了账号后发的广播
		ChatReaderApplication.userInfo = new UserInfo();
		ChatReaderApplication.userInfo.username = "linwan";
		// The receiver rereads ChatReaderApplication.userInfo, which is why the static is replaced
		// before the broadcast is sent.
		home.sendBroadcast(new Intent(MineFragment.LOGIN_INFOCHANGE_ACTION));
		ApiStub.await(() -> ApiStub.shows(root, "linwan"));

		// Each row pairs an entry's view id with the activity its click should start.
		// getShortClassName is relative to the package, hence the ".activity." prefix.
		Object[][] entries = {{R.id.rlUser, "PersonalActivity"}, {R.id.rlRecharge, "AlipayActivity"},
				{R.id.rlShelf, "WriterBookShellActivity"}, {R.id.rlSubscriber, "SubscriberActivity"},
				{R.id.rlWords, "WordsActivity"}, {R.id.rlHonor, "HonorActivity"}, {R.id.rlSetting, "SettingActivity"}};
		for (Object[] e : entries) {
			home.findViewById((Integer) e[0]).performClick();
			assertEquals(".activity." + e[1], shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
		}
		home.findViewById(R.id.rlExit).performClick();
		// Exit opens a popup window rather than an activity.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theMeTabOffersSignInWhenNotSignedIn() {
		showTab(null, R.id.rbMe);
		assertTrue(ApiStub.shows(root, "点击登录"));

		home.findViewById(R.id.rlUser).performClick();
		// Signed out, the user row starts LoginActivity for a result, so it is read from the
		// for-result queue.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Clicks the tab button, runs the transaction, and returns the fragment under that tag, or
	 * null if there is none.
	 */
	private Fragment tab(int button, String tag) {
		home.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void theFiveTabsShowAndKeepTheirFragments() {
		showTab(null, R.id.rbBooks);
		ApiStub.await(() -> ApiStub.shows(root, "星河旅店"));
		Fragment books = home.getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG);

		// The tabs are switched one after another; after the last, Me is the one shown.
		Fragment[] others = {tab(R.id.rbChoiceness, ChoicenessFragment.TAG),
				tab(R.id.rbCommunity, CommunityFragment.TAG), tab(R.id.rbSearch, SearchBookFragment.TAG),
				tab(R.id.rbMe, MineFragment.TAG)};
		assertTrue(others[3].isVisible());
		assertFalse(books.isVisible());

		// assertSame proves that choosing the books tab again reuses its fragment instead of
		// making a new one; the others stay added but hidden.
		assertSame(books, tab(R.id.rbBooks, BooksFragment.TAG));
		assertTrue(books.isVisible());
		for (Fragment f : others) {
			assertTrue(f.isAdded() && f.isHidden());
		}
		// 每个页签只有一个 Fragment
		assertEquals(5, home.getSupportFragmentManager().getFragments().size());
	}

	private Dialog back() {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The latest dialog is the one the back press opened, and the assert checks that it is
		// showing.
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		return exit;
	}

	@Test
	public void backAsksAndOkFinishesEveryOpenScreen() {
		showTab(null, R.id.rbBooks);
		// A second activity, open alongside home, lets the test check that OK finishes other
		// screens too.
		Activity other = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

		back().findViewById(R.id.btOK).performClick();
		// The idle runs what the OK click posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void backCancelledStaysHome() {
		showTab(null, R.id.rbBooks);
		Dialog exit = back();

		exit.findViewById(R.id.btCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aShelfBookWithNewChaptersMarksTheMeTab() {
		StartTest.storedUser("reader01", 1, "123456");
		BookInfo shelved = new BookInfo();
		shelved.userId = "1";
		shelved.id = "1001";
		shelved.title = "青石巷的猫";
		shelved.chapter_count = "3";
		// The shelf copy records three chapters; the server's book 1001 has four.
		BookShelfDao.getInstance(context).insertOrUpdateBook(shelved);
		// 上次登录在三天前,之后第四章更新了
		String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
				.format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
		// The key is the username followed by -lastlogin. Locale.ROOT keeps the yyyy-MM-dd HH:mm
		// digits ASCII whatever the JVM locale is.
		PreferenceUtil.putString(context, "reader01-lastlogin", threeDaysAgo);

		openTab(R.id.rbBooks);

		// The Me tab button becomes selected as the mark. By then the shelf row has been updated
		// to the server's chapter count.
		ApiStub.await(() -> home.findViewById(R.id.rbMe).isSelected());
		assertEquals("4", BookShelfDao.getInstance(context).getBookByBid("1", "1001").chapter_count);
	}
}
