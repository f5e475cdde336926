/*
 * A full-screen reading menu whose buttons mostly forward to a ReadPopupInterface. That interface
 * must be set through setChapterPopupInterface before any tap or brightness change, since the
 * handlers call it directly. Font size and brightness are changed by reading the CommonUtils read
 * record, editing it and saving it back. The caller syncs the controls with setBrightnessBar,
 * setFontSize, setNovelReadBgType and setCollected.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.utils.BrightnessUtil;
import com.telsario.huanreader.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 阅读菜单：点页面中间弹出。顶部返回、书架、订阅、打赏、更多；底部目录、评论、夜间/日间、设置
 * （亮度、字号、行距、背景）。各操作交给ReadPopupInterface，须在点击前设置。
 */
public class ReadPopup extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/** 夜间模式的背景类型 **/
	public static final int TYPE_NIGHT = 1;
	/**
	 * 各背景类型的背景和文字颜色，按类型取：0 恢复夜间前的类型（此处占位），1 夜间，2 白，3 橙（默认），4 绿，5 蓝
	 */
	public static final List<Integer> READ_BG = Arrays.asList(R.drawable.novelread_bookbg_orange,
			R.color.read_bg_night, R.color.read_bg_white, R.drawable.novelread_bookbg_orange,
			R.color.read_bg_green, R.color.read_bg_blue);
	/**
	 * Indexed by background type like READ_BG; only type 1, night, uses the night text colour.
	 */
	public static final List<Integer> READ_FONT_COLOR = Arrays.asList(R.color.chapter_day,
			R.color.chapter_night, R.color.chapter_day, R.color.chapter_day,
			R.color.chapter_day, R.color.chapter_day);
	/**
	 * The menu steps the size by 2 within 12 to 30 inclusive.
	 */
	private static final int FONT_MIN = 12;
	private static final int FONT_MAX = 30;

	private Activity mActivity;
	private Context mCxt;
	private String bid;
	private View contentView;
	private ReadPopupInterface popupInterface;
	private RelativeLayout rlTitle;
	private LinearLayout llSetting;
	private TextView tvAdd, tvNight, tvFontSize, tvSpaceSmall, tvSpaceMiddle, tvSpaceLarge;
	private SeekBar sbBrightness;
	private CheckBox cbSystem;
	private boolean isCollected;
	private int novelReadBgType;

	/**
	 * setBarBrightness casts the activity to NovelReadOnlineActivity, so the menu must be opened
	 * from that screen.
	 */
	public ReadPopup(Activity activity, Context context, String bid) {
		super(activity);
		this.mActivity = activity;
		this.mCxt = context;
		this.bid = bid;
		contentView = LayoutInflater.from(activity).inflate(R.layout.layout_read_popup, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full screen, so taps outside the panels land on rlReadPopup and close the menu.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		rlTitle = (RelativeLayout) contentView.findViewById(R.id.rlTitle);
		llSetting = (LinearLayout) contentView.findViewById(R.id.llSetting);
		tvAdd = (TextView) contentView.findViewById(R.id.tvAdd);
		tvNight = (TextView) contentView.findViewById(R.id.tvNight);
		tvFontSize = (TextView) contentView.findViewById(R.id.tvFontSize);
		tvSpaceSmall = (TextView) contentView.findViewById(R.id.tvSpaceSmall);
		tvSpaceMiddle = (TextView) contentView.findViewById(R.id.tvSpaceMiddle);
		tvSpaceLarge = (TextView) contentView.findViewById(R.id.tvSpaceLarge);
		sbBrightness = (SeekBar) contentView.findViewById(R.id.sbBrightness);
		cbSystem = (CheckBox) contentView.findViewById(R.id.cbSystem);

		// The vBg2 to vBg5 buttons map to background types 2 to 5; night, type 1, is reached only
		// through tvNight.
		int[] ids = { R.id.rlReadPopup, R.id.ivBack, R.id.tvMore, R.id.tvReward, R.id.tvBuy, R.id.tvAdd,
				R.id.tvChapterList, R.id.tvComment, R.id.tvNight, R.id.tvSetting, R.id.tvFontMinus,
				R.id.tvFontPlus, R.id.tvSpaceSmall, R.id.tvSpaceMiddle, R.id.tvSpaceLarge, R.id.vBg2,
				R.id.vBg3, R.id.vBg4, R.id.vBg5, R.id.cbSystem };
		for (int id : ids) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		sbBrightness.setOnSeekBarChangeListener(this);

		// 书架里有这本书即为已收藏
		setCollected(BookShelfDao.getInstance(mCxt).getBookByBid(String.valueOf(ChatReaderApplication.userInfo.id), bid) != null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlReadPopup: //点空白处关闭
			dismiss();
			break;
		case R.id.ivBack:
			dismiss();
			popupInterface.exit();
			break;
		case R.id.tvMore:
			popupInterface.more(rlTitle);
			break;
		case R.id.tvReward:
			popupInterface.reward();
			break;
		case R.id.tvBuy:
			popupInterface.buy();
			break;
		case R.id.tvAdd: //true表示已在书架，要移出
			// Passes the current state but does not flip it; the label changes only when the
			// caller calls setCollected.
			popupInterface.add(isCollected);
			break;
		case R.id.tvChapterList:
			popupInterface.chapterList();
			break;
		case R.id.tvComment:
			popupInterface.gotoCommentList();
			break;
		case R.id.tvNight: //夜间时恢复原来的背景
			// With the current type 1 this sends 0, asking the reading page to restore the earlier
			// background; any other type sends 1.
			changeBg(novelReadBgType == TYPE_NIGHT ? 0 : TYPE_NIGHT);
			break;
		case R.id.tvSetting:
			llSetting.setVisibility(llSetting.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tvFontMinus:
			changeFontSize(-2);
			break;
		case R.id.tvFontPlus:
			changeFontSize(2);
			break;
		case R.id.tvSpaceSmall:
			// setFontSize re-reads the record, so the highlight moves only if the interface saved
			// the new spacing before returning.
			popupInterface.updateVSpace(5);
			setFontSize();
			break;
		case R.id.tvSpaceMiddle:
			popupInterface.updateVSpace(10);
			setFontSize();
			break;
		case R.id.tvSpaceLarge:
			popupInterface.updateVSpace(20);
			setFontSize();
			break;
		case R.id.vBg2:
			changeBg(2);
			break;
		case R.id.vBg3:
			changeBg(3);
			break;
		case R.id.vBg4:
			changeBg(4);
			break;
		case R.id.vBg5:
			changeBg(5);
			break;
		case R.id.cbSystem:
			changeSystemBrightness(cbSystem.isChecked());
			break;
		}
	}

	private void changeBg(int type) {
		popupInterface.changeNightOrDay(type);
		// 类型0由阅读页换成原来的类型后保存，故重新读取
		setNovelReadBgType(CommonUtils.getReadRecord(mCxt).getNovelReadBgType());
	}

	/** 字号加减，保存后重新分页 **/
	private void changeFontSize(int step) {
		TNovelFontData data = CommonUtils.getReadRecord(mCxt);
		// Out-of-range results change nothing: 30 + 2 = 32 or 12 - 2 = 10 returns before saving or
		// calling back.
		int size = data.getFontSize() + step;
		if (size < FONT_MIN || size > FONT_MAX) {
			return;
		}
		data.setFontSize(size);
		// Any manual change marks the size as no longer the default.
		data.setFontDefault(false);
		CommonUtils.saveReadRecord(mCxt, data);
		tvFontSize.setText(String.valueOf(size));
		popupInterface.updateFontSize(size);
	}

	/** 跟随系统亮度，或用进度条的亮度 **/
	private void changeSystemBrightness(boolean system) {
		if (system) {
			TNovelFontData data = CommonUtils.getReadRecord(mCxt);
			data.setSystem(true);
			BrightnessUtil.startAutoBrightness(mActivity);
			// Only the system flag changes; the stored brightness is kept for when the user
			// switches back.
			CommonUtils.saveReadRecord(mCxt, data);
		} else {
			// Unchecking applies the bar's current value at once.
			setBarBrightness(sbBrightness.getProgress());
		}
	}

	/** 不跟随系统，用进度条的亮度：保存后设到阅读页窗口 **/
	private void setBarBrightness(int progress) {
		TNovelFontData data = CommonUtils.getReadRecord(mCxt);
		data.setSystem(false);
		// Progress is divided by 100, so 65 is saved as 0.65.
		data.setBrightness(progress / 100f);
		CommonUtils.saveReadRecord(mCxt, data);
		// 菜单只由阅读页弹出
		((NovelReadOnlineActivity) mActivity).setBrightness(data.getBrightness());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 手动调亮度即不再跟随系统
		if (fromUser) {
			setBarBrightness(progress);
			cbSystem.setChecked(false);
		}
		// Forwarded on every change, including ones made in code.
		popupInterface.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		popupInterface.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** 书架按钮的状态 **/
	public void setCollected(boolean collected) {
		this.isCollected = collected;
		tvAdd.setText(collected ? R.string.read_menu_remove : R.string.read_menu_add);
	}

	/** 当前背景类型：夜间时按钮显示“日间” **/
	public void setNovelReadBgType(int type) {
		this.novelReadBgType = type;
		tvNight.setText(type == TYPE_NIGHT ? R.string.read_menu_day : R.string.read_menu_night);
	}

	/** 显示菜单，收起设置面板 **/
	public void showTool() {
		// Only collapses the settings panel; the popup is shown by the caller.
		llSetting.setVisibility(View.GONE);
	}

	/** 亮度控件按阅读设置显示 **/
	public void setBrightnessBar() {
		TNovelFontData data = CommonUtils.getReadRecord(mCxt);
		cbSystem.setChecked(data.isSystem());
		// The inverse of setBarBrightness: 0.65 becomes 65.
		sbBrightness.setProgress((int) (data.getBrightness() * 100));
	}

	/** 字号、行距控件按阅读设置显示 **/
	public void setFontSize() {
		TNovelFontData data = CommonUtils.getReadRecord(mCxt);
		tvFontSize.setText(String.valueOf(data.getFontSize()));
		// Each button matches one stored spacing of 5, 10 or 20; any other value leaves none
		// selected.
		tvSpaceSmall.setSelected(data.getvSpace() == 5);
		tvSpaceMiddle.setSelected(data.getvSpace() == 10);
		tvSpaceLarge.setSelected(data.getvSpace() == 20);
	}

	public void setChapterPopupInterface(ReadPopupInterface popupInterface) {
		this.popupInterface = popupInterface;
	}

	public interface ReadPopupInterface {
		/** 换背景：0 恢复夜间前的背景，1 夜间，2-5 各背景 **/
		void changeNightOrDay(int type);

		void more(RelativeLayout relativeTitle);

		/** @param add true表示已在书架 **/
		void add(Boolean add);

		void exit();

		void chapterList();

		/** @param size 字号(sp) **/
		void updateFontSize(int size);

		/** @param space 行距(dp) **/
		void updateVSpace(int space);

		void gotoCommentList();

		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void buy();

		void reward();
	}
}
