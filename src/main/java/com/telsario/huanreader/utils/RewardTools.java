/*
 * Drives a tipping menu on a reading screen. initView binds the views. show or loadAndToggleMenu
 * then fetch the prop list and build a ComposerLayout fan with one button per prop. Tapping a prop
 * checks login, refreshes the user from the server and compares the price with the balance; it
 * then either opens a recharge dialog or posts the reward, plays a finish animation and notifies
 * the RewardNovelListener. One Handler times both the attention animation on the floating icon and
 * the hiding of the finish animation. initView must run first, because the other methods use the
 * views it stores.
 */
package com.telsario.huanreader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.LoginActivity;
import com.telsario.huanreader.activity.NovelReadOnlineActivity;
import com.telsario.huanreader.bean.RewardPropsData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.dialog.RechargeDialog;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.http.request.GetUserInfoRequest;
import com.telsario.huanreader.http.request.RewardPropsListRequest;
import com.telsario.huanreader.http.request.RewardRequest;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("NewApi")
public class RewardTools implements View.OnClickListener{
	private String bid;
	private UserInfo userInfo;
	private List<RewardPropsData> prosList;
	/**
	 * Drawable ids parallel to prosList by index; reward() finds a prop by looking up the clicked
	 * button's id here, so both lists must stay in the same order.
	 */
	private int [] imgresList;
	private RechargeDialog dialog;
	private Activity act;
	private ComposerLayout clayout;
	
	private ImageView ivRewardFinish;
	private TextView tvRewardAdded;
	/**
	 * Interval in milliseconds between repeats of the icon attention animation, so 600000 means it
	 * replays every ten minutes.
	 */
	private Long rewardTime = 600000L;
	private ImageView rewardViewAnim;
	private ImageView rewardView;
	/**
	 * Overlay shown while the menu is expanded; tapping it collapses the menu through onClick.
	 */
	private LinearLayout llCover;
	
	
	/**
	 * Must run before any other method. The reward icon stays disabled until the prop list has
	 * loaded and the menu has been built.
	 */
	public void initView(Activity act, String bid, RewardNovelListener listener, View rootView){
		this.act = act;
		this.bid = bid;
		this.listener = listener;
		clayout = (ComposerLayout) rootView.findViewById(R.id.clRewaed);
		llCover = (LinearLayout) rootView.findViewById(R.id.llCover);
		rewardViewAnim = (ImageView) rootView.findViewById(R.id.ivRewardAnim);
		rewardView = (ImageView) rootView.findViewById(R.id.ivReward);
		ivRewardFinish = (ImageView) rootView.findViewById(R.id.ivRewardFinish);
		tvRewardAdded = (TextView) rootView.findViewById(R.id.tvRewardValue);
		clayout = (ComposerLayout) rootView.findViewById(R.id.clRewaed);
		rewardView.setEnabled(false);
		llCover.setOnClickListener(this);
		rewardViewAnim.setOnClickListener(this);
		rewardView.setOnClickListener(this);
		// The online reader uses a different icon: a 40dp square with 25dp bottom and 10dp right
		// margins. The cast assumes the icon's parent is a RelativeLayout.
		if(act instanceof NovelReadOnlineActivity){
			rewardView.setImageResource(R.drawable.night);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rewardView.getLayoutParams();
			params.width = ToolUtil.dpToPx(act, 40);
			params.height = params.width;
			params.bottomMargin = ToolUtil.dpToPx(act, 25);
			params.rightMargin = ToolUtil.dpToPx(act, 10);
			rewardView.setLayoutParams(params);
		}
	}
	/**
	 * Preloads the props without opening the menu; passing a null listener also suppresses the
	 * failure toast.
	 */
	public void show(){
		if(this.prosList == null || this.prosList.isEmpty()){
			initRewardProsData(null);
		}
	}
	/**
	 * Loads the props first and opens the menu once they arrive; if they are already loaded, it
	 * toggles the menu at once.
	 */
	public void loadAndToggleMenu(){
		if(this.prosList == null || this.prosList.isEmpty()){
			initRewardProsData(new RewardProsListListenerImpl());
		}else{
			clayout.rlButton.callOnClick();
		}
	}
	
