/*
 * Runs the online reading screen for one book: it fetches the readable chapter-code range and the
 * book details, picks a start chapter and page, loads each chapter's detail, lets OrderBookUtil
 * decide whether it must be bought, saves its content to a per-user cache file and pages it into a
 * ViewPager. readPageDatas, keyed by chapter code, holds each chapter with its loadMode and
 * readMode progress and links it to its neighbours by pre/next codes. BookPageOnlineFactory holds
 * the current chapter and page and calls back here to change chapter, which re-enters
 * getChapterDetailData. It also syncs the reading record and shelf entry, and drives the popups,
 * clock, battery bar, brightness and red-packet panel.
 */
package com.telsario.huanreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.ViewPagerAdapter;
import com.telsario.huanreader.bean.BookInfo;
import com.telsario.huanreader.bean.BookReadRecord;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.Comment;
import com.telsario.huanreader.bean.ReadPageData;
import com.telsario.huanreader.bean.TChapterListData;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.BookShelfDao;
import com.telsario.huanreader.fragment.MineFragment;
import com.telsario.huanreader.http.request.BookmarkAddRequest;
import com.telsario.huanreader.http.request.BookmarkDeleteRequest;
import com.telsario.huanreader.http.request.ChapterDetailNewRequest;
import com.telsario.huanreader.http.request.ChapterDetailRequest;
import com.telsario.huanreader.http.request.ChapterRangeRequest;
import com.telsario.huanreader.http.request.CommentListRequest;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.GetUserFeeRequest;
import com.telsario.huanreader.http.request.OfflineRequest;
import com.telsario.huanreader.http.request.OnlineRequest;
import com.telsario.huanreader.http.request.ProductDetailRequest;
import com.telsario.huanreader.http.request.ReadRecordListRequest;
import com.telsario.huanreader.receive.BatteryReceiver;
import com.telsario.huanreader.receive.BatteryReceiverBack;
import com.telsario.huanreader.service.TimedPollingSerice;
import com.telsario.huanreader.utils.BrightnessUtil;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.utils.DownloadUtil;
import com.telsario.huanreader.utils.GrabRedEnvelopeUtil;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.huanreader.utils.LoadingErrorUtils;
import com.telsario.huanreader.utils.OrderBookUtil;
import com.telsario.huanreader.widget.FixedSpeedScroller;
import com.telsario.huanreader.widget.read.BookPageOnlineFactory;
import com.telsario.huanreader.widget.read.ReadChapterPopup;
import com.telsario.huanreader.widget.read.ReadMoreSettingPopup;
import com.telsario.huanreader.widget.read.ReadPopup;
import com.telsario.huanreader.widget.read.ReadSharePopup;
import com.telsario.huanreader.widget.read.ReadTextView;
import com.telsario.huanreader.widget.read.TNovelFontData;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**阅读页面*/
@SuppressLint("NewApi")
public class NovelReadOnlineActivity extends BaseActivity implements OrderBookUtil.OrderBookInterface{

	private Activity mActivity;
	private Context mContext;
	private View rootView;
	private ViewPager mViewPager;
	private ViewPagerAdapter mPagerAdapter;
	private List<View> mPages;
	private LinearLayout llChapter,llTop,llBottom,llCover,mLinear;
	private RelativeLayout rlCover,rlRoot;
	private TextView tvChapter,tvBookName,tvTime,tvProgress,tvChapterDes,tvWords,
		tvPrice,tvChapterName,tvRreward;
	private ImageView ivHead;
	private BookInfo bInfo;
	/**
	 * Book id from the "Novelid" extra; it keys every chapter request, the cache directory and the
	 * shelf lookups, and is compared with the bookid of reward pushes.
	 */
	private String bid;
	/**
	 * Upper and lower readable chapter codes from ChapterRangeRequest, kept as strings and parsed
	 * as integers in getChapterDetailData to keep the current chapter inside the range.
	 */
	private String max_chaptercode;
	private String min_chaptercode;
	public static String READ_REWARD_ACTION = "read_reward";
	public static String REWARD_ACTION = "reward";
	private static String Tag=NovelReadOnlineActivity.class.getSimpleName();
	/**所有页面的内容*/
	private ArrayMap<String, ReadPageData> readPageDatas = new ArrayMap<String, ReadPageData>();
	/**默认文字颜色  日间模式*/
	private int currTextColor = R.color.chapter_day; 
	/**默认背景  橙色皮肤*/
	private int currBackgroundColor = R.drawable.novelread_bookbg_orange;
	/**
	 * Height in px of the chapter-title strip at the top of a page; it stays 0 unless
	 * isShowChapter is set, and then is twice font size plus line spacing, e.g. a 54 px font with
	 * 0 spacing gives 108.
	 */
	private int chapetHeight = 0;
	/**页面初始化默认字号*/
	private int deault_fontSize = 0;
	/**默认每一行的间距,默认为0 */
	private int default_vspace = 0;
	/**
	 * Page padding handed to each ReadTextView; the page factory can replace it through setPadding
	 * before the pages are built.
	 */
	private int mpadding = 17;
	long clickTime = 0;
	/**点击的x坐标*/
	public int mX = 0;
	public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private ReadPopup readPopup;
	private ReadChapterPopup chapterPopup;
	private ReadMoreSettingPopup morePopop;
	private ReadSharePopup sharePopup;
	private boolean isShowChapter = false;
	private BookPageOnlineFactory pagefactory;
	/**
	 * Start position chosen by init or getBookmarkDetail and pushed into the factory by
	 * initPageView; after that the factory's own chapter code and page are the ones that count.
	 */
	private String currentChapterCode = "0";
    private int currentPage =0;
    /**
     * oldTime is when the last online report succeeded and time is the 600000 ms (ten minute) gap
     * online() waits between reports; cTime is the 30000 ms period of the rotating bottom comment.
     */
    private Long oldTime=0L,time=600000L;
    private Long cTime=30000L;
    private UserInfo uinfo;
    private BatteryReceiver batteryReceiver;
    private View vBattery;
    private TextView tvName,tvDesc,tvName1,tvDesc1;
    /**
     * timeHandler drives the one-second clock and handler the comment rotation; onDestroy clears
     * both so neither runnable keeps running after the screen closes.
     */
    Handler timeHandler=new Handler();
    Handler handler=new Handler();
    /**
     * Chapter code that was current before the last chapter change; orderFail puts the factory
     * back on it when a purchase does not go through.
     */
    private String lastChapter;
 // 红包
 	private LinearLayout llNoGrabed;
 	private LinearLayout llGrabed; 
 	private TextView tvRestTime,tvStatus;  
 	private LinearLayout llRedPackets;
 	private ImageView ivGrabRight;
 	private ImageView ivAuthorHead; 
 	private GrabRedEnvelopeUtil util;
 	/**
 	 * Source marker from the "tag" extra; the value "chapter" makes init open the chapter code
 	 * passed in the intent instead of a saved position.
 	 */
 	private String tag;

