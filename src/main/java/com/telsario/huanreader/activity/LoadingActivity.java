/*
 * Startup screen for the reader. It shows a cached or bundled background, restores the saved user
 * from UserDao and a username and client id from an XML file, and turns push on or off by a
 * per-user preference. load() then takes one of two paths. With a book id in the intent it opens
 * that book. Otherwise it runs a version check that may replace the user, adopt and save a client
 * id, and show an update dialog. Home is reached by posting to mHandler. The statics cId and
 * userName are shared by the instance methods and outlive the activity, so getUserData must run
 * before either is read.
 */
package com.telsario.huanreader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.LoadingCover;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.bean.VersionInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.http.request.LoadingRequest;
import com.telsario.huanreader.http.request.ProductDetailRequest;
import com.telsario.huanreader.utils.ApkUpdateTool;
import com.telsario.huanreader.utils.IGetuiPushUtil;
import com.telsario.huanreader.utils.LoadingCoverTool;
import com.telsario.huanreader.utils.LoadingErrorUtils;
import com.telsario.huanreader.utils.UserUtil;
import com.telsario.huanreader.utils.XorValue;
import com.telsario.huanreader.widget.UpdateDialog;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.utils.XmlUtil;
import com.telsario.pzlibrary.widget.ImageIndicatorView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {

	public static String CLIENT_NAME = "clientid_name";
	
	/**
	 * "0" means no client id is known. getUserData can replace it from the file, and a successful
	 * version check adopts the server's id only while it is still "0". onFailure also tests it to
	 * choose between showing the retry text and going home.
	 */
	public static String cId = "0";
	
	private LinearLayout llLoadingError;
	
	private TextView tvLoadingMsg;

	/**
	 * Read once in onCreate from the per-user preference, and passed to bindAlias after the
	 * version check.
	 */
	private boolean isOpenPush = false;

	private static final String APP_FIRST_COME_IN = "app_first_come_in";
	
	LoadingRequest request ;  

	/**
	 * Book id from the "bInfo" extra. A non-blank value makes load() open the book instead of
	 * checking the version.
	 */
	private String bid ;
	
	private ImageView ivComeIn;
	private LinearLayout llpage ;
	private UserInfo uinfo ;
	private int num = 0 ;
	private ImageIndicatorView guidViewPage ; 
	private int curPageIndex ;
	/**
	 * Start time in milliseconds, subtracted in the version-check and handler printouts to log how
	 * long startup took.
	 */
	private long time = 0 ;
	private final static String KEY_UN = "username"; //用户名
	private final static String KEY_CID = "cid";//cid
	/**
	 * Folder and file names passed to XmlUtil, which stores and reads the username and cid pair
	 * kept between launches.
	 */
	private final static String FILE = "/.huan_reader_user/" ; //创建文件夹路径
	private final static String FILE_NAME = "user.xml" ;  //创建文件的名字
	
	/**
	 * Static and "" until getUserData reads the file or a version check with no client id writes
	 * it.
	 */
	private static String userName = "";//用户名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = System.currentTimeMillis(); 
		setContentView(R.layout.loading_layout,false);
		guidViewPage = (ImageIndicatorView) findViewById(R.id.guidViewPage);
		llpage = (LinearLayout) findViewById(R.id.llpage);
		ivComeIn = (ImageView) findViewById(R.id.ivComeIn);
		llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
		ivComeIn.setOnClickListener(this);
		// LoadingCoverTool returns a stored cover bitmap, or null when there is none, and then the
		// bundled loading_bg is used. The version check hands new covers to the same tool.
		Bitmap bg = LoadingCoverTool.getInstance().getLoadingCover(this);
		RelativeLayout loadingBg = (RelativeLayout) findViewById(R.id.LoadingBackGround);
		if(bg != null){
			loadingBg.setBackgroundDrawable(BitmapUtil.getDrawable(bg));
		}else{
			loadingBg.setBackgroundResource(R.drawable.loading_bg);
		}
		
		uinfo = UserDao.getInstance(this).getUser();
		// Fills the static userName and cId from the file; it must run before cId is tested below.
		getUserData();
		// The push preference key is "SYSTEM_NOTIFY_" plus the DB user's name, or the file's name
		// when no user is saved, with push on by default. LoginActivity.setIGetui builds the same
		// key.
		String un = "";
		if(uinfo != null){
			un = uinfo.username;
		}else{
			un = userName;
		}
		PushManager.getInstance().initialize(getApplicationContext());
		isOpenPush = PreferenceUtil.getBoolean(this, "SYSTEM_NOTIFY_"+un, true);
		if (isOpenPush) {
			PushManager.getInstance().turnOnPush(this);
		}else {
			PushManager.getInstance().turnOffPush(this);
		}
		tvLoadingMsg = (TextView) findViewById(R.id.tvLoadingMsg);
		tvLoadingMsg.setOnClickListener(this);
		tvLoadingMsg.setTag(0);
		// Only a client id restored from the file is sent as a header from the first request.
		// Otherwise the header is added once the version check returns one.
		if(!cId .equals("0") ){
			((ChatReaderApplication)getApplication()).httpClient.addHeader("ClientId", cId);
		}
		bid = getIntent().getStringExtra("bInfo");
		// Without a saved user, the existing application user object is kept and only its username
		// is replaced by the one from the file.
		if(uinfo != null){
			ChatReaderApplication.userInfo = uinfo;
		}else{
			ChatReaderApplication.userInfo.username = userName;
		}
		
		// A network-close event re-runs loadingError, which leads back to load().
		setmListener(new MNetworkChangeListener());
		loadingError();
	}
	/**
	 * Both callbacks call load(), so loading starts whenever LoadingErrorUtils reports success or
	 * a retry from btnLoading.
	 */
	private void loadingError() {
		new LoadingErrorUtils().loadingError(this, llLoadingError, (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			
			@Override
			public void loadingSuccess() {
				load();
			}
			
			@Override
			public void loading() {
				load();
			}
		});
	}

	private void load() {
		// A book id means a shared-book launch: open the book and skip the version check and the
		// home screen.
		if(StringUtil.isNotBlank(bid)){
			// 没有保存的用户时保留onCreate里的未登录用户，不置为null
			if(uinfo != null){
				ChatReaderApplication.userInfo = uinfo;
			}
			read();
		}else{
			versonChecked();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 版本检测
	 */
	private void versonChecked(){
		// With no network it only sets a message. That text differs from the one onClick matches,
		// so tapping it does not retry.
		if(ToolUtil.isNetworkConnected(this, true)){
			request = new LoadingRequest(new LoadingRequest.VersonCheckLisstener() {
				
				@Override
				public void onSuccess(String clientId, UserInfo user, VersionInfo version , String phone,LoadingCover loadingCover) {
					// Copies the local login type, platform, openId, token and pwd onto the
					// returned user before it replaces the application user and is saved. The next
					// launch builds its request params from these fields.
					if(user != null){
						if(uinfo != null){
							user.lastLoginType = uinfo.lastLoginType;
							user.platform = uinfo.platform;
							user.openId = uinfo.openId;
							user.token = uinfo.token;
							user.pwd = uinfo.pwd;
						}
						ChatReaderApplication.userInfo = user;
						ChatReaderApplication.isLogin = true;
						UserDao.getInstance(LoadingActivity.this).insertOrUpdateUser(user);
					}
					// Uses ChatReaderApplication.userInfo, not user, so the push alias is still
					// bound when the server returned no user.
					int userid = ChatReaderApplication.userInfo.id;
					IGetuiPushUtil.bindAlias(isOpenPush, LoadingActivity.this, userid);
					// First run only: use the server's client id as the header, then store it with
					// the username ("" when no user came back) through writeUserData.
					if(cId.equals("0")){
						((ChatReaderApplication)getApplication()).httpClient.addHeader("ClientId", clientId);
						cId = clientId;
						userName = user != null ? user.username : "";
						writeUserData();
					}
					// Only the large cover is passed on to download; onCreate of a later launch
					// shows what getLoadingCover then returns.
					if(loadingCover != null){
						if(loadingCover.largecover != null){
							LoadingCoverTool.getInstance().downLoadLoading(getApplicationContext(), loadingCover.largecover);
						}
					}
					if(version != null){
						// updatestatus "1": OK starts the APK download and Cancel finishes the
						// activity, and neither goes home. "2": both choices go home. "3" or any
						// other value falls through to the immediate home message. The returns
						// stop that message from firing while a dialog is open.
						switch (version.updatestatus) {
						case "1":
							new UpdateDialog(LoadingActivity.this, R.style.MyDialog, version.updatestatus, version.comment, version.download, new UpdateDialog.UpdateDialogOK() {
								
								@Override
								public void updateDialogOK() {
									ApkUpdateTool.startDownload(LoadingActivity.this, version.download);
								}
							}, new UpdateDialog.UpdateDialogCancel() {
								
								@Override
								public void updateDialogCancel() {
									LoadingActivity.this.finish();
								}
							}).show();
							return;
							
						case "2":
							new UpdateDialog(LoadingActivity.this, R.style.MyDialog, version.updatestatus, version.comment, version.download, new UpdateDialog.UpdateDialogOK() {
								
								@Override
								public void updateDialogOK() {
									ApkUpdateTool.startDownload(LoadingActivity.this, version.download);
									mHandler.sendEmptyMessage(0);
								}
							}, new UpdateDialog.UpdateDialogCancel() {
								
								@Override
								public void updateDialogCancel() {
									mHandler.sendEmptyMessage(0);
								}
							}).show();
							return;
							
						case "3":
							break;
						}
						System.out.println("versonchecked运行时间"+(System.currentTimeMillis() - time));
						mHandler.sendEmptyMessage(0);
					}else{
						System.out.println("versonchecked运行时间"+(System.currentTimeMillis() - time));
						mHandler.sendEmptyMessage(0);
					}
					
				}
				
				@Override
				public void onFailure(int code, String message) {
					// With no client id yet (first run), the retry text is shown, and onClick
					// matches it exactly. Otherwise startup goes home without the check's result.
					if("0".equals(cId)){
						tvLoadingMsg.setText("网络连接失败,点击重试");
					}else{
						mHandler.sendEmptyMessage(0);
					}
				}
			});
			
			RequestParams params = new RequestParams();
			
			// A third-party user sends platform, token and openId. An account user sends UN and
			// PWD, each XorValue-encoded under its own key, and blank values are sent unencoded.
			// With no saved user only the file's username is sent, encoded, if it is not blank.
			if(uinfo != null){
				if(uinfo.lastIsThirdLogin){
					params.put("Platform", uinfo.platform);
					params.put("Token", uinfo.token);
					params.put("OpenId", uinfo.openId);
				}else{
					String pwd = uinfo.pwd, un = uinfo.username;
					if(StringUtil.isNotBlank(pwd)){
						pwd = XorValue.getEncode(pwd, "PASSWORD_XOR_KEY_PLACEHOLDER");
					}
					if(StringUtil.isNotBlank(un)){
						un = XorValue.getEncode(un, "USERLOGIN_XOR_KEY_PLACEHOLDER");
					}
					params.put("UN", un);
					params.put("PWD", pwd);
				}
			}else{
				if(StringUtil.isNotBlank(userName)){
					params.put("UN", XorValue.getEncode(userName, "USERLOGIN_XOR_KEY_PLACEHOLDER"));
				}
			}

			request.get("https://api.reader.example/User/VersionCheckNoUser.aspx", params);
		}else{
			tvLoadingMsg.setText("网络连接失败,请打开网络连接!");
		}
	}
	/**
	 * 读取内容
	 */
	private void read(){
		// The file's username takes precedence over the DB user's. If both are missing, UN is sent
		// as "".
		RequestParams params = new RequestParams();
		String un = "";
		if(StringUtil.isNotBlank(userName)){
			un = userName;
		}else if(uinfo != null){
			un = uinfo.username;
		}
		
		params.put("UN", un);
		params.put("novelid", bid);
		if(StringUtil.isNotBlank(bid)){
			// Offline, the activity just closes, since this path shows no error screen and never
			// goes home.
			if(!ToolUtil.isNetworkConnected(this, true)){
				finish();
				return;
			}
			ProductDetailRequest request = new ProductDetailRequest();
			request.get("http://api.reader.example/Product/Detail.aspx", params, new ProductDetailRequest.ProductDetailListener() {
				
				@Override
				public void success(int statusCode, BookInfo data) {
					// Opens the reader on the fetched book with 0 and the "book_detail" tag, then
					// closes the startup screen. On failure the server message is toasted and the
					// screen closes as well.
					NovelReadOnlineActivity.LauncherActivity(LoadingActivity.this, bid, 0, data,"book_detail");
					LoadingActivity.this.finish();
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					ToolUtil.Toast(LoadingActivity.this, statusMsg);
					LoadingActivity.this.finish();
				}
			});
		}
	}
	
	/**
	 * The statics are overwritten only when the file yields a non-empty map. A null or empty
	 * result keeps "0" and "".
	 */
	private void getUserData(){
		String[] keys = new String[]{KEY_UN, KEY_CID};
		Map<String, String> values = XmlUtil.readXML(FILE, FILE_NAME, keys);
		if(values != null && values.size() > 0){
			userName = values.get(KEY_UN);
			cId = values.get(KEY_CID);
		}
	}
	
    /**
     * Writes both keys together, so the saved username and cid always come from the same launch.
     */
    private void writeUserData(){
    	Map<String, String> map = new ArrayMap<String, String>();
    	map.put(KEY_UN, userName);
    	map.put(KEY_CID, cId);
    	XmlUtil.createXML(FILE, FILE_NAME, map);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Skips straight to the home screen through the same message the version check sends.
		case R.id.ivComeIn:
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.tvLoadingMsg:
			// Retries only when the label holds the exact failure text set in onFailure.
			if("网络连接失败,点击重试".equals(tvLoadingMsg.getText())){
				versonChecked();
			}
			break;
		default:
			break;
		}
	}
	// 进入首页
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			UserUtil.getLastLogintime(LoadingActivity.this,ChatReaderApplication.userInfo.username);
			startActivity(new Intent(LoadingActivity.this,HomeActivity.class));
			LoadingActivity.this.finish();
			System.out.println("运行时间"+ (System.currentTimeMillis() - time));
		};
	};
	/**
	 * Only close() acts: it re-runs loadingError so loading resumes through its callbacks.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued home messages so a destroyed activity does not start HomeActivity.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
