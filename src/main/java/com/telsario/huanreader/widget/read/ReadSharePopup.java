/*
 * Builds one set of share parameters from a BookInfo in the constructor and reuses it for
 * whichever platform button is tapped. share dismisses the popup, then passes the platform and the
 * parameters to ThirdShare. Its listener shows a toast on success or failure and nothing on
 * cancel.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.third.ThirdShare;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.HashMap;

/**
 * 阅读页分享：书名、简介、封面分享到QQ、QQ空间、微信、微博（同书籍详情页的分享内容）
 */
public class ReadSharePopup extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	private Context mCxt;
	private View contentView;
	private Platform.ShareParams sparam;
	private ThirdShare thirdShare = new ThirdShare();

	public ReadSharePopup(Activity activity, Context context, BookInfo bInfo) {
		super(activity);
		this.mActivity = activity;
		this.mCxt = context;
		contentView = LayoutInflater.from(activity).inflate(R.layout.layout_read_share_popup, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full width but only as tall as its content.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		contentView.findViewById(R.id.tvShareQQ).setOnClickListener(this);
		contentView.findViewById(R.id.tvShareQZone).setOnClickListener(this);
		contentView.findViewById(R.id.tvShareWechat).setOnClickListener(this);
		contentView.findViewById(R.id.tvShareWeibo).setOnClickListener(this);
		contentView.findViewById(R.id.btnCancel).setOnClickListener(this);

		sparam = new Platform.ShareParams();
		sparam.setTitle(bInfo.getTitle());
		sparam.setTitleUrl("http://share.example/reader");
		String brief = bInfo.getShortdesc();
		// 简介最多139字
		if (StringUtil.isNotBlank(brief) && brief.length() >= 140) {
			brief = brief.substring(0, 139);
		}
		sparam.setText(brief);
		sparam.setImageUrl(bInfo.getLargeCover());
		sparam.setSite(mActivity.getString(R.string.app_name));
		sparam.setSiteUrl("http://share.example/reader");
		sparam.setShareType(4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvShareQQ:
			share(QQ.NAME);
			break;
		case R.id.tvShareQZone:
			share(QZone.NAME);
			break;
		case R.id.tvShareWechat:
			share(Wechat.NAME);
			break;
		case R.id.tvShareWeibo:
			share(SinaWeibo.NAME);
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}

	private void share(String platform) {
		// The popup closes before the share starts, so it is gone whatever the outcome.
		dismiss();
		thirdShare.share(ShareSDK.getPlatform(platform), sparam, new ThirdShare.ThirdShareListener() {

			@Override
			public void share(HashMap<String, Object> data, int action) {
				// The toasts use mCxt, which must still be usable when the share result comes
				// back.
				ToolUtil.Toast(mCxt, "分享成功");
			}

			@Override
			public void cancel(String message, int action) {
			}

			@Override
			public void fail(Throwable t, int action) {
				ToolUtil.Toast(mCxt, "分享失败");
			}
		});
	}
}
