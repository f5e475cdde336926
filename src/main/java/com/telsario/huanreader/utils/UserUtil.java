/*
 * Helpers for the logged-in user: a check whether a friend record is the user, and a check for
 * updated books at login. getLastLogintime reads the saved last-login time and asks the server
 * which books have changed since then. The answer is stored in ChatReaderApplication, copied into
 * the local shelf and record rows, and announced with a BOOK_UPDATE broadcast.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.content.Intent;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.activity.HomeActivity;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.FriendInfo;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.http.request.IsBookUpdateRequest;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class UserUtil {
	/**
	 * Compares the friend's user id string with the current user's numeric id rendered as text.
	 */
	public static boolean isSelf(FriendInfo fin){
		return fin.getUserid().equals("" + ChatReaderApplication.userInfo.id);
	}
	public static void getLastLogintime(final Context mctx, final String userName) {
		// The last-login time is stored per user under the key "<userName>-lastlogin".
		String lastLoginTime = PreferenceUtil.getString(mctx, userName + "-lastlogin");
		ChatReaderApplication.loginTime = lastLoginTime;
		isBookUpdate(mctx, userName);
	}
	private static void isBookUpdate(final Context mctx, final String userName) {
		IsBookUpdateRequest isBookUpdateRequest = new IsBookUpdateRequest();
		RequestParams params = new RequestParams();
		params.add("Date", ChatReaderApplication.loginTime);
		params.add("UN", XorValue.getEncode(userName, "YOUR_XOR_KEY"));
		isBookUpdateRequest.post("http://if.novelapp.example/Product/CheckList.aspx", params, new IsBookUpdateRequest.BookUpdateListener() {

			@Override
			public void success (int statusCode, ArrayList<String> novelids, Map<String, String> counts, String statusMsg) {
				// The saved time advances on every successful reply, even when no ids come back,
				// so the next check only covers changes after this moment.
				PreferenceUtil.putString(mctx, userName + "-lastlogin",  ToolUtil.getCurrentTimeTransToYMDHM());
				if(novelids != null){
					ChatReaderApplication.updateNovelids = novelids;
					ChatReaderApplication.updateChapterCounts = counts;
					Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
					// The broadcast extra tells listeners whether any book changed; local rows are
					// updated only when there is at least one id.
					if (ChatReaderApplication.updateNovelids.size() > 0) {
						intent.putExtra("isSelected", true);
						updateBook(mctx);
					}else{
						intent.putExtra("isSelected", false);
					}
					mctx.sendBroadcast(intent);
				}
				
			}
			@Override
			public void fail (int statusCode, String statusMsg) {
				// On failure the update list is cleared and listeners are told that nothing
				// changed.
				ChatReaderApplication.updateNovelids = null;
				Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
				intent.putExtra("isSelected", false);
				mctx.sendBroadcast(intent);
			}
		});
	}
	/**
	 * For each updated book id, writes the new chapter count into both the shelf entry and the
	 * reading record, where each exists.
	 */
	private static void updateBook(Context cxt){
		String uid = String.valueOf(ChatReaderApplication.userInfo.id);
		for(String id : ChatReaderApplication.updateNovelids){
			BookInfo binfo = BookShelfDao.getInstance(cxt).getBookByBid(uid, id);
			String chapterCount = ChatReaderApplication.updateChapterCounts.get(id);
			if(binfo != null){
				binfo.chapter_count = chapterCount;
				BookShelfDao.getInstance(cxt).insertOrUpdateBook(binfo);
			}
			
			binfo = BookShelfDao.getInstance(cxt).getBookRecordByBid(uid, id);
			if(binfo != null){
				binfo.chapter_count = chapterCount;
				BookShelfDao.getInstance(cxt).insertOrUpdateBookRecord(binfo);
			}
		}
	}
}
