/*
 * Sets up process-wide state for the reader app: static fields hold the login state, current user,
 * channel number, timing maps and red-packet map that other screens read and change. On startup it
 * installs the crash handler. When the base App calls onInit, it reads the channel info, then sets
 * a 5-second timeout and fixed identity headers on the shared AsyncHttpClient. It also supplies
 * the disk folder for cached images.
 */
package com.telsario.huanreader;

import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.telsario.huanreader.bean.RedPacketInfo;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.exp.CrashHandler;
import com.telsario.pzlibrary.App;
import com.telsario.pzlibrary.http.ApiHttpClient;
import com.telsario.pzlibrary.utils.ChannelTools;
import com.telsario.pzlibrary.utils.TelephoneUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ChatReaderApplication extends App {
	
	/**
	 * Sent as the ClientId header, using whatever value this field holds when onInit runs.
	 */
	public static String clientID="0";
	/**
	 * Stays "0000" unless ChannelTools returns a non-null channel in onInit; this value becomes
	 * the ChannelId header.
	 */
	public static String ChanleNo="0000";
	public static String ChanleName="0000";
	/**
	 * Prefix of the V header; the app's version name is appended to it, so a version name of 2.1
	 * gives "MTYD_a.2.1".
	 */
	public static String VERSON_NAME="MTYD_a.";
	
    public  static UserInfo userInfo=new UserInfo();
	public  static Boolean isLogin = false; 
	
    public  static String loginTime="";
	public  static  Map<String,ArrayList<String>> times=new ArrayMap<String, ArrayList<String>>();
	public  static  Map<String,String> updateChapterCounts=new ArrayMap<String, String>();
	/**
	 * Not initialised here, so it is null until something assigns it.
	 */
	public  static  ArrayList<String> updateNovelids;
	
	public  static Long difTime=0L;
	/**
	 * Nested map from an outer string key to a map of RedPacketInfo by an inner string key.
	 */
	public  static  Map<String,Map<String,RedPacketInfo>> packets=new ArrayMap<String,Map<String,RedPacketInfo>>();
	
	public static String current_novelid="";
	public static String APP_NAME="欢阅读";

	public AsyncHttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		System.out.println("可用内存：");
	}
    
	
	@Override
	public void onInit(ApiHttpClient apiHttpClient, AsyncHttpClient httpClient) {
		
		super.onInit(apiHttpClient, httpClient);
		try {
			// Element 0 is the channel and element 1 the analytics channel; any exception,
			// including a short array, is logged and both defaults are kept.
			String channelAndUM[]=ChannelTools.getChannelInfo(this);
			String chann=channelAndUM[0];
			String um=channelAndUM[1];
			if(chann!=null){
				Log.i("TAG", "chann="+chann);
				ChanleNo=chann;
			}
			if(um!=null){
				Log.i("TAG", "um="+um);
				AnalyticsConfig.setChannel(um);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The channel lookup runs before the headers are added, so ChannelId already carries the
		// value read from the channel info.
		this.httpClient=httpClient;
		// AsyncHttpClient takes milliseconds, so 5*1000 is a 5-second timeout.
		httpClient.setTimeout(5*1000);
		httpClient.addHeader("IMEI", TelephoneUtil.getIMEI(this));
		httpClient.addHeader("IMSI", TelephoneUtil.getIMSI(this));
		httpClient.addHeader("ClientId", clientID);
		httpClient.addHeader("ChannelId", ChanleNo);
		httpClient.addHeader("TEL", "0");
		httpClient.addHeader("V",VERSON_NAME+TelephoneUtil.getVersionName(this));
	}
	@Override
	public File imageDiskCache() {
		// Stays null when external storage is not mounted, so callers get no cache folder in that
		// case.
		File wfile=null;
		 //判断SD卡是否可用  
		boolean sdCardExist =Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist)
        {
            String pathDir=Environment.getExternalStorageDirectory().toString();
            String parent=pathDir+"/readercache/img";
             wfile=new File(parent);
            // mkdirs also creates any missing parent folders; its result is not checked, and the
            // folder is returned either way.
            if(!wfile.exists()){
            	wfile.mkdirs();
             }
        }
		return wfile;
	}
}
