/*
 * Login screen offering QQ, Weibo and WeChat sign-in through ShareSDK and ThirdLogin. A tap
 * disables that button, stores the platform name and starts authorization. On success the listener
 * shows a shared wait dialog, registers the account with the server and only then logs in with the
 * same openId and token. A successful login saves the user with its credentials to the application
 * and UserDao, sends broadcasts, binds the push alias and closes the screen. The wait dialog is
 * static, and onWaitting and unWaitting must be paired.
 */
package com.telsario.huanreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.http.request.ThirdAuthLoginRequest;
import com.telsario.huanreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.huanreader.third.ThirdLogin;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.IGetuiPushUtil;
import com.telsario.huanreader.utils.LoadingErrorUtils;
import com.telsario.huanreader.utils.UserUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for results forwarded by onActivityResult: an OK result with this code is
	 * passed back to the caller and this screen closes.
	 */
	public static final int REQUESTCODE = 2000;
	/**
	 * Static, so onWaitting and unWaitting share it; null means no dialog is held.
	 */
	private static Dialog progressDialog;
	private TextView tvQQ, tvWeibo, tvWechat;
	private UserInfo userInfo;
	/**
	 * Set on each platform tap and read later by both thirdRegister and thirdLogin, so it names
	 * the most recently tapped platform.
	 */
	private String platform;
	private Activity mActivity;
	private Context mContext;
	private ThirdLogin thirdLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.activity_login,false);
		
		initView();
		thirdLogin = new ThirdLogin();
		// ShareSDK is set up before any button can start authorize(), and it clears cookies on
		// each authorize.
		ShareSDK.initSDK(this);
		ShareSDK.removeCookieOnAuthorize(true);
		
		userInfo = ChatReaderApplication.userInfo;
		setmListener(new MNetworkChangeListener());
		loadingError();
	}
	/**
	 * Both callbacks are empty, so LoadingErrorUtils only drives the error layout here and nothing
	 * is reloaded.
	 */
	private void loadingError() {
		new LoadingErrorUtils().loadingError(mContext, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			
			@Override
			public void loadingSuccess() {
				
			}
			
			@Override
			public void loading() {
				
			}
		});
	}

	private void initView() {
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeibo = (TextView) findViewById(R.id.tvWeibo);
		tvWechat = (TextView) findViewById(R.id.tvWechat);
		tvQQ.setOnClickListener(this);
		tvWeibo.setOnClickListener(this);
		tvWechat.setOnClickListener(this);
		findViewById(R.id.ivLoginBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvQQ:
			ToolUtil.Toast(mContext, "启动中,请稍后...");
			// The button stays disabled until the listener reports success or failure, which
			// blocks repeat taps during authorization.
			tvQQ.setEnabled(false);
			platform = "qq";
			thirdLogin.authorize(new QZone(this), new MThirdLoginListener());
			break;
			
		case R.id.tvWeibo:
			ToolUtil.Toast(mContext, "启动中,请稍后...");
			tvWeibo.setEnabled(false);
			platform = "weibo";
			thirdLogin.authorize(new SinaWeibo(this), new MThirdLoginListener());
			break;

		case R.id.tvWechat:
			ToolUtil.Toast(mContext, "启动中,请稍后...");
			tvWechat.setEnabled(false);
			platform = "wechat";
			thirdLogin.authorize(new Wechat(this), new MThirdLoginListener());
			break;
		case R.id.ivLoginBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 第三方登陆--注册
	 * @param openId
	 * @param token
	 * @param nickName
	 * @param icon
	 */
	private void thirdRegister(final String openId, final String token, String nickName, String icon) {
		
		// Registration is sent on every authorization with the icon, nickname, an empty field,
		// platform, openId and token. Only its success leads to thirdLogin; failure hides the wait
		// dialog and shows a toast.
		ThirdAuthRegisterRequest request = new ThirdAuthRegisterRequest();
		request.post(icon, nickName, "", platform, openId, token, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
				
				@Override
				public void success(int statusCode, String statusMsg) {
					thirdLogin(openId, token);
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					unWaitting();
					ToolUtil.Toast(mActivity, "第三方登录接口抽风了，请再揉捏几次~");
				}
			});
		
	}
	/**
	 * Starts the screen for a result with the caller's request code.
	 */
	public static void LauncherActivity(Activity ctx , int requstcode) {
		Intent intent = new Intent(ctx,LoginActivity.class);
		ctx.startActivityForResult(intent, requstcode);
	}
	
	/**
	 * 第三方登陆
	 */
	private void thirdLogin(final String openId, final String token) {
		RequestParams params = new RequestParams();
		params.put("Platform", platform);
		params.put("OpenId", openId);
		params.put("Token", token);
		ThirdAuthLoginRequest request = new ThirdAuthLoginRequest();
		request.post("https://api.reader.example/User/Auth/Login.aspx", params, new ThirdAuthLoginRequest.ThirdAuthLoginListener() {
			
			@Override
			public void success(int statusCode, UserInfo userInfo) {
				// Stores the platform credentials and lastLoginType "1" on the returned user
				// before it becomes the application user and is saved. LoadingActivity reads
				// platform, token and openId back from the saved user at the next launch.
				userInfo.platform = platform;
				userInfo.openId = openId;
				userInfo.token = token;
				userInfo.lastLoginType = "1";
				ChatReaderApplication.userInfo = userInfo;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(userInfo);
				ToolUtil.Toast(mContext, "登录成功");
				// Notifies personal-info listeners, then clears the cached packets and times and
				// notifies MineFragment's login action.
				BroadcastComm.sendBroadCast(mContext,PersonalActivity.PERSONAL_INFO_CHANGE);
				sendLoginBroad();
				setIGetui();
				UserUtil.getLastLogintime(LoginActivity.this, userInfo.username);
				// Dismisses the dialog before finish(), since it is static and would otherwise
				// keep a reference to this activity.
				unWaitting();
				finish();
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				unWaitting();
				ToolUtil.Toast(mContext, "第三方登录接口抽风了，请再揉捏几次~");
			}
		});
	}
	public void sendLoginBroad(){
		// The cached packets and times are cleared before the broadcast, so receivers do not see
		// data from the previous user.
		ChatReaderApplication.packets.clear();
		ChatReaderApplication.times.clear();
		Intent intent = new Intent();
		intent.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
		sendBroadcast(intent);
	}
	private void setIGetui() {
		if(ChatReaderApplication.userInfo != null){
			// Uses the same "SYSTEM_NOTIFY_" plus username key as LoadingActivity, defaulting to
			// push on, and binds the alias to the user id.
			boolean isOpenPush = PreferenceUtil.getBoolean(mContext, "SYSTEM_NOTIFY_"+ChatReaderApplication.userInfo.username, true);
			int userid = ChatReaderApplication.userInfo.id;
			IGetuiPushUtil.bindAlias(isOpenPush, mContext, userid);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTCODE && resultCode == RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}
	}
	private class MThirdLoginListener implements ThirdLogin.ThirdLoginListener{

		@Override
		public void thirdLoginFail(Throwable t, int action) {
			// Re-enables all three buttons, since only the tapped one was disabled.
			String errorMsg = "登录失败";
			ToolUtil.Toast(mContext, errorMsg);
			tvQQ.setEnabled(true);
			tvWechat.setEnabled(true);
			tvWeibo.setEnabled(true);
		}

		@Override
		public void thirdLogin(String openId, String token, String UserName, String url) {
			// The wait dialog covers both register and login, and every outcome ends with
			// unWaitting. The buttons are re-enabled at once.
			onWaitting(mActivity, "正在登录...");
			tvQQ.setEnabled(true);
			tvWechat.setEnabled(true);
			tvWeibo.setEnabled(true);
			thirdRegister(openId, token, UserName, url);
		}
		
	}
	/**
	 * 登录等待
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void onWaitting(Activity activity, CharSequence msg) {
		// Builds and shows a dialog only when none is held, so a second call keeps the first
		// dialog and its message. It is not cancelable, so only unWaitting removes it.
		if (progressDialog == null) {
			progressDialog = new Dialog(activity, R.style.MyDialog);
			progressDialog.setContentView(R.layout.progressing);

			((TextView) progressDialog.findViewById(R.id.tv_progress_text))
					.setText(msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	@Override
	protected void onPause() {
		// Leaving the screen dismisses the wait dialog first, so a pending dialog is not left
		// attached to a paused activity.
		unWaitting();
		super.onPause();
	}
	/**
	 * 取消等待
	 */
	public static void unWaitting() {
		try {
			// Clears the reference only after a successful dismiss, so the next onWaitting builds
			// a new dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}
/**
 * Only close() acts, re-applying the loading-error layout through loadingError.
 */
public class MNetworkChangeListener implements NetworkChangeListener{

	@Override
	public void open() {
		
	}

	@Override
	public void close() {
		loadingError();
	}
	
}
}