	private RewardReceier rewardReceiver;
	private PayResultReceiver payResultReceiver;
	private UserInfoChangedBroad userInfoChangedBroad;
	private OrderBookUtil orderUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at this activity; the inner listeners and callbacks use them as their
        // context.
        mContext=mActivity=this;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_novelread, null);
        setContentView(rootView);
        ToolUtil.initDisplayMetrics(this);
        uinfo=ChatReaderApplication.userInfo;
        tag=getIntent().getStringExtra("tag");
        bid=getIntent().getStringExtra("Novelid");
        full(true);
        ShareSDK.initSDK(this);
        
        // Each receiver registered here is unregistered in onDestroy, so the two lists have to
        // stay in step when one is added or removed.
        readRewardReceiver=new ReadRewardReceiver();
        BroadcastComm.rigisterReceiver(mContext, READ_REWARD_ACTION,readRewardReceiver);
        rewardReceiver=new RewardReceier();
        BroadcastComm.rigisterReceiver(mContext, REWARD_ACTION,rewardReceiver);
        payResultReceiver=new PayResultReceiver();
        BroadcastComm.rigisterPayResultReceiver(mContext,payResultReceiver);
        userInfoChangedBroad=new UserInfoChangedBroad();
        BroadcastComm.rigisterReceiver(this, PersonalActivity.PERSONAL_INFO_CHANGE, userInfoChangedBroad);        
        registerBatteryReceiver();
        util=GrabRedEnvelopeUtil.getInstance();
        // OrderBookUtil must exist before initView, which hands it the root view, the pager and
        // the top bar.
        orderUtil=new OrderBookUtil();
        orderUtil.initCxt(mActivity);
        
        initView();
        // Display settings such as font size, spacing, background type, brightness and auto-charge
        // come from this reading record.
        final TNovelFontData data=CommonUtils.getReadRecord(mActivity);
        ChatReaderApplication.current_novelid=bid;

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
        am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME, 0); 
        // Lets the base activity report network loss and recovery to MNetworkChangeListener.
        setmListener(new MNetworkChangeListener());
        // onCreate makes no chapter request itself; loading begins from the callbacks handed to
        // LoadingErrorUtils, which both call getChapterRange.
        loadingError();
        // Wires the red-packet views into GrabRedEnvelopeUtil and starts TimedPollingSerice, which
        // onDestroy stops again.
        initRedpacketView();
        
        // Brightness has three cases: follow the system (start auto brightness and record the
        // current screen value), a stored value above 0 applied to this window, or no stored value
        // yet, where the current screen brightness is applied and recorded.
        if (data.isSystem()) {
        	//跟随系统，开启系统亮度监听	
			BrightnessUtil.startAutoBrightness(mActivity);
			Log.e("DAI", "亮度：" + ToolUtil.getScreenBrightness(this));
			data.setBrightness(ToolUtil.getScreenBrightness(this));
		} else {
			if (data.getBrightness() > 0f) {
				setBrightness(data.getBrightness());
			} else {  //首次进入加载，去获取当前屏幕亮度，并保存到record中
				setBrightness(ToolUtil.getScreenBrightness(this));
				data.setBrightness(ToolUtil.getScreenBrightness(this));
			}
		}
        
    }
    /**
     * Installs the error view and its retry button; both the retry and the success callback
     * restart loading at getChapterRange, and the network-lost listener calls this method again.
     */
    private void loadingError(){
    	new LoadingErrorUtils().loadingError(mContext, (LinearLayout)findViewById(R.id.loadingError),
    			(Button)findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			
			@Override
			public void loading() {
				getChapterRange();
			}

			@Override
			public void loadingSuccess() {
				getChapterRange();
			}
		});
    	
    }
    /**
     * First loading step: the server returns the chapter-code range with max in args[0] and min in
     * args[1], and only then does load() run; a null args leaves the loading indicator showing,
     * and a failure only shows a toast.
     */
    private void getChapterRange(){
    	showLoading("正在拼命加载中。。。");
    	new ChapterRangeRequest().get(bid, uinfo!=null?uinfo.username:"", new ChapterRangeRequest.ChapterRangeistener() {
			
			@Override
			public void onSuccess(String code, String codemessge, String... args) {
				if(args!=null){
					max_chaptercode=args[0];
					min_chaptercode=args[1];
					load();
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mContext, "获取阅读章节失败");
			}
		});
    }
    /**
     * Second loading step: book details are fetched only while bInfo is still null, so a retry
     * after the first success goes straight to onInit; a failed detail request closes the screen.
     */
    private void load(){
		if(bInfo==null){
			RequestParams params = new RequestParams();
			params.put("UN", uinfo != null ? uinfo.username : "");
			params.put("novelid", bid);
			new ProductDetailRequest().get("http://api.reader.example/Product/Detail.aspx", params, new ProductDetailRequest.ProductDetailListener() {
				
				@Override
				public void success(int statusCode, BookInfo data) {
					bInfo=data;
					onInit();
					
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					ToolUtil.Toast(mContext, "书籍详情为空！");
					finish();
				}
			});
		
		}else{
			onInit();
		}
    	
    }
    /**
     * Copies the server's shelf status into isShujia, chooses the start position through init and
     * starts the one-second clock.
     */
    private void onInit(){
    	isShujia=bInfo.bookmark_status;
    	init();
        startUpdateStatusBar();
    }
    private String isShujia;
	/**
	 * The start position has three sources in order: an intent tagged "chapter" (its chapter code,
	 * page 0), a local reading record for this user and book (its chapterCode and site), otherwise
	 * the server reading record fetched by getBookmarkDetail.
	 */
	private void init(){
		tvBookName.setText(bInfo.getTitle());
		BookInfo record=BookShelfDao.getInstance(mActivity).getBookRecordByBid(String.valueOf(uinfo.id), bid);
		if(StringUtil.isNotBlank(tag)&&tag.equals("chapter")){
			   currentChapterCode=getIntent().getStringExtra("currentChapterCode");
			   currentPage=0;
			   initPageView();
		}else if(record!=null){
			 currentChapterCode =record.chapterCode;
			 currentPage =Integer.parseInt(record.site);
			 initPageView();
		}else{
			getBookmarkDetail();
		}
	}
    /**
     * Finds the page views and derives text metrics from the saved reading record; it runs before
     * any book data exists, so it must not touch bInfo or pagefactory.
     */
    private void initView() {
        mLinear = (LinearLayout) findViewById(R.id.novelread_linear);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        llChapter=(LinearLayout) findViewById(R.id.llChapter);
        tvChapter=(TextView) findViewById(R.id.tvChapter);
        tvBookName=(TextView) findViewById(R.id.tvBookName);
        llTop=(LinearLayout) findViewById(R.id.llTop);
        tvChapterDes=(TextView) findViewById(R.id.tvChapterDes);
        tvWords=(TextView) findViewById(R.id.tvWords);
        tvPrice=(TextView) findViewById(R.id.tvPrice);
        tvChapterName=(TextView) findViewById(R.id.tvChapterName);
        tvRreward=(TextView) findViewById(R.id.tvRreward);
        ivHead=(ImageView) findViewById(R.id.ivHead);  
        llBottom=(LinearLayout) findViewById(R.id.llBottom);
        vBattery=findViewById(R.id.viewBattery);
        tvTime=(TextView) findViewById(R.id.tvTime);
        tvProgress=(TextView) findViewById(R.id.tvProgress);
        llCover=(LinearLayout) findViewById(R.id.llCover);

        tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
        
        // Gives the order overlay the views it draws over; this needs the orderUtil created in
        // onCreate.
        orderUtil.initView(rootView, mViewPager,llTop,this);
        
        TNovelFontData tNovelFontData = CommonUtils.getReadRecord(mActivity);
        // Line spacing is stored in dp and held here in px.
        default_vspace = ToolUtil.dpToPx(mActivity, tNovelFontData.getvSpace());
       
        // Font size is converted from sp to px with the display metrics, e.g. 18 sp at a scaled
        // density of 3 becomes 54 px.
        if (tNovelFontData.isFontDefault()) {  //首次进入（字体默认值未改变）设置默认值为18sp
        	deault_fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, mActivity.getResources().getDisplayMetrics());
		} else {
			deault_fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tNovelFontData.getFontSize(),
					mActivity.getResources().getDisplayMetrics());
		}
        
        if(isShowChapter){
            chapetHeight=(deault_fontSize+default_vspace)*2;
        }
		// The chapter strip is sized even when its height is 0, and a height of 0 collapses it.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) llChapter.getLayoutParams();
		params.height=chapetHeight;
		llChapter.setLayoutParams(params);

        // Applies the saved background type, which can also rewrite the stored type (see
        // updateShowType).
        updateShowType(tNovelFontData.getNovelReadBgType());
    }
	private void initRedpacketView(){
		rlRoot=(RelativeLayout) findViewById(R.id.redPacket);
        rlCover=(RelativeLayout) findViewById(R.id.rlCover);
		llRedPackets=(LinearLayout) findViewById(R.id.llRedPacket);
		tvRestTime=(TextView) findViewById(R.id.tvRestTime);
		ivGrabRight=(ImageView) findViewById(R.id.ivGrab);
        tvStatus=(TextView) findViewById(R.id.tvStatus);
        llGrabed=(LinearLayout) findViewById(R.id.llGrabed);
        tvName=(TextView) findViewById(R.id.tvName);
        tvDesc=(TextView) findViewById(R.id.tvDesc);
        llNoGrabed=(LinearLayout) findViewById(R.id.llNoGrabed);
        tvName1=(TextView) findViewById(R.id.tvName1);
        tvDesc1=(TextView) findViewById(R.id.tvDesc1);
        ivAuthorHead=(ImageView) findViewById(R.id.ivAuthorHead);
		util.initCxt(mContext);
		util.setView(rlRoot, rlCover, llRedPackets, ivGrabRight, llGrabed, tvName, tvDesc, llNoGrabed, tvName1, tvDesc1,
				ivAuthorHead);
		setGrabRedEnvelopeListener(new MGrabRedEnvelopeListener());
		startService(new Intent(this,TimedPollingSerice.class));
	}
	/**
	 * start shows the countdown and lets the saved grab_red_packet_hidden preference choose
	 * between the full panel and the small right-hand icon; grab marks the packet as grabbable,
	 * forces the full panel and hides the countdown.
	 */
	public class MGrabRedEnvelopeListener implements GrabRedEnvelopeListener{

		@Override
		public void start(String time) {
			util.isGrab=false;
			rlRoot.setVisibility(View.VISIBLE);
			tvRestTime.setVisibility(View.VISIBLE);
			if(!PreferenceUtil.getBoolean(mContext, "grab_red_packet_hidden", false)){
				llRedPackets.setVisibility(View.VISIBLE);
	 			ivGrabRight.setVisibility(View.GONE);
	 		}else{
	 			llRedPackets.setVisibility(View.GONE);
	 			ivGrabRight.setVisibility(View.VISIBLE);
	 		}
			tvStatus.setText("距离下一个红包还有");
			tvRestTime.setText(time);
		}
		
		@Override
		public void grab() {
			util.isGrab=true;
			rlRoot.setVisibility(View.VISIBLE); 
			llRedPackets.setVisibility(View.VISIBLE);
 			ivGrabRight.setVisibility(View.GONE);
 			tvRestTime.setVisibility(View.GONE);
			tvStatus.setText("您有可以抢的红包   ");
		}
		
	}
		/**
		 * close puts the loading-error view back, whose retry restarts loading at getChapterRange;
		 * open only hides that view.
		 */
		public class MNetworkChangeListener implements NetworkChangeListener{
			
			@Override
			public void close() {
				loadingError();
			}
			
			@Override
			public void open() {
				findViewById(R.id.loadingError).setVisibility(View.GONE);
			}
			
		}
    /**
     * Fetches one page of 20 comments for the book; when the fetched page equals totalPage, page
     * is set to 0 so the next increment starts again at page 1, and the rotation resumes 100 ms
     * after the reply.
     */
    private void getCommentData(){
    	RequestParams params = new RequestParams();
    	params.put("UN", uinfo.username);
    	new CommentListRequest().getCommentData(page, bid, 20, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				
			}
			
			@Override
			public void onSuccess(String code, String codemessge,int totalPage ,Object datas) {
				if(page==totalPage)page=0;
				cList=(List<Comment>) datas;
				handler.postDelayed(runnable, 100);
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				
			}
		});
    }
    /**
     * Parses a query-like payload into a map: items are split on & and then on =, blank items are
     * skipped and a missing value is stored as empty. Example: "bookid=12&count=3&name" gives
     * bookid→12, count→3, name→"". Only the text between the first and second = is kept, and blank
     * input returns null, not an empty map.
     */
    private Map<String,String> getDatas(String dataStr){
    	Map<String,String> datas=null;
    	if(StringUtil.isBlank(dataStr)){
    		return null;
    	}
    	datas=new ArrayMap<String,String>();
    	 String[] dataArr = dataStr.split("&");
    		if (dataArr != null && dataArr.length > 0) {
    			for (String item : dataArr) {
    				if(StringUtil.isNotBlank(item)){
    					String[] values = item.split("=");
    	    			if(values!=null&&values.length>0){
    	    				String v="";
    	    				if(values.length>1){
    	    					v=values[1];
    	    				}
    	    				datas.put(values[0], v);
    	    			}
    				}
    			}
    	   }
    		return datas;
    }
    /**
     * Reports the current chapter and page at most once per interval: it sends only when at least
     * time ms have passed since oldTime, and oldTime moves only on success, so a failed report is
     * tried again on the next chapter change. oldTime starts at 0, so the first call sends.
     */
    private void online(){
    	if(System.currentTimeMillis()-oldTime>=time){
    		RequestParams params = new RequestParams();
    		params.put("Position", pagefactory.getmCurrPage()); 
    		params.put("ChapterCode", pagefactory.getmCurrentChapterCode());
    		params.put("PushId", CommonUtils.CLIENTID);
    		params.put("NovelId", String.valueOf(bid));
    		params.put("UN", uinfo.username);
    		new OnlineRequest().post("http://api.reader.example/User/Push/Present/Online.aspx", params, new OnlineRequest.OnlineListener() {
				
				@Override
				public void success(int statusCode, String statusMsg) {
					oldTime=System.currentTimeMillis();
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					
				}
			});
    	}
    }
    /**
     * Tells the server the user has stopped reading; the reply is not used. Called from the back
     * key and the menu's exit.
     */
    private void offline(){
    	RequestParams params = new RequestParams();
    	params.put("UN", uinfo.username);
    	new OfflineRequest().post("http://api.reader.example/User/Push/Present/Offline.aspx", params, new OfflineRequest.OfflineListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
    }
    /**
     * Saves progress (chapter code, page, percent and chapter title) into the local reading-record
     * table and, when the book is also on the shelf, into its shelf row. Nothing is saved until a
     * current chapter detail with a non-blank id is loaded, so leaving before the first chapter
     * arrives keeps the older record.
     */
    private void addOrUpdateBookRecord() {
    	  
    	if(bInfo!=null&&StringUtil.isNotBlank(bid)&&getCurrReadPageData()!=null&&getCurrReadPageData().mChapterDetailData!=null&&StringUtil.isNotBlank(getCurrReadPageData().mChapterDetailData.getId())){
    			bInfo.chapterCode=pagefactory.getmCurrentChapterCode();
            	bInfo.site=String.valueOf(pagefactory.getmCurrPage());
                pagefactory.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
                bInfo.reading=pagefactory.getStrPercent();
                bInfo.userId=String.valueOf(uinfo.id);
                bInfo.userName=uinfo.username;
                bInfo.chapterTitle=tvChapterName.getText().toString();
                BookShelfDao.getInstance(mActivity).insertOrUpdateBookRecord(bInfo);
                BookInfo shelfBook=BookShelfDao.getInstance(mContext).getBookByBid(bInfo.userId, bInfo.id);
                if(shelfBook!=null){
                	shelfBook.chapterCode=pagefactory.getmCurrentChapterCode();
                	shelfBook.site=String.valueOf(pagefactory.getmCurrPage());
                    shelfBook.reading=pagefactory.getStrPercent();
                    shelfBook.userId=String.valueOf(uinfo.id);
                    shelfBook.userName=uinfo.username;
                    shelfBook.chapterTitle=tvChapterName.getText().toString();
                    BookShelfDao.getInstance(mActivity).insertOrUpdateBook(shelfBook);
                }
    	}
    }
    /**
     * Removes the book from the server shelf with a one-entry batch; only on success is the local
     * shelf row deleted, the menu's collect state cleared and a shelf-change broadcast with -1
     * sent.
     */
    private void deleteBook(){
		bInfo.chapterCode=pagefactory.getmCurrentChapterCode();
    	bInfo.site=String.valueOf(pagefactory.getmCurrPage());
        pagefactory.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
        bInfo.reading=pagefactory.getStrPercent();
		List<Map<String, Integer>> list=new ArrayList<Map<String,Integer>>();
		Map<String, Integer> map=new ArrayMap<String, Integer>();
		map.put("novelid", Integer.parseInt(bInfo.id));
		list.add(map);
		new BookmarkDeleteRequest().batchDelete(list, new BookmarkDeleteRequest.BookmarkDeleteListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				BookShelfDao.getInstance(mActivity).delete(bInfo.id,String.valueOf(uinfo.id));
				// 菜单可能已关闭
				if(readPopup!=null) readPopup.setCollected(false);
				BroadcastComm.sendBookshelfChangeBroadCast(mContext, bid,-1,Tag);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
    }
    
    /**
     * Adds the book to the server shelf with the current chapter id, chapter code and page; on
     * success bInfo, carrying the progress fields set above, is written to the local shelf and a
     * +1 broadcast is sent. Book id, chapter id and chapter code must parse as integers.
     */
    private void addBooksshelf(){
    	bInfo.chapterCode=String.valueOf(pagefactory.getmCurrentChapterCode());
    	bInfo.site=String.valueOf(pagefactory.getmCurrPage());
        pagefactory.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
        bInfo.reading=pagefactory.getStrPercent();
        bInfo.userId=String.valueOf(uinfo.id);
        bInfo.userName=uinfo.username;
        new BookmarkAddRequest().addBookmark(Integer.parseInt(bid), Integer.parseInt(getCurrReadPageData().mChapterDetailData.getId()), Integer.parseInt(pagefactory.getmCurrentChapterCode()), pagefactory.getmCurrPage(), new BookmarkAddRequest.BookmarkAddListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				BookShelfDao.getInstance(mActivity).insertOrUpdateBook(bInfo);
				if(readPopup!=null) readPopup.setCollected(true);
				BroadcastComm.sendBookshelfChangeBroadCast(mContext, bid,1,Tag);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
    }

    /**
     * Rotates the bottom comment every cTime ms. It reschedules itself before doing the work, so
     * an exception in initBottomCommentData does not end the cycle; initBottomCommentData removes
     * it when the next page is needed.
     */
    private Runnable runnable=new Runnable() {
    
			@Override
			public void run() {
				try {
					 handler.postDelayed(this,cTime);
					 initBottomCommentData();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
				
			}
		};
		/**
		 * page is the comment page to fetch next; cList holds the comments from the current page
		 * that have not been shown yet.
		 */
		private int page=1;
        private List<Comment> cList=null;
	/**
	 * Shows a random remaining comment and removes it, so each appears once per page; e.g. with 3
	 * comments left nextInt(3) picks index 0 to 2 and 2 remain. When the list runs out the page
	 * advances, the rotation stops and getCommentData restarts it after the fetch.
	 */
	private void initBottomCommentData() {
		  if(cList!=null&&cList.size()>0){
			  int index=new Random().nextInt(cList.size());
			  Comment cdata=cList.get(index);
			  tvRreward.setText(cdata.getMessage());
			  ImageTools.setHeadImage(ivHead, cdata.getIcon());
			  llBottom.setOnClickListener(new BottomOnClick(cdata));
			  cList.remove(index);
		  }
		  if(cList==null||cList.size()<1){
			  page++;
			  handler.removeCallbacks(runnable);
			  getCommentData();}
	}
	/**
	 * Tapping the bottom strip opens the community page for this book and its author.
	 */
	private class BottomOnClick implements View.OnClickListener{
		private Comment mdata;
		public BottomOnClick(Comment data) {
			mdata=data;
		}

		@Override
		public void onClick(View view) {
			CommunityCenterActivity.luanchActivity(mActivity, bInfo.authorid, bInfo.id,true);
		}
		
	}
    /** 翻页页面*/
    private void initPageView() {
        // Builds a new page factory from the screen size and current text metrics, then seeds it
        // with the chapter count (getChapterCount, or chaptertotal when that is blank), the start
        // position, the book ids and the readable code range. lastChapter and lastPage start at
        // the start position, and disk-cached chapters are loaded into readPageDatas before the
        // start chapter is requested, so a cached start chapter needs no detail request.
        pagefactory = new BookPageOnlineFactory(this, BaseData.ScreenWidth, BaseData.ScreenHeight, deault_fontSize,
                default_vspace,chapetHeight);
        pagefactory.setFactoryInterface(bookPageFactoryInterface);
        pagefactory.setChapterTotalCount(StringUtil.isBlank(bInfo.getChapterCount())?bInfo.getChaptertotal():bInfo.getChapterCount());
        /**目前计算的章节数量***/
        pagefactory.setChaptercount(pagefactory.getChapterTotalCount());
        pagefactory.setmCurrentChapterCode(currentChapterCode);
        pagefactory.setmCurrPage(currentPage);
        pagefactory.setBookName(bInfo.title);
        pagefactory.setAid(bInfo.authorid);
        pagefactory.setBid(bInfo.id);
        pagefactory.setMinChapterCode(min_chaptercode);
        pagefactory.setMaxChapterCode(max_chaptercode);
        lastChapter=currentChapterCode;
        lastPage=currentPage;
        initCacheChapterInfos();
        getChapterDetailData();
        tvProgress.setText(pagefactory.getStrPercent());
        orderUtil.setFactory(pagefactory);
    }
    private void initReadView() {
    	// Rebuilds every page view for the current chapter: one ReadTextView per page vector,
    	// given its page index, with a new adapter each time; the pager is disabled when the
    	// chapter has no pages.
    	ToolUtil.setBg(mActivity, mLinear, getResources().getDrawable(currBackgroundColor));
    	try {
        List<Vector<String>> vectors = pagefactory.getmCurrChapterPageDatas(); //每一页的数据集合
        if (mPages != null) {
            mPages.clear();
        } else {
            mPages = new ArrayList<View>();
        }
        for (int i = 0; i < vectors.size(); i++) {
            final ReadTextView readTextView = new ReadTextView(mContext, mActivity, vectors.get(i), currTextColor,
                    deault_fontSize, default_vspace,chapetHeight,mpadding,i);
        	readTextView.postInvalidate();
        	readTextView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Log.e("DAI","mX:"+mX+";BaseData.ScreenWidth:"+BaseData.ScreenWidth);
    				// mX was stored by the touch listener just before this click; the width is
    				// split into thirds, e.g. at 1080 px a tap below 360 goes back, 360 to 720
    				// opens the menu and above 720 goes forward.
    				if (mX < BaseData.ScreenWidth / 3) {
                        previousPage();
                    } else if (mX >= BaseData.ScreenWidth / 3
                            && mX <= BaseData.ScreenWidth * 2 / 3) {                  
                        showPopupWindow();
                    } else if (mX > BaseData.ScreenWidth * 2 / 3) {
                        nextPage();
                    }
    			}
    		});
        	readTextView.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    			 // Returns false so the event still reaches the click listener; this listener only
    			 // records the x coordinate.
    			 mX = (int) event.getX();
    			 return false;
    			}
    		});
        	mPages.add(readTextView);
        }
        mPagerAdapter = new ViewPagerAdapter();
        mPagerAdapter.setmPages(mPages);
        mViewPager.setAdapter(mPagerAdapter);
        if (mPages.size() <= 0) {
            mViewPager.setEnabled(false);
        } else {
            mViewPager.setEnabled(true);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The chapter strip shows only on the first page of a chapter.
                if (position == 0) {
                	llChapter.setVisibility(View.VISIBLE);
                } else {
                	llChapter.setVisibility(View.GONE);
                }
                pagefactory.setmCurrPage(position);
                // Comparing with lastPage gives the swipe direction, so orderUtil hears prePage or
                // nextPage, and lastPage then follows the pager; at -1 nothing is reported.
                if(lastPage!=-1){
                	if(lastPage>position){
                		lastPage=position;
                		if(orderUtil.prePage()){
                		
                		}
                	}else{
                		lastPage=position;
                		if(orderUtil.nextPage()){                	
                		}
                	}
                }
                
            }
            float oldPositionOffset = 0f;
            boolean isScrolled = false;
            float offsetSpace;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isScrolled) {
                    offsetSpace = oldPositionOffset - positionOffset;
                    if( positionOffset==0f && positionOffsetPixels==0)                    	
                    return;
                }
                oldPositionOffset = positionOffset;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // isScrolled tells a real page change from an edge pull: a drag that settles sets
                // it true, while a drag that returns to IDLE without settling leaves it false,
                // which on the first or last page means the user pulled past the chapter edge.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Pulling past the last page asks the factory for the next chapter
                        // (direction 1) and past the first page for the previous one (direction
                        // -1), unless the order overlay takes the gesture.
                        if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !isScrolled) {
                            //最后一页
                            if(orderUtil.nextPage()){
            					break;
            				}
                            pagefactory.setToDirector(1);
                            pagefactory.CanDragOver();
                        } else if (mViewPager.getCurrentItem() == 0 && !isScrolled) {
                            //第一页
                            if(orderUtil.prePage()){
            					break;
            				}
                            pagefactory.setToDirector(-1);
                            pagefactory.CanDragOver();
                        }
                        try {
                            // Replaces ViewPager's private mScroller through reflection with a 200
                            // ms accelerating scroller; if the field cannot be reached the default
                            // scroller stays and only a log line is written.
                            Field field = ViewPager.class.getDeclaredField("mScroller");
                            field.setAccessible(true);
                            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                                    new AccelerateInterpolator());
                            field.set(mViewPager, scroller);
                           scroller.setmDuration(200);
                        } catch (Exception e) {
                        	Log.e("DAI", "FixedSpeedScroller -worng");
                        }

                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                }
            }
        });
        // Jumps to the factory's current page, which may be past page 0 after resuming a saved
        // position or after orderFail.
        mViewPager.setCurrentItem(pagefactory.getmCurrPage());
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }

    private void initOnlineChapterView(String path) {
    	// Runs the factory's open, paging and page-fit steps in that order and then redraws; an
    	// exception in these steps ends the method without redrawing.
    	try{
    	ChapterDetailData data=getCurrReadPageData().mChapterDetailData;
        pagefactory.openChapter(data,path);
    	pagefactory.getCurrChapterPageData();
    	pagefactory.initCurrPage();
    	pagefactory.makeCurrPageFit();
    	updateView();}catch (Exception e) {
		}
    }

    public void updateView() {
        // Called from the factory callback and after theme changes; the pages are rebuilt before
        // the layout and window are invalidated.
        initReadView();// 创建或者更新视图
        mLinear.postInvalidate();
        mActivity.getWindow().getDecorView().postInvalidate();
    }
    
    /**
     * Loads every chapter listed as downloaded for this book from its cache file into
     * readPageDatas with loadMode 2.
     */
    private void initCacheChapterInfos(){
    	List<String> chaptercodes=new ChapterDetailRequest().getDownloadChapter(bid);
    	if(chaptercodes!=null&&chaptercodes.size()>0){
    		for(String code:chaptercodes){
    			getChapterInfo(bid, code);
    		}
    	}
    }
    
     /**
      * Returns the chapter read from its cache file and stores it under the code found inside that
      * detail, or null when the file is missing or empty or yields no detail.
      */
     private ReadPageData getChapterInfo(String novelid,String chapterCode){
    	 ReadPageData pageData=null;
    	 if(isFileExist(getCurrChapterFilePath(novelid, chapterCode))){
         ChapterDetailData chapterDetailData = new ChapterDetailRequest().getChapterInfoFromFile(novelid,chapterCode);
         if(chapterDetailData == null) {
        	 pageData=null;
         }else {
        	 pageData = new ReadPageData();
        	 pageData.mChapterDetailData = chapterDetailData;
        	 pageData.loadMode = 2;
    		 readPageDatas.put(pageData.mChapterDetailData.getChapterCode(), pageData);
         }
    	 
    	 }
		return pageData;
    }
    /**
     * Stays -1 until initPageView sets it, which keeps onPageSelected from reporting a direction
     * before then.
     */
    private int lastPage=-1;
	/**
	 * Uses the first entry of the first page of server reading records; blank fields, no records
	 * or a failure all start at chapter "0" page 0, which getChapterDetailData raises to
	 * min_chaptercode when that is larger, e.g. "0" with a minimum of "1" opens chapter 1.
	 */
	private void getBookmarkDetail(){ 
         RequestParams params = new RequestParams();
         params.put("novelid", bid);
         new ReadRecordListRequest().list(bid, 1, 10, new ReadRecordListRequest.ReadRecordListListener() {
			
			@Override
			public void success(int statusCode, int totalCount, int totalPage,
					List<BookReadRecord> list) {
				if(list!=null&&list.size()>0){
					BookReadRecord data=list.get(0);
	    			 currentChapterCode = StringUtil.isNotBlank(data.chapter_code)?data.chapter_code:"0";     	    
	    			 currentPage = StringUtil.isNotBlank(data.position)?Integer.parseInt(data.position):0;
	    			 initPageView();
				}else{
					currentChapterCode = "0";     	    
	    			 currentPage = 0;
	    			 initPageView();
				}
				
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				currentChapterCode = "0";     	    
     			 currentPage = 0;
     			 initPageView();
			}
		} );
    }

    /**
     * 获取当前页面的内容 */
    public ReadPageData getCurrReadPageData() {
        // Null until the factory exists; otherwise looks up the factory's current chapter code.
        return readPageDatas!=null&&pagefactory!=null?getReadPageData(pagefactory.getmCurrentChapterCode()):null;
    }

    /**
     * Follows the current chapter's preChapterCode; returns null when no current chapter is loaded
     * or the linked code is found neither in memory nor in the cache.
     */
    public ReadPageData getPreReadPageData() {
    	ReadPageData data=null;
    	if(readPageDatas!=null&&pagefactory!=null){
    		ReadPageData current=getCurrReadPageData();
        	if(current!=null){
                ChapterDetailData currentChapter=current.mChapterDetailData;
        		if(currentChapter!=null) data=getReadPageData(currentChapter.getPreChapterCode());     
            }  
    	}
        return data;
    }
    public ReadPageData getNextReadPageData() {
    	ReadPageData data=null;
    	if(readPageDatas!=null&&pagefactory!=null){
    		ReadPageData current=getCurrReadPageData();
        	if(current!=null){
                ChapterDetailData currentChapter=current.mChapterDetailData;
        		if(currentChapter!=null) data=getReadPageData(currentChapter.getNextChapterCode());     
            }  
    	}
        return data;
    }
    /** 获取当前章节code的内容*/
    public ReadPageData getReadPageData(String currChapterCode) {
        // Memory first, then the cache file; a disk hit is added to readPageDatas by
        // getChapterInfo, so later lookups skip the disk.
        ReadPageData pageData = readPageDatas.get(currChapterCode);
        if(pageData==null){
        	pageData=getChapterInfo(bid, currChapterCode);
        }
        return pageData;
    }

    /**
     * 根据当前章节，判断当前章节的内容是否已获取，如果没有则需要进行获取*/
    public void loadCurrChapterFile(String id,String currChapterCode) {
        // A cached file is shown at once; otherwise the chapter's content field is saved to the
        // path and, once the saved file exists and is not empty, the chapter is marked loaded and
        // shown. A save that leaves no usable file closes the screen.
        String path = getCurrChapterFilePath(id,currChapterCode);     
        if(isFileExist(path)) {
           getCurrReadPageData().loadMode = 2;//资源已加载，当前章节可阅读
           getCurrReadPageData().readMode = 2;// 当前章节阅读的模式
           initOnlineChapterView(path);
           ToolUtil.unWaitting(mActivity);
        }else {//该文件路径不存在则下载
                loadFile(getCurrReadPageData().mChapterDetailData.getContent(), path, new DownloadUtil.DownloadCallBack() {
                    @Override
                    public void onSuccess(File file) {
                    if(isFileExist(path)) {
                    	if(getCurrReadPageData() != null){
                            getCurrReadPageData().loadMode = 2;
                            getCurrReadPageData().readMode = 2;
                        }
                        initOnlineChapterView(path);
                        ToolUtil.unWaitting(mActivity);
                     }else {//文件链接异常
                        ToolUtil.Toast(mActivity, "文件下载出错，请检查手机内存和网络连接");
                        finish();
                    }
                }
                });
            }
    }
    /**
     * Prefetches the previous chapter: a known neighbour with loadMode 0 is saved when the network
     * is up, loadMode 1 is already being saved and 2 needs nothing; an unknown neighbour is
     * requested from the server first.
     */
    public void loadPreChapterFile(String id,String currentChapterCode) {
        if(getPreReadPageData()!=null&&getPreReadPageData().mChapterDetailData!=null) { 
            switch (getPreReadPageData().loadMode) {      	
                case 0:
                    if (ToolUtil.isNetworkConnected(mActivity, false)) {
                    	payPreChapterAndDownLoad(getPreReadPageData().mChapterDetailData,currentChapterCode);
                    }
                    break;
                case 1:
                     if (ToolUtil.isNetworkConnected(mActivity, false)) {
                        // 正在下载，不需要重复下载。
                     }
                    break;
            }
        }
        else {
        	payPreChapterAndDownLoad(null,currentChapterCode);
        }
    }
    /**
     * 根据当前章节，预加载下一章内容,包括：
     * 1、内容没有 --  则加载
     * 2、内容没有完成 -- 则根据连接状态，判断是否加载*/   
    public void loadNextChapterFile(String id,String currChapterCode) {
    	// Same prefetch as loadChapterFile, for the next chapter.
    	loadChapterFile(id,currChapterCode);
    }
    /**
     * 根据当前章节，预加载下一章内容,包括：
     * 1、内容没有 --  则加载
     * 2、内容没有完成 -- 则根据连接状态，判断是否加载*/
    public void loadChapterFile(String id,String currChapterCode) {   
    	// A known next chapter is saved only at loadMode 0 with the network up; an unknown one is
    	// fetched from the server with direction "next" through payChapterAndDownLoad.
    	if(getNextReadPageData()!=null&&getNextReadPageData().mChapterDetailData!=null) {
            switch (getNextReadPageData().loadMode) {      	
                case 0:
                    if (ToolUtil.isNetworkConnected(mActivity, false)) {
                    	payChapterAndDownLoad(getNextReadPageData().mChapterDetailData,currChapterCode);
                    }
                    break;
                case 1:
                     if (ToolUtil.isNetworkConnected(mActivity, false)) {
                        // 正在下载，不需要重复下载。
                     }
                    break;
            }
        }
        else {
        	payChapterAndDownLoad(null,currChapterCode);
        }
    
    }

   private void loadFile(String content, String path, final DownloadUtil.DownloadCallBack callBack) {
    	// Writes the given chapter content to path through DownloadUtil.saveChapterContent; the
    	// callback's onSuccess is where callers continue.
    	DownloadUtil downloadUtil=new DownloadUtil();
    	downloadUtil.saveChapterContent(content, path, callBack);
	}
   /**
    * 下载前后章节*/
   public void payPreChapterAndDownLoad(ChapterDetailData preChapter,String currentChapterCode){
	   // With no linked chapter it asks the server for the chapter before currentChapterCode and
	   // passes it on with isset true so the link gets recorded; the reply also refreshes the
	   // user's fee balance.
	   if(preChapter==null){
		   new ChapterDetailNewRequest().get("download", 0, "pre", currentChapterCode, uinfo.username, bid, new ChapterDetailNewRequest.ChapterDetailListener() {
				
				@Override
				public void success(int statusCode, ChapterDetailData data, UserInfo mUinfo) {
					if(mUinfo!=null){
						uinfo.fee=mUinfo.fee;
					}
					download(data,"pre", true);
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
				}
			});
	   }else{
		   download(preChapter, "next", false);
	   }
   }
   /**
    * 下载前后章节*/
   public void payChapterAndDownLoad(ChapterDetailData nextChapter,String currChapterCode){
	   // With no linked chapter it asks the server for the chapter after currChapterCode and
	   // passes it on with isset true; the reply also refreshes the user's fee balance.
	   if(nextChapter==null){
		   new ChapterDetailNewRequest().get("download", 0, "next", currChapterCode, uinfo.username, bid, new ChapterDetailNewRequest.ChapterDetailListener() {
				
				@Override
				public void success(int statusCode, ChapterDetailData data, UserInfo mUinfo) {
					if(mUinfo!=null){
						uinfo.fee=mUinfo.fee;
					}
					download(data,"next", true);
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
				}
			});
	   }else{
		   download(nextChapter, "next", false);
	   }
   }
   /**
    * 下载章节
    * @param isset 是否给当前章节设置前后章节code*/
   private void download(ChapterDetailData data,String direction,boolean isset){
	 // With isset, the fetched chapter is linked as the current chapter's next or previous code; a
	 // reply carrying the current code itself means there is no neighbour that way, and a chapter
	 // already in readPageDatas is not fetched again.
	 if(isset){
		 ReadPageData current=getCurrReadPageData();
		  if(current!=null){
		   ChapterDetailData currentChapter= current.mChapterDetailData;
		    if(currentChapter.getChapterCode().equals(data.getChapterCode())){
		    	return;
		    }
		    if(direction.equals("next")){
		    	currentChapter.setNextChapterCode(data.getChapterCode());
		    }else{
		    	currentChapter.setPreChapterCode(data.getChapterCode());
		    }
		  }
	 
	   if(readPageDatas.get(data.getChapterCode())!=null){
		   return;
	   }	   
	 }
      // An unread chapter with auto-charge on and a balance strictly above its fee is bought
      // through orderUtil instead of saved, so balance 100 with fee 100 goes to the save branch,
      // whereas order() accepts equal values.
      if(ChapterDetailData.read_no.equals(data.getIsRead())&&CommonUtils.getReadRecord(mContext).isAutoCharge() == 1&&uinfo.fee>data.getFee())
      {
    	  orderUtil.orderNextOrPre(data, bid);
      }
      else  {
          // Otherwise the chapter is recorded as not loaded and its content is saved under the
          // cache path, which moves loadMode to 1 and then to 2.
          ReadPageData pageData = new ReadPageData();
          pageData.loadMode = 0;//资源未加载，当前章节不可阅读
          pageData.mChapterDetailData = data;
          readPageDatas.put(data.getChapterCode(), pageData);
       	    String savePath = getCurrChapterFilePath(bid,data.getChapterCode());
            downloadFile(savePath,data.getChapterCode(),data.getContent());
      }
   }

   /**
    * loadMode 1 marks a save in progress so prefetch does not start another; readMode 1 means the
    * reader is waiting for this chapter and becomes 2 once the file exists. The third argument
    * carries the chapter's content field.
    */
   public void downloadFile(final String savePath,final String chapterCode,String downloadPath){     
		if(isFileExist(savePath)) {
        	getReadPageData(chapterCode).loadMode = 2;
           if (getReadPageData(chapterCode).readMode == 1)
         		getReadPageData(chapterCode).readMode = 2;
       }
       else{
           getReadPageData(chapterCode).loadMode = 1;   
           loadFile(downloadPath, savePath, new DownloadUtil.DownloadCallBack() {        
            @Override
            public void onSuccess(File file) {
            	 getReadPageData(chapterCode).loadMode = 2;
                if (getReadPageData(chapterCode).readMode == 1)
                	getReadPageData(chapterCode).readMode = 2;
            }
        });
       }
   }

   public boolean isFileExist(String path) {
	   // An empty file counts as missing, so a zero-length cache file is treated as not yet saved.
	   if(StringUtil.isBlank(path)){
		   Log.e(Tag, "isFileExist : path = null");
		   return false;
	   }
	   File fd=new File(path);
	   return fd.exists()&&fd.length()>0;
   }

   /**
    * 删除文件；文件不存在时创建空文件，目录不存在时先创建目录*/
   @Override
   public boolean deleteFile(String path) {
	   // The directory part is everything up to and including the last /. Since isFileExist needs
	   // a non-empty file, the empty file created below still reads as absent.
	   String dirPath=path.substring(0, path.lastIndexOf("/")+1);
	   File fd=new File(dirPath);
	   if(!fd.exists()) fd.mkdirs();
	   File file=new File(path);
	   if(file.exists()){
		   file.delete();
	   }else{
		   try {
			   file.createNewFile();
		   } catch (IOException e) {
		   }
	   }
	   return true;
   }
    /**
     * 获取当前页面章节文件的路径和名称
     */
    public String getCurrChapterFilePath(String id,String chaptercode) {
    	// Creates NOVEL_CACHEPATH plus user id and book id as folders when missing; e.g. user 7,
    	// book 123, chapter 45 gives NOVEL_CACHEPATH + "7/123/45.dat".
    	// ChatReaderApplication.userInfo must be non-null here.
    	String path=CommonUtils.NOVEL_CACHEPATH+ChatReaderApplication.userInfo.id+"/"+id;
    	File file=new File(path);
    	if(!file.exists()) file.mkdirs();
        return CommonUtils.NOVEL_CACHEPATH+ChatReaderApplication.userInfo.id+"/"+id+"/"+chaptercode+".dat";
    }
    /**
     * 章节detail
     */
    private void getChapterDetailData(){
    	try {
    	if(StringUtil.isBlank(bid)) return;	
    	// Keeps the chapter inside the readable range: below min_chaptercode the code moves to
    	// min, above max_chaptercode the recommendation screen opens and loading stops. Example:
    	// min 1, max 300, current 0 loads chapter 1; current 301 loads nothing.
    	if(Integer.parseInt(pagefactory.getmCurrentChapterCode())<Integer.parseInt(min_chaptercode)){
    		 pagefactory.setmCurrentChapterCode(min_chaptercode);	    		
		     lastChapter=pagefactory.getmCurrentChapterCode();
    	}else if(Integer.parseInt(pagefactory.getmCurrentChapterCode())>Integer.parseInt(max_chaptercode)){
    		RecommendActivity.lancherActivity(mActivity, bid, bInfo.authorid, bInfo.title);
    		return;
    	}
    	// A chapter already in readPageDatas skips the request and goes straight to the purchase
    	// check.
    	if(getCurrReadPageData()!=null&&getCurrReadPageData().mChapterDetailData!=null){
    			order();	
    		return;
    	}
    	// The "read" request returns the detail and the user's balance; the new entry starts at
    	// loadMode 0, and a failure closes the screen. A code that is not a number is caught below
    	// and nothing is loaded.
    	new ChapterDetailNewRequest().get("read", 0, null, pagefactory.getmCurrentChapterCode(), uinfo.username, bid, new ChapterDetailNewRequest.ChapterDetailListener() {
			
			@Override
			public void success(int statusCode, ChapterDetailData data, UserInfo mUinfo) {
				if(mUinfo!=null){
					uinfo.fee=mUinfo.fee;
				}
				ReadPageData pageData = new ReadPageData();
				pageData.loadMode = 0;//资源未加载，当前章节不可阅读
				pageData.mChapterDetailData = data;
			    readPageDatas.put(data.getChapterCode(), pageData);
			    if(getCurrReadPageData() != null&&getCurrReadPageData().mChapterDetailData!=null) {
			        order();
			    }
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
				finish();
			}
		});   	
    	} catch (NumberFormatException e) {
		}
    	

    }
    /**
     * Counts order() calls; only the first one goes on into initRead for an unread chapter.
     */
    private int isFirst=0;
    private void order(){
    	// Decides whether the current chapter can be shown. An unread chapter is bought directly
    	// when auto-charge is on, the balance covers the fee and the book is not sold whole
    	// ("novel"); otherwise the purchase dialog is shown. A read chapter hides the order
    	// overlay.
    	dismissLoading();
    	isFirst++;
		ChapterDetailData currData=getCurrReadPageData().mChapterDetailData;
 	   int balance=uinfo.fee;
 	   if(ChapterDetailData.read_no.equals(currData.getIsRead()))
         {
      	   if(CommonUtils.getReadRecord(mContext).isAutoCharge() == 1){
      		   if(balance>=currData.getFee()&&!bInfo.feetype.equals("novel")){
      			   orderUtil.orderCurr(currData, bid);
      		   }
      		   else{
      			 orderUtil.order(bInfo.title, currData.getChapterCode(), currData.getChapterName(), bInfo.feetype,bid,bInfo.fee,currData.getFee(), currData.getWordsize(),balance,bInfo.unit);}
             }else{
            	  orderUtil.order(bInfo.title, currData.getChapterCode(), currData.getChapterName(), bInfo.feetype,bid,bInfo.fee,currData.getFee(), currData.getWordsize(),balance,bInfo.unit);
             }
      	   // After the first call an unread chapter stops here, and orderSuccess later fetches the
      	   // chapter again to show it.
      	   if(isFirst>1) return;
         }else{
      	 orderUtil.hideOrder();
         }
         initRead();
    }
    
    private void initRead(){
    	// Saves progress and fills the chapter header and percent, then acts on loadMode: 0 marks
    	// the reader as waiting, saves and shows the current chapter and prefetches both
    	// neighbours; 1 only marks the reader as waiting; 2 shows the cached file and prefetches
    	// both neighbours.
    	addOrUpdateBookRecord();
        ChapterDetailData currData=getCurrReadPageData().mChapterDetailData;
        initChapter(currData);
        tvProgress.setText(pagefactory.getStrPercent());
		switch (getCurrReadPageData().loadMode) {

		case 0:
			 if(getCurrReadPageData().readMode == 0)
             	getCurrReadPageData().readMode = 1;  
             loadCurrChapterFile(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
            loadPreChapterFile(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
            loadNextChapterFile(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
			break;
		case 1:
			 if(getCurrReadPageData().readMode == 0)
             	getCurrReadPageData().readMode = 1; 
			break;
		case 2:
			// 设置当前章节刷新视图
			ToolUtil.unWaitting(mActivity);
            String path = getCurrChapterFilePath(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
            initOnlineChapterView(path);
            loadPreChapterFile(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
            loadNextChapterFile(currData.getNovelid(),pagefactory.getmCurrentChapterCode());
			
			break;

		default:
			break;
		}
    }
    private void initChapter(ChapterDetailData data) {
    	// The fee display follows feetype: "novel" shows bInfo.fee and unit per book and hides the
    	// chapter price, "chapter" and "novelchapter" show a free label or the per-word price
    	// text, and any other type counts as free. A chapter flagged free hides the price in every
    	// case.
    	tvChapterName.setText(data.getChapterName());
    	String words=getResources().getString(R.string.read_words);
    	tvWords.setText(String.format(words, data.getWordsize())); 
    	String price=getResources().getString(R.string.read_price);
    	tvPrice.setText(String.format(price, data.getFee(),bInfo.unit)); 

       switch (bInfo.feetype) {
		case "novel":
			tvChapterDes.setText(bInfo.fee+bInfo.unit+"/本");
			tvPrice.setVisibility(View.GONE);
			break;
		case "chapter":
		case "novelchapter":
			tvChapterDes.setText(ChapterDetailData.read_yes.equals(data.getIsfree())?"免费章节":bInfo.chapter_wordsize_price);
			break;
		default:
			tvChapterDes.setText("免费章节");
			tvPrice.setVisibility(View.GONE);
			break;
		}
       if(ChapterDetailData.read_yes.equals(data.getIsfree())){
    		tvPrice.setVisibility(View.GONE); 
    	}
	}
    // 章节加载控制
    BookPageOnlineFactory.BookPageFactoryInterface bookPageFactoryInterface = new BookPageOnlineFactory.BookPageFactoryInterface() {

		@Override
		public void updateview() {
			updateView();
			
		}

        @Override
        public void getPreOrNextPageData(String currentCode) {
        	// Moves to the neighbouring chapter in the factory's direction (-1 back, 1 forward). A
        	// known neighbour code becomes current at once, with lastChapter kept for rollback; an
        	// unknown one is fetched by getChapterDetail, which continues the chain itself. With
        	// direction 0 the current chapter is loaded again.
        	String  code=currentCode;
        	
            if(pagefactory.getToDirector() == -1)
            {
                ChapterDetailData currData=getCurrReadPageData().mChapterDetailData;
                String pre=currData.getPreChapterCode();
                if(StringUtil.isBlank(pre)){
                   getChapterDetail("pre",code);
                   return;
                }else{
                	 lastChapter=pagefactory.getmCurrentChapterCode();
                	 pagefactory.setmCurrentChapterCode(pre);	
                }
            }
            else if(pagefactory.getToDirector() == 1) {
                ChapterDetailData currData=getCurrReadPageData().mChapterDetailData;
                String next=currData.getNextChapterCode();
                if(StringUtil.isBlank(next)){
                	getChapterDetail("next",code);
                    return;
                 }else{
                	 lastChapter=pagefactory.getmCurrentChapterCode();
                     pagefactory.setmCurrentChapterCode(next);	
                 }
            }
            // A blank code after a backward step means the start has been passed; otherwise the
            // online report (throttled inside online()) is sent and the chapter is loaded.
            if(StringUtil.isBlank(pagefactory.getmCurrentChapterCode())&&pagefactory.getToDirector() == -1) ToolUtil.Toast(mContext, "已经是第一章了");
            else{ 
            	online();
                getChapterDetailData();
            }           
        }
        
        // If the server answers with the current chapter's own code there is no neighbour and
        // nothing changes; otherwise the code is linked, an entry is created if missing and the
        // factory moves there before loading. A failure while going backward is shown as the first
        // chapter.
        private void getChapterDetail(String direction,String chaptercode){
        	new ChapterDetailNewRequest().get("read", 0, direction, chaptercode, uinfo.username, bid, new ChapterDetailNewRequest.ChapterDetailListener() {
				
				@Override
				public void success(int statusCode, ChapterDetailData data, UserInfo mUinfo) {
					if(mUinfo!=null){
						uinfo.fee=mUinfo.fee;
					}
					ReadPageData current=getCurrReadPageData();
					ChapterDetailData currData=current.mChapterDetailData;
					if(currData.getChapterCode().equals(data.getChapterCode())) return;	
					if(direction.equals("next")){
					   currData.setNextChapterCode(data.getChapterCode());
					}else{
					   currData.setPreChapterCode(data.getChapterCode());
					}
					ReadPageData pageData = readPageDatas.get(data.getChapterCode());
			        if(pageData ==null){
						pageData = new ReadPageData();
						pageData.loadMode = 0;//资源未加载，当前章节不可阅读
						pageData.mChapterDetailData = data;
						readPageDatas.put(data.getChapterCode(), pageData);
			        }
					lastChapter=pagefactory.getmCurrentChapterCode();	
				    pagefactory.setmCurrentChapterCode(data.getChapterCode());	
				    getChapterDetailData();
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					if(pagefactory.getToDirector() == -1) ToolUtil.Toast(mContext, "已经是第一章了");
				}
			});
        }

        @Override
        public boolean isExistChapterInfo(String currentCode, String direction) {
        	// Reports no chapter as present, for any code or direction.
        	return false;
		}

		@Override
		public void upDatePercent(String strPercent) {
		}

		@Override
		public void setOldReadPageData() {
		}

		@Override
		public void showTitlePage() {
		}

		@Override
		public void setPadding(int padding) {
			mpadding=padding;
		}
		
	};
	private ReadRewardReceiver readRewardReceiver;
	/**
	 * Reacts only to pushes whose bookid equals this book's id; the payload is parsed by getDatas,
	 * and its nickname, count and name are combined with the book title into a message string.
	 */
	public class ReadRewardReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String data=intent.getStringExtra("payloadData");
			System.out.println("返回推送:"+data);
			Map<String,String> props=getDatas(data);
			if(props!=null&&bid.equals(props.get("bookid"))){
				String s="“"+props.get("nickname")+"”"+"赏了《"+bInfo.title+"》"+props.get("count")+"个  “"+props.get("name")+"”";
			}
		}
		
	}
	private class RewardReceier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	/**
	 * Only the exact pay_result string compared here counts as success; the user is then re-read
	 * from the application and orderUtil.chargeSuccess runs, while any other value shows a failure
	 * toast.
	 */
	public class PayResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("pay_result").equals("9000")){
				uinfo=ChatReaderApplication.userInfo;
				orderUtil.chargeSuccess();
			}else{
				ToolUtil.Toast(mContext, "充值失败！");
			}
			
		}
	}

    // 显示设置
    public void updateShowType(int type) {
        // Type 0 swaps in the remembered background type, types 2 to 5 become the remembered type,
        // and type 1 or any other is applied without being remembered. Example: remembered 3,
        // choose 1 gives colours of 1, saved type 1, remembered still 3; then choose 0 gives
        // colours of 3 and saved type 3. The chosen background also goes to the order overlay.
        TNovelFontData data=CommonUtils.getReadRecord(mActivity);
        int novel_oldtype=data.getOldNovelReadBgType();
    	currBackgroundColor =ReadPopup.READ_BG.get(type).intValue();
		currTextColor = ReadPopup.READ_FONT_COLOR.get(type).intValue();
        switch(type){
        case 0:
        	currBackgroundColor =ReadPopup.READ_BG.get(data.getOldNovelReadBgType()).intValue();
    		currTextColor = ReadPopup.READ_FONT_COLOR.get(data.getOldNovelReadBgType()).intValue();
    		type=data.getOldNovelReadBgType();
    		break;
        case 2:
        case 3:
        case 4:
        case 5:
        	novel_oldtype=type;
        	break;
        default:
			break;
		}
        data.setNovelReadBgType(type);
        data.setOldNovelReadBgType(novel_oldtype);
        CommonUtils.saveReadRecord(mActivity, data);
        orderUtil.setBG(currBackgroundColor);
    }

    private ReadPopup.ReadPopupInterface popupInterface = new ReadPopup.ReadPopupInterface() {

        @Override
        public void changeNightOrDay(int type) {
            updateShowType(type);
            updateView();
        }

		@Override
		public void more(RelativeLayout relativeTitle) {
			if(morePopop==null){
				morePopop=new ReadMoreSettingPopup(mActivity, mContext);
				morePopop.setSettingInterface(readMore);
				morePopop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			morePopop.showAtLocation(mLinear, Gravity.RIGHT|Gravity.TOP, ToolUtil.dpToPx(mActivity, 20),ToolUtil.dpToPx(mActivity, 80));
		}

		@Override
		public void add(Boolean add) {
			// add is true when the book is already collected, so true removes it and false adds
			// it; isShujia changes before the server answers.
			if(add){
				deleteBook();
				isShujia="no";
			}else {
				isShujia="yes";
				addBooksshelf();
			}
			
			
		}

		@Override
		public void exit() {
        	// Exit saves progress, reports offline and tells the shelf to refresh before closing,
        	// the same steps the back key takes.
        	addOrUpdateBookRecord();
        	offline();
        	mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
        	finish();
			
		}

		@Override
		public void chapterList() {
			showPopupChapterWindow();
		}

		@Override
		public void updateFontSize(int size) {
			// Only the px size reaches the factory here; unlike updateVSpace, this method does not
			// write the size to the reading record.
			deault_fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, mActivity.getResources().getDisplayMetrics());
			pagefactory.setFontSizeChangeView(deault_fontSize);
		}

		@Override
		public void updateVSpace(int space) {
   		    TNovelFontData data=CommonUtils.getReadRecord(mActivity);
        	data.setvSpace(space);
        	CommonUtils.saveReadRecord(mActivity, data);
			// Spacing is saved in dp and converted to px for the factory, e.g. 4 dp at density 3
			// gives 12 px.
			default_vspace = ToolUtil.dpToPx(mActivity, space);
			pagefactory.setVSpaceChangeView(default_vspace);
		}

		@Override
		public void gotoCommentList() {
			CommunityCenterActivity.luanchActivity(mContext, bInfo.authorid, bInfo.id);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void buy() {
			ToolUtil.Toast(mContext, "进入购买页面");
		}

		@Override
		public void reward() {
		}
	};
	private ReadMoreSettingPopup.ReadMoreSettingInterface readMore=new ReadMoreSettingPopup.ReadMoreSettingInterface() {

		@Override
		public void addToDesk() {
			// Closes the settings popup before the shortcut request is sent.
			morePopop.dismiss();
			addShortcut();
		}

		@Override
		public void share() {
			if(readPopup!=null) readPopup.dismiss();
			morePopop.dismiss();
			showSharePopup();
		}

		@Override
		public void autoMoeny() {
		}

		@Override
		public void gotoDetail() {
			morePopop.dismiss();
			BookDetailActivity.LauncherActivity(mContext, bid);
		}
	};
	private void addShortcut() {
        // 创建快捷方式的Intent
        Intent addShortcutIntent = new Intent(
                ACTION_ADD_SHORTCUT);

        // 是否允许重复创建
        addShortcutIntent.putExtra("duplicate", false);

        // 指定快捷方式的展示名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bInfo.getTitle());

        // 指定快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(mContext, R.drawable.ic_launcher);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconRes);
        // 指定快捷方式的启动Intent
        Intent launcherIntent=new Intent(mActivity,LoadingActivity.class);
        // The launch intent carries the book id string, not a BookInfo, under the "bInfo" key;
        // whether the shortcut appears is up to the launcher receiving the broadcast.
        launcherIntent.putExtra("bInfo", bid);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launcherIntent);

        sendBroadcast(addShortcutIntent);
    }
	private ReadChapterPopup.ReadChapterInterface chapterPopupInterface=new ReadChapterPopup.ReadChapterInterface() {
		
		@Override
		public void onItemClick(TChapterListData data) {
			// Sends the factory to the chosen chapter at page 0, then closes both popups.
			pagefactory.updateNovelReadView(data.chapter_code, 0);
			// 菜单可能已被点外部关掉(readPopup为null)
			if(readPopup!=null) readPopup.dismiss();
			chapterPopup.dismiss();
		}
	};
    @Override
    protected void onResume() {
		
		super.onResume();
	}

	private void full(boolean enable) {
		 // Toggles the window's fullscreen flag; showing the menu leaves fullscreen and the menu's
		 // dismiss listener returns to it.
		 if (enable) {
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
			  lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			  getWindow().setAttributes(lp);
		    } else {
		        // 退出全屏显示
		        WindowManager.LayoutParams attr = getWindow().getAttributes();
				  attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				  getWindow().setAttributes(attr);
	
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		    }
	}
	public void setBrightness(float brightness) {   
	    // Changes brightness for this window only, through its layout attributes; the system
	    // setting is untouched.
	    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();  
	    lp.screenBrightness = brightness;  
	    mActivity.getWindow().setAttributes(lp);  
	}  
    @Override
    protected void onDestroy() {
		super.onDestroy();

		// Undoes the registrations from onCreate, resets and drops the factory, stops the polling
		// service and clears pending runnables so the clock and comment loops end.
		unregisterReceiver(readRewardReceiver);
		unRegisterBatteryReceiver();
		unregisterReceiver(rewardReceiver);
		unregisterReceiver(payResultReceiver);
		unregisterReceiver(userInfoChangedBroad);
		if(pagefactory!=null){
			pagefactory.resetData();
			pagefactory=null;
		}
		 chapterPopup=null; readPopup=null; morePopop=null; sharePopup=null;

		    oldTime =0L;

		    stopService(new Intent(mContext,TimedPollingSerice.class));
		    if(handler!=null){
		    	handler.removeCallbacksAndMessages(null);
		    }
		    if(timeHandler!=null){
		    timeHandler.removeCallbacksAndMessages(null);
		    }
	}

    /**
     * 弹窗*/
    public void showPopupWindow() {
    	try {				
        // The menu is created on first use and shown again after that; its dismiss listener
        // restores fullscreen and nulls readPopup, so the next tap after a dismiss builds a new
        // one. Each showing refreshes the background type, tool bar, brightness bar and font size
        // and leaves fullscreen.
        if (readPopup == null) {	
            readPopup = new ReadPopup(mActivity, mContext, bid);
            readPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            //解决popup 弹出时被虚拟键盘遮挡住
            readPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            readPopup.setChapterPopupInterface(popupInterface);
            readPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
            readPopup.setOutsideTouchable(true);        
            readPopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
            
            readPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                	full(true);
                	readPopup = null;

                }
            });
        } else {
            readPopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
        }
        
        readPopup.setNovelReadBgType(CommonUtils.getReadRecord(mActivity).getNovelReadBgType());
        readPopup.showTool();
        readPopup.setBrightnessBar();
        readPopup.setFontSize();
        full(false); 
    	} catch (NumberFormatException e) {
		}
    }
    
    private void showSharePopup(){
    	try {				
    	if (sharePopup == null) {	
    		sharePopup = new ReadSharePopup(mActivity, mContext,bInfo);
    		sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // 解决popup 弹出时被虚拟键盘遮挡住
    		sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
            sharePopup.setOutsideTouchable(true);        
            sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
            
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                	sharePopup = null;
                }
            });
        } else {
        	sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
        }
    	} catch (NumberFormatException e) {
		}
    }
    
    public void showPopupChapterWindow() {
    	try {		
        // Built once and kept; each showing marks the factory's current chapter in the list and
        // scrolls to it, found by comparing chapter codes.
        if (chapterPopup == null) {
            chapterPopup = new ReadChapterPopup(mActivity, mContext,bInfo.title,bid,pagefactory.getmCurrentChapterCode(),bInfo.feetype);
            chapterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            //解决popup 弹出时被虚拟键盘遮挡住
            chapterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            chapterPopup.setChapterPopupInterface(chapterPopupInterface);
            chapterPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
            chapterPopup.setOutsideTouchable(true);
            chapterPopup.setAnimationStyle(R.style.read_chapter_list);
            chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0, 0);
            chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                	chapterPopup.dismiss();
                }
            });
        } else {
            chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0, 0);
        }
        chapterPopup.getmAdapter().checkCurrentChapter(pagefactory.getmCurrentChapterCode());
        chapterPopup.getmAdapter().notifyDataSetChanged();
        List<TChapterListData> list=chapterPopup.getmAdapter().getList();
        for(int i=0;i<list.size();i++){
        	TChapterListData data=list.get(i);
        	if(data.chapter_code.equals(pagefactory.getmCurrentChapterCode())){
        		chapterPopup.getxList().setSelection(i);
        		break;
        	}
        }
    	} catch (NumberFormatException e) {
		}
    }
    /**
     * 启动阅读页面
     * @param ctx 上下文
     * @param novelid 书籍id
     * @param currentChapterCode 当前章节代号
     * @param bInfo 书籍信息
     * @param tag 来源标记
     */
    public static void LauncherActivity(Context ctx, String novelid, int currentChapterCode, BookInfo bInfo,String tag) {
        Intent intent = new Intent(ctx, NovelReadOnlineActivity.class);
        intent.putExtra("Novelid", novelid);
        intent.putExtra("bInfo", bInfo);
        intent.putExtra("tag",tag);
        // The chapter code is passed as a string because init reads it with getStringExtra; it
        // takes effect only when tag is "chapter".
        intent.putExtra("currentChapterCode", "" + currentChapterCode);
        intent.putExtra("tag", tag);
        ctx.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
            	// Back saves progress, reports offline and asks the shelf to refresh before the
            	// default handling closes the screen.
            	addOrUpdateBookRecord();
            	offline();
            	mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
            	result = super.onKeyDown(keyCode, event);
                break;
            // Volume keys turn pages and return true, so the key is consumed and the volume does
            // not change; mute is consumed as well.
            case KeyEvent.KEYCODE_VOLUME_UP:
            	previousPage();
            	break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	nextPage();
            	break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            	break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    private void nextPage(){
    	// The order overlay gets the first chance to take the turn. On the last page the factory
    	// is asked for the next chapter; otherwise the pager moves one page with a 5 ms scroller,
    	// far quicker than the 200 ms one set after swipes, and the chapter strip is hidden.
    	if(orderUtil.nextPage()){
    		
		}else{
        if(mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount()-1){
            pagefactory.setToDirector(1);
            pagefactory.CanDragOver();
        }
        else {
        	try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                    new AccelerateInterpolator());
            field.set(mViewPager, scroller);
           scroller.setmDuration(5);
        } catch (Exception e) {
        	Log.e("DAI", "FixedSpeedScroller -worng");
        }
            int currPage=pagefactory.getmCurrPage() + 1;
            if (currPage>0) {
            	llChapter.setVisibility(View.GONE);
            }
        mViewPager.setCurrentItem(pagefactory.getmCurrPage() + 1);           
        }}
    }
    private void previousPage(){
    	// Mirror of nextPage: on page 0 the previous chapter is requested, otherwise the pager
    	// steps back and the chapter strip reappears when the target page is 0.
    	if(orderUtil.prePage()){
    		
		}else{
        if(mViewPager.getCurrentItem() == 0){
            pagefactory.setToDirector(-1);
            pagefactory.CanDragOver();
        }
        else{
        	try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                    new AccelerateInterpolator());
            field.set(mViewPager, scroller);
           scroller.setmDuration(5);
        } catch (Exception e) {
        	Log.e("DAI", "FixedSpeedScroller -worng");
        }
            int currPage=pagefactory.getmCurrPage() - 1;
            if (currPage==0) {
				llChapter.setVisibility(View.VISIBLE);
			}
        mViewPager.setCurrentItem(pagefactory.getmCurrPage() - 1);
        }}
    }

    /**每秒更新状态栏的时间*/
    public void startUpdateStatusBar() {
    	timeHandler.post(timeRunnable);
	}
	/**
	 * Reschedules itself every 1000 ms; started from onInit and stopped by onDestroy.
	 */
	private Runnable timeRunnable=new Runnable() {
	    
		@Override
		public void run() {
			tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
			timeHandler.postDelayed(this, 1000);
			
		}
	};
    //=========================注册电池广播=========================
	private void registerBatteryReceiver() {
		// Registers only while no receiver exists, so a repeated call does not add a second one.
		if (batteryReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(new BatteryReceiverBack() {

				@Override
				public void upDateBatteryPower(double power) {
					// The bar width is a 17 base scaled by ToolUtil.dpToPx, then multiplied by
					// power.
					vBattery.getLayoutParams().width=(int) (ToolUtil.dpToPx(mActivity, 17)*power);
					// requestLayout makes the new width take effect; e.g. a 51 px base and power
					// 0.5 give a 25 px bar.
					vBattery.requestLayout();
				}
			});
			registerReceiver(batteryReceiver, intentFilter);
		}
	}

	private void unRegisterBatteryReceiver() {
		// Clearing the field lets a later registerBatteryReceiver register again.
		unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	@Override
	public void orderSuccess() {
		 // After a purchase the chapter is loaded again from page 0 with direction 0: getChapter
		 // with download false saves the content and calls initRead, and the balance is refreshed
		 // from the server.
		 pagefactory.setToDirector(0);
         pagefactory.setmCurrPage(0);
         getChapter(getCurrReadPageData().mChapterDetailData.getChapterCode(),false);
         getUserInfo();
	}

	@Override
	public void orderFail() {
        // Returns the factory to the chapter shown before the change, at the last of the pages
        // still held, e.g. 12 pages leave it on page 11, where the failed turn began.
        pagefactory.setmCurrentChapterCode(lastChapter);
        pagefactory.setmCurrPage(pagefactory.getmCurrChapterPageDatas().size()-1);
	}

	@Override
	public void autoOrderNextOrPre(ChapterDetailData data) {
		// An automatic purchase of a neighbour only saves its content (download true skips
		// initRead) and refreshes the balance.
		getChapter(data.getChapterCode(),true);
		getUserInfo();
	}

	@Override
	public void autoOrderFail() {
	}
	  private void getChapter(String code,final boolean download) {
			// Copies an existing entry's pre/next codes onto the fresh detail so links already
			// found survive the replacement; the content is saved only when the server marks the
			// chapter as read with "yes".
			new ChapterDetailNewRequest().get("download", 0, null, code, uinfo.username, bid,
					new ChapterDetailNewRequest.ChapterDetailListener(){
				@Override
				public void success(int statusCode, ChapterDetailData data,UserInfo mUinfo) {
					if(mUinfo!=null){
						uinfo.fee=mUinfo.fee;
					}
					ReadPageData pageData = readPageDatas.get(data.getChapterCode());
					if (pageData == null) {
						pageData = new ReadPageData();
						pageData.loadMode = 0;//资源未加载，当前章节不可阅读
					}
					if (pageData.mChapterDetailData != null) {
						ChapterDetailData chapter = pageData.mChapterDetailData;
						data.setNextChapterCode(chapter.getNextChapterCode());
						data.setPreChapterCode(chapter.getPreChapterCode());
					}
					pageData.mChapterDetailData = data;
					readPageDatas.put(data.getChapterCode(), pageData);
					if (data.getIsread().equals("yes")) {
						String savePath = getCurrChapterFilePath(bid,data.getChapterCode());
						downloadFile(savePath,data.getChapterCode(),data.getContent());
						if(!download) initRead();
					} 
				}
				@Override
				public void fail(int statusCode, String statusMsg) {
				}
				});
		  }
		  private void getUserInfo() {
			  // Writes the fetched fee into the shared user object, publishes it as the
			  // application user and notifies the Mine screen.
			  new GetUserFeeRequest().getUserFee(new DataLoadedListener() {
				
				@Override
				public void onSuccess(String code, String codemessge, Object datas) {
					if(datas!=null){
						UserInfo uInfo=(UserInfo) datas;
						uinfo.fee=uInfo.fee;
						ChatReaderApplication.userInfo=uinfo;
						MineFragment.sendMineInfoChangeReciver(NovelReadOnlineActivity.this);	
					}
				}
				
				@Override
				public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
					
				}
				
				@Override
				public void onFailure(String code, String codemessge) {
					
				}
			});
		  }
		 
			/**
			 * Picks up the application user after a profile change and redraws the order overlay
			 * with it.
			 */
			public class UserInfoChangedBroad extends BroadcastReceiver {
				@Override
				public void onReceive(Context context, Intent intent) {
					uinfo=ChatReaderApplication.userInfo;
					orderUtil.refreshView();
				}
		  }
}
