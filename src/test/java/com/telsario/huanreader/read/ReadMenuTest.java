/*
 * Drives the popup menu that a tap in the middle of a page opens, reaching each control through
 * the latest PopupWindow that Robolectric recorded. The helpers therefore always address whichever
 * popup opened last: the menu itself, the settings, the chapter list, the more panel or the share
 * panel. Tests cover night and background switching, and spacing and font size changing the page
 * count. They also cover the chapter list's sort and jump, the shelf toggle, and the back arrow
 * saving the place. Finally they cover the more panel's detail, shortcut and share, with the
 * shortcut's intent replayed through LoadingActivity as a home screen would.
 */
package com.telsario.huanreader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.activity.LoadingActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The reader's menu, opened by a tap in the middle of a page. */
public class ReadMenuTest extends ReaderTest {

	/**
	 * After a submenu opens this returns that submenu, not the main menu, which is why tests that
	 * come back to the menu keep their own reference to it.
	 */
	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void click(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	private String menuText(int id) {
		return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
	}

	private void openMenu() {
		// MIDDLE is x 160, the centre of the 320 dp wide screen, where a tap opens the menu
		// instead of turning a page.
		tap(MIDDLE);
		until(() -> popup() != null && popup().isShowing());
	}

	/**
	 * Read as a ColorDrawable's color so it can be compared with the color resources the switches
	 * apply.
	 */
	private int background() {
		return ((ColorDrawable) reader.findViewById(R.id.novelread_linear).getBackground()).getColor();
	}

	@Test
	public void theMenuSwitchesNightDayAndBackgroundsAndRepagesForSpacingAndFontSize() {
		openFromDetail("1001");
		openMenu();

		click(R.id.tvNight);
		assertEquals("日间", menuText(R.id.tvNight));
		assertEquals(reader.getColor(R.color.read_bg_night), background());
		click(R.id.tvNight);
		assertEquals("夜间", menuText(R.id.tvNight));
		assertEquals(3, CommonUtils.getReadRecord(reader).getNovelReadBgType()); // the day's own background
		click(R.id.tvSetting);
		// tvSetting opens the settings popup, and vBg4 is then looked up in that newer popup.
		click(R.id.vBg4);
		assertEquals(reader.getColor(R.color.read_bg_green), background());

		// Smaller spacing fits a whole chapter on one page of this 104 dp high screen, and a
		// larger font pushes it back to two, so pages() shows the text was paged again each time.
		click(R.id.tvSpaceSmall);
		until(() -> pages() == 1);
		click(R.id.tvFontPlus);
		until(() -> pages() == 2);
		assertEquals("20", menuText(R.id.tvFontSize));
	}

	/** On a screen where the list shows three rows of the four chapters. */
	@Test
	@Config(qualifiers = "w320dp-h190dp")
	public void theChapterListSortsGoesToTheEndsAndOpensAChapter() {
		openFromDetail("1001");
		openMenu();
		click(R.id.tvChapterList);
		XListView list = popup().getContentView().findViewById(R.id.lvChapters);
		until(() -> list.getAdapter().getCount() == 6); // the refresh head, 4 chapters, the load-more foot

		// Sorting reverses the list, so position 1, the first chapter row after the refresh head,
		// becomes the fourth chapter.
		click(R.id.tvSort);
		until(() -> "第四章 三点钟".equals(((TChapterListData) list.getItemAtPosition(1)).chapter_name));
		// tvGo jumps to the far end: first to the bottom, where row 4 becomes visible, then back
		// to the top at row 1.
		click(R.id.tvGo);
		until(() -> list.getFirstVisiblePosition() > 1 && list.getLastVisiblePosition() >= 4);
		click(R.id.tvGo);
		until(() -> list.getFirstVisiblePosition() == 1);

		// In the reversed list rows 1 to 4 hold chapters four down to one, so row 3 is the second
		// chapter; picking it opens that chapter and closes the menu.
		list.performItemClick(null, 3, 3);
		until(() -> "第二章 旧书店".equals(chapter()));
		assertFalse(popup().isShowing());
	}

	@Test
	public void aChapterPickedAfterTheMenuIsClosedByATapOutsideIsOpened() {
		openFromDetail("1001");
		openMenu();
		// Kept because popup() will next return the chapter list, while it is the menu that a tap
		// outside dismisses.
		PopupWindow menu = popup();
		click(R.id.tvChapterList);
		XListView list = popup().getContentView().findViewById(R.id.lvChapters);
		until(() -> list.getAdapter().getCount() == 6);
		menu.dismiss(); // 点在菜单外

		// Unsorted, row 2 is the second chapter, since row 0 is the refresh head.
		list.performItemClick(null, 2, 2);
		until(() -> "第二章 旧书店".equals(chapter()));
	}

	/** The shortcut tapped on a phone where no one has signed in: the book, then its detail. */
	@Test
	public void theShortcutWithNoOneSignedInOpensTheBookAndItsDetail() {
		// With no one signed in, LoadingActivity gets only the book id under bInfo and must still
		// open the reader at its first chapter.
		ApiStub.signOut();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("bInfo", "1001")).setup().get();
		// ApiStub.await rather than until, because until draws the reader, which does not exist
		// yet.
		ApiStub.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
		show(shadowOf(loading).getNextStartedActivity());
		assertEquals("第一章 雨后的巷口", chapter());

		openMenu();
		// tvMore opens the more panel, so tvDetail is found in that panel as the latest popup.
		click(R.id.tvMore);
		click(R.id.tvDetail);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		ApiStub.await(() -> detail.findViewById(R.id.btnRead).isEnabled());
		assertTrue(ApiStub.shows(detail.getWindow().getDecorView(), "青石巷的猫"));
	}

