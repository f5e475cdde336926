/*
 * Base screen for the app's activities. In onCreate it registers four broadcast receivers and adds
 * itself to the ExitAppUtils list, then undoes both in onDestroy. Its setContentView overloads
 * wrap a layout under a 48 dp title bar whose back button finishes the screen and whose right-hand
 * controls call onRight. It manages one reusable loading dialog and reports resume and pause to
 * MobclickAgent. Broadcasts about network changes and red envelopes are forwarded to listeners
 * that subclasses set.
 */
package com.telsario.huanreader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.ExitAppUtils;
import com.telsario.huanreader.utils.FileUtils;
import com.telsario.huanreader.widget.DataLoadingProgress;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	/**
	 * These title bar views are null until one of the two-argument setContentView overloads has
	 * run.
	 */
	protected TextView tvTitle;
	protected ImageView ivBack;
	protected ImageView ivRight;
	protected TextView tvRight;
	private RelativeLayout mBaseLayout;
	private View titlebar;
	private DataLoadingProgress loading;
	private ExitAppUtils exitApp;
	private ExitReceive exitReceiver;
	private NetworkChangeReceiver networkChangeReceiver;
	private GrabRedEnvelopeReceiver mGrabRedEnvelopeReceiver;
	private WaitGrabRedEnvelopeReceiver waitGrabRedEnvelopeReceiver;
	
	/**
	 * While this is null, both red-envelope receivers ignore their broadcasts.
	 */
	private GrabRedEnvelopeListener mGrabRedEnvelopeListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitReceiver=new ExitReceive();
		exitApp = ExitAppUtils.getInstance();
		// Each action string must match what the sender broadcasts, or the receiver never fires.
		BroadcastComm.rigisterReceiver(this, "exit_activity_broascast", exitReceiver);
		networkChangeReceiver = new NetworkChangeReceiver();
		BroadcastComm.rigisterReceiver(this, "nerwork_change_broadcast", networkChangeReceiver);
		waitGrabRedEnvelopeReceiver=new WaitGrabRedEnvelopeReceiver();
		BroadcastComm.rigisterReceiver(this, "wait_grab_redenvelope_broadcast", waitGrabRedEnvelopeReceiver);
		mGrabRedEnvelopeReceiver = new GrabRedEnvelopeReceiver();
		BroadcastComm.rigisterReceiver(this, "grab_redenvelope_broadcast", mGrabRedEnvelopeReceiver);
		// Adds this screen to the shared list that ExitAppUtils keeps; onDestroy removes it.
		exitApp.addActivity(this);
	}


	/**
	 * Each call builds a new root, so calling it again replaces the whole view tree and rebinds
	 * the title bar fields.
	 */
	public void setContentView(int layoutResID, boolean isTitleBar) {
		mBaseLayout = new RelativeLayout(this);
		mBaseLayout.setBackgroundColor(getResources().getColor(R.color.translucent));
		
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		titlebar = mLayoutInflater.inflate(R.layout.titlebar, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ToolUtil.dpToPx(this, 48));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBaseLayout.addView(titlebar, params);
		ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clicklistener);
		ivRight = (ImageView) titlebar.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(clicklistener);
		tvRight = (TextView) titlebar.findViewById(R.id.tvRight);
		tvRight.setOnClickListener(clicklistener);
		tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);
		// GONE hides the bar and frees its space instead of leaving a blank strip.
		if (isTitleBar) {
			titlebar.setVisibility(View.VISIBLE);
		} else {
			titlebar.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		
		View contentView = mLayoutInflater.inflate(layoutResID, null);
		// The content is placed below the view with id lyTitleBar.
		params1.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		mBaseLayout.addView(contentView, params1);
		setContentView(mBaseLayout);
	}

	/**
	 * Same as the layout-id overload but takes a view already built; the two bodies must be kept
	 * in step.
	 */
	public void setContentView(View contentView, boolean isTitleBar) {
		mBaseLayout = new RelativeLayout(this);
		mBaseLayout.setBackgroundColor(getResources().getColor(R.color.translucent));
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		titlebar = mLayoutInflater.inflate(R.layout.titlebar, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ToolUtil.dpToPx(this, 48));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBaseLayout.addView(titlebar, params);
		ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clicklistener);
		ivRight = (ImageView) titlebar.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(clicklistener);
		tvRight = (TextView) titlebar.findViewById(R.id.tvRight);
		tvRight.setOnClickListener(clicklistener);
		tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);
		if (isTitleBar) {
			titlebar.setVisibility(View.VISIBLE);
		} else {
			titlebar.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		mBaseLayout.addView(contentView, params1);
		setContentView(mBaseLayout);
	}

	protected void setActivityTitle(String title) {

		// Throws a NullPointerException if called before either setContentView overload, because
		// tvTitle is set only there.
		tvTitle.setText(title);

	}

	/**
	 * Runs when either right-hand title bar control is tapped; it does nothing here, and
	 * subclasses override it.
	 */
	protected void onRight() {

	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.ivRight:
			case R.id.tvRight:
				onRight();
				break;

			}

		}
	};

	/**
	 * The dialog is created once and reused; its message is updated even when it is already
	 * showing, and it is not shown while the activity is finishing.
	 */
	protected void showLoading(String massege) {
		if (loading == null) {
			loading = new DataLoadingProgress(this);
		}
		loading.setMessage(massege);
		if (!loading.isShowing() && !isFinishing()) {
			loading.show();
		}
	}

	protected void dismissLoading() {
		// Skipped while finishing; onDestroy closes the dialog in that case.
		if (loading != null && !isFinishing()) {
			loading.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog when the screen leaves view, so it is not left showing over another
		// screen.
		dismissLoading();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister matches a register in onCreate; receivers a subclass registers, such as
		// AlipayActivity's, must be unregistered by that subclass.
		unregisterReceiver(exitReceiver);
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(mGrabRedEnvelopeReceiver);
		unregisterReceiver(waitGrabRedEnvelopeReceiver);
		exitApp.delActivity(this);
		// finishing时dismissLoading不关加载框，这里关掉
		if (loading != null) {
			loading.dismiss();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class  ExitReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every live BaseActivity gets this broadcast, so each one runs the download deletion
			// before finishing.
			FileUtils.deleteDownloadNovel();
			finish();
		}
		
	}
    public interface NetworkChangeListener{
    	void close();
    	void open();
    }
	private NetworkChangeListener mListener;
	
	class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context cxt, Intent intent) {
			// Any broadcast with this action calls close(); the intent's contents are not checked
			// and open() is not called here.
			if(mListener != null){
				mListener.close();
			}
		}
		
	}
	
	/**
	 * 等待领取的广播接受者
	 * 
	 * */
	class WaitGrabRedEnvelopeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mGrabRedEnvelopeListener != null) {
				// The "time" extra is passed on as is, which is null when the sender left it out.
				final String time = intent.getStringExtra("time");
				mGrabRedEnvelopeListener.start(time);
			}
		}
		
	}
	
	/**
	 * 领取红包的广播接受者 <br>
	 * 
	 * */
	class GrabRedEnvelopeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are dropped while no listener is set.
			if (mGrabRedEnvelopeListener != null)
				mGrabRedEnvelopeListener.grab();
		}
	}
	
    
    /**
     * Only one listener is kept; a new call replaces the old one, and null stops forwarding to it.
     */
    public void setGrabRedEnvelopeListener(GrabRedEnvelopeListener listener){
    	mGrabRedEnvelopeListener = listener;
    }
    
    public interface GrabRedEnvelopeListener{
    	/**
    	 * 进入等待领取红包的界面的时候回调此方法
    	 * @param time 广播中携带的时间
    	 * 
    	 * */
    	void start(String time);
    	
    	/**
    	 * 开始领取红包的时候会回调此方法
    	 * */
    	void grab();
    }
	
	
	/**
	 * Only one listener is kept; a new call replaces it, and null stops the network-change
	 * forwarding.
	 */
	public void setmListener(NetworkChangeListener listener) {
		this.mListener = listener;
	}
}
