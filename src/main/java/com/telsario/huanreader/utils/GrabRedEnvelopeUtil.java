/*
 * Drives the red-packet panel on the reading page as a lazily created singleton. initCxt and
 * setView must run before any click, because hidePanel needs the context and every handler uses
 * the stored views. A panel click either collapses the panel into a small icon (isGrab false) or
 * opens the earliest packet of the current book (isGrab true). The open request's result fills the
 * got-it or missed-it layout shown under a cover, and a click on the cover hides everything,
 * including the root.
 */
package com.telsario.huanreader.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.RedPacketInfo;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RedPacketOpenRequest;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import java.util.List;
import java.util.Map;

/**
 * 阅读页的红包面板。倒计时时（isGrab为false）点面板收成小图标，点小图标展开；可抢时（isGrab为true）
 * 点面板拆开最早的红包，显示抢到/没抢到，点遮罩关闭。
 */
public class GrabRedEnvelopeUtil {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static GrabRedEnvelopeUtil instance;
	/** 面板收起的设置项 **/
	private static final String HIDDEN_KEY = "grab_red_packet_hidden";
	/** 红包是否可抢，由阅读页设置 **/
	public boolean isGrab;
	private Context mCxt;
	private RelativeLayout rlRoot, rlCover;
	private LinearLayout llRedPackets, llGrabed, llNoGrabed;
	private ImageView ivGrabRight;
	private TextView tvName, tvDesc, tvName1, tvDesc1;
	private ImageView ivAuthorHead;

	public static GrabRedEnvelopeUtil getInstance() {
		if (instance == null) {
			instance = new GrabRedEnvelopeUtil();
		}
		return instance;
	}

	public void initCxt(Context cxt) {
		this.mCxt = cxt;
	}

	public void setView(RelativeLayout rlRoot, RelativeLayout rlCover, LinearLayout llRedPackets, ImageView ivGrabRight,
			LinearLayout llGrabed, TextView tvName, TextView tvDesc, LinearLayout llNoGrabed, TextView tvName1,
			TextView tvDesc1, ImageView ivAuthorHead) {
		this.rlRoot = rlRoot;
		this.rlCover = rlCover;
		this.llRedPackets = llRedPackets;
		this.ivGrabRight = ivGrabRight;
		this.llGrabed = llGrabed;
		this.tvName = tvName;
		this.tvDesc = tvDesc;
		this.llNoGrabed = llNoGrabed;
		this.tvName1 = tvName1;
		this.tvDesc1 = tvDesc1;
		this.ivAuthorHead = ivAuthorHead;

		llRedPackets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isGrab) {
					grab();
				} else {
					hidePanel(true);
				}
			}
		});
		ivGrabRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel(false);
			}
		});
		rlCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/** 收起为小图标，或展开，并记住 **/
	private void hidePanel(boolean hidden) {
		llRedPackets.setVisibility(hidden ? View.GONE : View.VISIBLE);
		ivGrabRight.setVisibility(hidden ? View.VISIBLE : View.GONE);
		// The collapsed state is saved under HIDDEN_KEY, so true means the icon is shown in place
		// of the panel.
		PreferenceUtil.putBoolean(mCxt, HIDDEN_KEY, hidden);
	}

	/** 拆当前书最早的红包 **/
	private void grab() {
		String novelid = ChatReaderApplication.current_novelid;
		List<String> times = ChatReaderApplication.times.get(novelid);
		Map<String, RedPacketInfo> packets = ChatReaderApplication.packets.get(novelid);
		// When the current book has no scheduled packet, the click does nothing and isGrab stays
		// true. Otherwise isGrab is cleared before the request, so further panel clicks collapse
		// the panel instead of opening another packet, and nothing in this class sets it back to
		// true.
		if (times == null || times.isEmpty()) {
			return;
		}
		// 防止重复点击
		isGrab = false;
		// 轮询服务按开始时间排好序，已结束的会被去掉
		RedPacketInfo info = packets.get(times.get(0));
		// 谁发的红包
		tvName.setText(info.nickname);
		tvName1.setText(info.nickname);
		ImageTools.setHeadImage(ivAuthorHead, info.icon);
		// The sender's nickname and avatar are set before the request, so both result layouts show
		// them. Only the single-object onSuccess shows the win, and the paged overload is left
		// empty.
		new RedPacketOpenRequest().get(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				showResult(llGrabed, tvDesc, codemessge);
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
				showResult(llNoGrabed, tvDesc1, codemessge);
			}
		}, info.id);
	}

	private void showResult(LinearLayout llResult, TextView tvResult, String msg) {
		// The cover is shown together with the result, so a tap on it reaches close.
		rlCover.setVisibility(View.VISIBLE);
		llResult.setVisibility(View.VISIBLE);
		tvResult.setText(msg);
	}

	/** 关闭结果和整个红包面板 **/
	private void close() {
		rlCover.setVisibility(View.GONE);
		llGrabed.setVisibility(View.GONE);
		llNoGrabed.setVisibility(View.GONE);
		// close also hides rlRoot, so the whole panel stays gone until other code shows it again.
		rlRoot.setVisibility(View.GONE);
	}
}