	@Test
	public void moreOpensTheDetailAddsAShortcutThatReopensTheBookAndShares() {
		openFromDetail("1001");
		openMenu();
		// The menu's own view is kept so tvMore can be clicked again after each action leaves
		// another popup as the latest.
		View menu = popup().getContentView();

		menu.findViewById(R.id.tvMore).performClick();
		click(R.id.tvDetail);
		Intent detail = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("bid"));

		menu.findViewById(R.id.tvMore).performClick();
		click(R.id.tvAddDesk);
		// The shortcut is picked from all recorded broadcasts by its action, not by its position.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> NovelReadOnlineActivity.ACTION_ADD_SHORTCUT.equals(i.getAction())).findFirst().get();
		assertEquals("青石巷的猫", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		menu.findViewById(R.id.tvMore).performClick();
		click(R.id.tvShare);
		click(R.id.tvShareQQ);
		// The share platform reports completion on the calling thread, so the toast is read
		// without waiting.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// the shortcut, tapped on the home screen, starts the app with the signed-in user it keeps
		UserDao.getInstance(reader).insertOrUpdateUser(ChatReaderApplication.userInfo);
		// The intent stored under EXTRA_SHORTCUT_INTENT is what the home screen launches when the
		// shortcut is tapped.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
				(Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
		ApiStub.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
		show(shadowOf(loading).getNextStartedActivity());
		assertEquals("第一章 雨后的巷口", chapter());
	}

	@Test
	public void theShelfButtonAddsAndRemovesTheBookEvenWhenTheMenuIsClosedFirst() {
		// The first label shows book 1003 is not on the shelf at the start.
		openFromDetail("1003");
		openMenu();
		assertEquals("加入书架", menuText(R.id.tvAdd));

		click(R.id.tvAdd);
		// The menu's backdrop is clicked right after adding, so the shelf change has to complete
		// with the menu already closed.
		click(R.id.rlReadPopup);
		// the shelf tab is told, though the menu is gone
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "bookshelf_delete".equals(i.getAction()) && i.getIntExtra("flag", 0) == 1));
		assertNotNull(BookShelfDao.getInstance(reader).getBookByBid("1", "1003"));
		openMenu();
		assertEquals("移出书架", menuText(R.id.tvAdd));

		click(R.id.tvAdd);
		// The test waits for the label to flip back, then checks that the local shelf no longer
		// has the book.
		until(() -> "加入书架".equals(menuText(R.id.tvAdd)));
		assertNull(BookShelfDao.getInstance(reader).getBookByBid("1", "1003"));
	}

	@Test
	public void theBackArrowSavesThePlaceAndLeaves() {
		openFromDetail("1001");
		// RIGHT, x 300, turns to page 1, so the saved place differs from the first page.
		tap(RIGHT);
		until(() -> page() == 1);
		openMenu();

		click(R.id.ivBack);
		assertTrue(reader.isFinishing());
		// The record's site holds the page the reader was on, "1", written as the arrow closed it.
		assertEquals("1", BookShelfDao.getInstance(reader).getBookRecordByBid("1", "1001").site);
	}
}
