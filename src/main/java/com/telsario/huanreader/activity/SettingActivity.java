/*
 * Settings screen that shows the cache size, the app version and a per-user system notification
 * switch, and opens the contact page. Clearing the cache goes through a confirm dialog. After
 * that, cleanCache runs on a worker thread and reports back to mHandler with message 1 for success
 * or 0 for failure, and the toast and the recomputed size are shown on the main thread.
 * getCacheSize and cleanCache both work on the novel cache directory plus the application's image
 * disk cache, and only while external storage is mounted. onDestroy dismisses the dialog and drops
 * queued handler messages.
 */
package com.telsario.huanreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.utils.IGetuiPushUtil;
import com.telsario.huanreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 系统设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
	/**系统通知开关的偏好键前缀*/
	public static final String SYSTEM_NOTIFY = "SYSTEM_NOTIFY_";
	/**版本显示*/
	private TextView tvversionName;
	private Dialog cleanCacheDialog;//清除缓存
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the clean
	 * thread only posts a what code to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 清理线程在页面关闭后才回来时不再提示
			if (isFinishing()) {
				return;
			}
			// Hides the loading indicator shown by the OK button, before the toast, for both
			// outcomes.
			dismissLoading();
			// Message 1 means both caches were deleted; the size text is then measured from disk
			// again rather than set to zero, so anything left or written since is shown.
			if(msg.what == 1){
				ToolUtil.Toast(SettingActivity.this, "清除缓存成功");
				((TextView)findViewById(R.id.tvCacheSize)).setText(getCacheSize());
			}else{
				ToolUtil.Toast(SettingActivity.this, "清除缓存失败");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting,true);
		tvTitle.setText("设置");
		context = this;
		SwitchButton swSystemNotify = (SwitchButton)findViewById(R.id.sbSystemifice);	
		((TextView)findViewById(R.id.tvCacheSize)).setText(getCacheSize());
		findViewById(R.id.cleanCache).setOnClickListener(this);//缓存清除
		findViewById(R.id.rl_contract).setOnClickListener(this);//联系我们
		tvversionName = (TextView)findViewById(R.id.tvversionName);//系统当前版本
		// The switch state is stored per user: the key is SYSTEM_NOTIFY followed by the logged-in
		// username, and an unset key reads as on.
		swSystemNotify.setChecked(PreferenceUtil.getBoolean(SettingActivity.this, SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username, true));
		swSystemNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.putBoolean(SettingActivity.this, SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username, isChecked);
				// Besides saving the choice, the push alias binding for this user id follows the
				// switch, with isChecked as the on/off flag.
				IGetuiPushUtil.bindAlias(isChecked, SettingActivity.this, ChatReaderApplication.userInfo.id);
			}
		});
		getVersionName();//获取当前版本
	}
	
	/**
	 * 获取当前app版本
	 */
	private void getVersionName(){
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);	
			// The label gets a "v" prefix before versionName; if the package lookup fails, the
			// label keeps its layout text.
			tvversionName.setText("v"+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存大小
	 */
	@SuppressLint("NewApi") 
	private String getCacheSize(){
		  // "0M" is returned when storage is unmounted, when both caches are empty or missing, or
		  // when measuring throws; onClick compares against this exact string to decide there is
		  // nothing to clean.
		  String cache="0M";
		  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   File path=new File(CommonUtils.NOVEL_CACHEPATH);//缓存路径
		   long size=0;
		   try { 
		    if(path.exists()) {
		     size=getFileSize(path);
		    }
		    File soFile = ((ChatReaderApplication) this.getApplication()).imageDiskCache(); // 缓存路径
			if(soFile.exists())
		    	size = size + getFileSize(soFile); // 缓存路径
			// Only a positive total is formatted, so zero bytes never reaches FormetFileSize and
			// the result stays "0M".
			if(size > 0)  
			  cache =FormetFileSize(size);
		   } catch (Exception e) { 
		    e.printStackTrace(); 
		   }
		  }
		  return cache; 
	}
	/**
	 * 清空缓存
	 */
	private boolean cleanCache(){
		boolean flag = false;
		  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		 File path=new File(CommonUtils.NOVEL_CACHEPATH);//缓存路径
		 File soFile = ((ChatReaderApplication) this.getApplication()).imageDiskCache();
		   // The && short-circuits: the image cache is deleted only after the novel cache was
		   // deleted in full, and the result is true only if both were.
		   flag = deleteDir(path) && deleteDir(soFile);//删除文件
		  } 
		  return flag;
	}

	/**
	 * Depth-first delete: children go before their directory, the first failing child stops the
	 * walk with false, and a path that no longer exists counts as deleted.
	 */
	static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.exists()?dir.delete():true;
	}
	
	
	/** 
	  * 取得文件大小 
	  */ 
	 public long getFileSize(File f) throws Exception{ 
	  // Sums the lengths of all regular files under f, recursing into subdirectories; directory
	  // entries themselves add nothing.
	  long size=0; 
	  File[] flist=f.listFiles(); 
	  for(int i=0;i<flist.length;i++){ 
	   if(flist[i].isDirectory()){ 
	    size=size+getFileSize(flist[i]); 
	   }else{ 
	    size = size + flist[i].length(); 
	   } 
	  } 
	  return size; 
	 } 

	 /**
	  * 转换文件大小
	  */
	 public String FormetFileSize(long fileS) {  
	  // Picks the largest unit that keeps the value at or above 1 and shows two decimals. For
	  // example, 1536 bytes gives 1536/1024 = 1.5, shown as "1.50K", and 500 bytes shows as
	  // "500.00B".
	  DecimalFormat df = new DecimalFormat("#.00");  
	  String fileSizeString = ""; 
	  if (fileS < 1024L) {  
	   fileSizeString = df.format((double) fileS) + "B";  
	  } else if (fileS < 1048576L) {  
	   fileSizeString = df.format((double) fileS / 1024) + "K";  
	  } else if (fileS < 1073741824L) {  
	   fileSizeString = df.format((double) fileS / 1048576) + "M";  
	  } else {  
	   fileSizeString = df.format((double) fileS / 1073741824) + "G";  
	  }  
	  return fileSizeString;  
	 }  
	 /**
	  * 显示清缓存的提示框
	  */
	 private void showCleanCacheDialog(){
		 View view = getLayoutInflater().inflate(
					R.layout.clean_cache_dialog_layout, null);
			Button btCleanOK = (Button) view.findViewById(R.id.btCleanOK);
			Button btcleancancel = (Button) view.findViewById(R.id.btCleanCancel);
			// Both dialog buttons report to this activity's onClick, which tells them apart by
			// view id.
			btcleancancel.setOnClickListener(this);
			btCleanOK.setOnClickListener(this);
			cleanCacheDialog = new Dialog(this, R.style.hint_dialog_style);// dialog样式
			cleanCacheDialog.setContentView(view);
			cleanCacheDialog.show();
	 }
	 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cleanCache://缓存清除
			// Measures the directories again on each tap rather than reusing the displayed text.
			if(getCacheSize().equals("0M")){
				ToolUtil.Toast(this, "暂无缓存数据!");
				return;
			}
			showCleanCacheDialog();
			break;	
		case R.id.rl_contract://联系我们		
			ContactUsActivity.lancherActivity(this);
			break;
		case R.id.btCleanCancel://取消清缓存对话框
			if(cleanCacheDialog != null && cleanCacheDialog.isShowing())
				cleanCacheDialog.dismiss();
		break;
		case R.id.btCleanOK://确认清缓存对话框
			// Requires the dialog to be showing, so a second tap on OK after the dismiss does not
			// start another clean.
			if(cleanCacheDialog != null && cleanCacheDialog.isShowing()){
				cleanCacheDialog.dismiss();
				showLoading("清除缓存中...");
				startClean();
			}
		break;
		}
		
	}
	/**
	 * 开始清除缓存
	 */
	private void startClean(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Runs off the main thread because the recursive delete can take long; the result
				// goes back through mHandler because views must not be touched here.
				boolean isok = cleanCache();
				if(isok)
					mHandler.sendEmptyMessage(1);
				else 
					mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	public static void lancherActivity(Context cxt){
		Intent intent = new Intent(cxt,SettingActivity.class);
		cxt.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		if(cleanCacheDialog != null && cleanCacheDialog.isShowing()){
			cleanCacheDialog.dismiss();
		}
		if(mHandler != null){
			// Drops any result message still queued, so handleMessage does not run against a
			// destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