	private class RewardProsListListenerImpl implements RewardProsListListener{
		@Override
		public void success() {
			toggleMenu();
		}
	}
	public void toggleMenu(){
		if(clayout != null){
			clayout.rlButton.callOnClick();
		}
	}
	
	/**
	 * Fetches the props, maps each one by name to a drawable, and builds the fan menu. The
	 * callback runs only when the list is non-empty, so an empty result leaves the menu unbuilt
	 * and the icon disabled.
	 */
	private void initRewardProsData(final RewardProsListListener listener){
		new RewardPropsListRequest().get("http://if.novelapp.example/Product/Props/List.aspx", null, new RewardPropsListRequest.RewardPropsListListener() {
			@Override
			public void success (int statusCode, List<RewardPropsData> list) {
				if(list != null && list.size() > 0){
					int size = list.size();
					imgresList = new int[size];
					prosList = list;
					// A name that matches none of the six constants leaves a 0 in its slot.
					for(int i=0;i<size;i++){
						RewardPropsData item = list.get(i);
						if(item.getName().equals(RewardPropsData.FAN_TUAN)){
							imgresList[i] = R.drawable.icon_rice_balls;
						}else if(item.getName().equals(RewardPropsData.TANG_YUAN)){
							imgresList[i] = R.drawable.icon_glue_pudding;
						}else if(item.getName().equals(RewardPropsData.ZONG_ZI)){
							imgresList[i] = R.drawable.icon_dumplings;
						}  else if(item.getName().equals(RewardPropsData.JIANG_SHAN)){
							imgresList[i] = R.drawable.icon_bucket;
						} else if(item.getName().equals(RewardPropsData.MI_XIAN)){
							imgresList[i] = R.drawable.icon_rice_noodle;
						} else if(item.getName().equals(RewardPropsData.MA_TUAN)){
							imgresList[i] = R.drawable.icon_sesame_balls;
						} 
						
					}
					clayout.init (imgresList, R.drawable.icon_composer_button, 0, 0, ComposerLayout.CENTERBOTTOM, ToolUtil.dpToPx(act, 120), 300, new ComposerLayout.OnComposerLayoutChangeListener () {

						// Opening the menu cancels the pending attention loop and hides both
						// floating icons at once.
						@Override
						public void expandLayout() {
							handler.removeCallbacks(runnable);
							handler.postDelayed(hideIconsRunnable, 0);
							llCover.setVisibility(View.VISIBLE);
						}

						@Override
						public void collapseLayout() {
							llCover.setVisibility(View.GONE);
							handler.postDelayed(runnable, 2000);
							rewardView.setVisibility(View.VISIBLE);
						}
					});
					
					clayout.setButtonsOnClickListener(clickit);
					// The first attention animation starts 4 seconds after the menu is built.
					handler.postDelayed(runnable, 4000);
					rewardView.setEnabled(true);
					if(listener !=null){
						listener.success();
					}
				}
			}
			@Override
			public void fail (int statusCode, String statusMsg) {
				// 点了打赏按钮(loadAndToggleMenu)才提示
				if(listener != null){
					ToolUtil.Toast(act, "打赏失败");
				}
			}
		});
	}
	
 
	Handler handler = new Handler();
	/**
	 * Attention loop: it swaps the static icon for the animated one and schedules stopRunnable to
	 * swap them back after 6880 ms. It then reposts itself every rewardTime, so with the defaults
	 * the icon animates for about 7 seconds every 10 minutes.
	 */
	Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
        	try {
        		rewardViewAnim.setVisibility(View.VISIBLE);
	        	AnimationDrawable anim = (AnimationDrawable) rewardViewAnim.getDrawable();
				if (anim != null) {
					anim.start();
				}
				rewardView.setVisibility(View.GONE);
				
				handler.postDelayed(stopRunnable, 6880);
				
				// 每隔rewardTime重复执行一次
				handler.postDelayed(this, rewardTime);
			} catch (Exception e) {
				System.out.println("exception...");
			}
        	
        }  
    };
    /**
     * Ends one attention cycle by showing the static icon in place of the animated one.
     */
    Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				rewardViewAnim.setVisibility(View.GONE);
	        	rewardView.setVisibility(View.VISIBLE);
	        	handler.removeCallbacks(stopRunnable);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
			
		}
	};
	/**
	 * Hides both floating icons while the menu is open.
	 */
	Runnable hideIconsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				rewardViewAnim.setVisibility(View.GONE);
	        	rewardView.setVisibility(View.GONE);
	        	handler.removeCallbacks(hideIconsRunnable);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
			
		}
	};
	/**
	 * Handles taps on the prop buttons. A user who is not logged in is sent to login and no reward
	 * is attempted.
	 */
	View.OnClickListener clickit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(login()){
				//赋值用户信息
				initReward(v.getId());
			}
		}
	};
    /**
     * Returns false after showing a toast and launching LoginActivity with request code 1 when no
     * user is logged in.
     */
    private boolean login(){
    	boolean result = true;
    	if(!ChatReaderApplication.isLogin){
    		ToolUtil.Toast(act, "请先登录");
    		LoginActivity.LauncherActivity(act, 1);
    		result = false;
    	}
    	return result;
    }
	/**
	 * Refreshes the balance from the server before charging. The login fields are copied from the
	 * cached user so that the refreshed object keeps them; the object is then saved globally and
	 * to the database before reward() runs.
	 */
	private void initReward(final int resid){
		GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
		getUserInfoRequest.getUser(new GetUserInfoRequest.GetUserInfoListener() {
			@Override
			public void success (int statusCode, UserInfo data) {
				UserInfo uinfo = ChatReaderApplication.userInfo;
				data.platform = uinfo.platform;
				data.openId = uinfo.openId;
				data.token = uinfo.token;
				data.lastLoginType = uinfo.lastLoginType;
				data.pwd = uinfo.pwd;
				ChatReaderApplication.userInfo = data;
				UserDao.getInstance(act).insertOrUpdateUser(data);
				reward(resid);
			}
			@Override
			public void fail (int statusCode, String statusMsg) {
				ToolUtil.Toast(act, "打赏失败");
			}
		});
	}
	/**
	 * Finds the prop whose drawable id equals the clicked view's id. If the user cannot afford it,
	 * a recharge dialog opens with the price; for example, count 1 and fee 100 against a balance
	 * of 50 opens the dialog with 100.
	 */
	private void reward(int resid) {
		userInfo = ChatReaderApplication.userInfo;
		if(userInfo != null){
			for(int i=0;i<imgresList.length;i++){
				if(imgresList[i] == resid){
					final RewardPropsData item = prosList.get(i);
					if(item.getCount() * item.getFee() > userInfo.fee){
						if(dialog == null){
							dialog = new RechargeDialog(act, act);
						}
						dialog.show();
						dialog.setmPraiseMoney(item.getCount() * item.getFee());
						return;
					}
					RequestParams params = new RequestParams();
					params.put("Tag", "novel_reward_" + bid);
					params.put("PropsCount", 1);
					params.put("PropsId", item.getId());
					params.put("NovelId", bid);
					params.put("UN", userInfo.username);
					// On success, count times fee is deducted from the local balance. The change
					// is then broadcast to the mine page and the amount is passed to the listener.
					new RewardRequest().post("https://if.novelapp.example/User/Order/Present.aspx", params, new RewardRequest.RewardListener() {
						@Override
						public void success (int statusCode, String statusMsg) {
							int money = item.getCount() * item.getFee();
							userInfo.fee -= money;
							ChatReaderApplication.userInfo = userInfo;
							showRewardFinishAnim(item.getName(), "");
							MineFragment.sendMineInfoChangeReciver(act);
							if(listener != null){
								listener.rewardSuccess(money);
							}
						}
						@Override
						public void fail (int statusCode, String statusMsg) {
							ToolUtil.Toast(act, "打赏失败");
						}
					});
					return;
				}
			}
		}else{
			ToolUtil.Toast(act, "用户信息没有获取到，请重新登录！");
		}
	}
	public void setBid(String bid){
		this.bid = bid;
	}
	private RewardNovelListener listener;
	public interface RewardNovelListener{
		void rewardSuccess(int money);
	}
	private interface RewardProsListListener{
		void success();
	}
	/**
	 * Plays a frame animation for known prop names, repeated a number of times set per prop. Any
	 * other name only shows a toast.
	 */
	public void showRewardFinishAnim(String name, String showText){
		int animRes = 0;
		int time = 1;
		if (RewardPropsData.FAN_TUAN.equals(name)) {
			animRes = R.anim.ft_anim;
			time = 2;
		} else if (RewardPropsData.JIANG_SHAN.equals(name)) {
			animRes = R.anim.ytjs_anim;
			time = 2;
		} else if (RewardPropsData.MI_XIAN.equals(name)) {
			animRes = R.anim.mixian_anim;
			time = 3;
		} else if (RewardPropsData.MA_TUAN.equals(name)) {
			animRes = R.anim.maituan_anim;
		} else if (RewardPropsData.ZONG_ZI.equals(name)) {
			animRes = R.anim.zongzi_anim;
			time = 2;
		} 
		 else if (RewardPropsData.TANG_YUAN.equals(name)) {
			animRes = R.anim.tangyuan_anim;
			time = 3;
		} else {
			ToolUtil.Toast(act, "作者收到打赏：“" + name + "” 一个");
			return;
		}
		
		if(animRes != 0){
			// A finish animation that is still running is stopped and its pending hide is
			// cancelled, so a new reward restarts the effect cleanly.
			if(ivRewardFinish.getDrawable() != null){ 
				AnimationDrawable anim = (AnimationDrawable) ivRewardFinish.getDrawable();
				anim.stop();
				ivRewardFinish.setImageResource(0);
				handler.removeCallbacks(stopAnimrunable);
			}
			ivRewardFinish.setImageResource(animRes);
			ivRewardFinish.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable) ivRewardFinish.getDrawable();
			anim.start();
			// Total duration is the sum of all frame durations times the repeat count; for
			// example, 10 frames of 100 ms with time 2 gives 2000 ms.
			int durtion = 0;
			for (int i = 0; i < anim.getNumberOfFrames(); i++) {
				durtion += anim.getDuration(i);
			}
			durtion *= time;
			//放大缩小动画
			ScaleAnimation scaleAnim = new ScaleAnimation (0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(durtion/2);   
			scaleAnim.setFillAfter(true);
			scaleAnim.setFillEnabled(true);
			if(StringUtil.isNotBlank(showText)){
				tvRewardAdded.setText(showText);
			}else{
				tvRewardAdded.setText("+" + name);
			}
			tvRewardAdded.setVisibility(View.VISIBLE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.startAnimation(scaleAnim);
			handler.postDelayed(stopAnimrunable, durtion);
		}
	}
	/**
	 * Removes every pending callback, including the repeating attention loop. Without this call
	 * the loop keeps reposting itself after the screen is gone.
	 */
	public void destory(){
		handler.removeCallbacksAndMessages(null);
	}
	Runnable stopAnimrunable = new Runnable() {
		@Override
		public void run() {
			ivRewardFinish.setVisibility(View.GONE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.llCover:
			clayout.rlButton.callOnClick();
			break;
		case R.id.ivReward:
		case R.id.ivRewardAnim:
			// Tapping the icon restores it at once, ending a running attention cycle, then toggles
			// the menu.
			handler.postDelayed(stopRunnable, 0);
			clayout.rlButton.callOnClick();
		default:
			break;
		}
		
	}
	
}
