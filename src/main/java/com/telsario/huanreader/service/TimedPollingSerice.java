/*
 * Polls the server for the red packets of the novel currently being read, and broadcasts a
 * countdown to the earliest pending packet's begin time and then a grab signal when that time
 * arrives. Starting the service runs ckRedPackets at once. That clears rpList and requests the
 * packet list, and both the list-success and failure callbacks go on to initHandler. initHandler
 * first makes sure a server clock offset exists in ChatReaderApplication.difTime. It then
 * reconciles the per-novel times list and packets map with the fresh list, arms sendBrocastRunable
 * ten minutes before the earliest begin time, and reposts the poll. The times and packets live in
 * ChatReaderApplication statics keyed by novel id, so the service and the runnable read the same
 * collections.
 */
package com.telsario.huanreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.RedPacketInfo;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RedPacketListRequest;
import com.telsario.huanreader.http.request.SystemTimeRequest;
import com.telsario.huanreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.DateUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimedPollingSerice extends Service  {
	
	/**
	 * Poll interval: 5 * 60 * 1000 = 300000 ms. GRAB_TIME is the 1000 ms window in which the grab
	 * broadcast fires, and TIME_DJS is the 600000 ms countdown lead.
	 */
	private static long CK_TIME = 5 * 60 *1000;
	private static long GRAB_TIME = 1 * 1000;
	private static long TIME_DJS = 10*60*1000; 
 
	/**
	 * 红包列表
	 */
	private List<RedPacketInfo> rpList;
	Handler handler = new Handler();
	
	private Runnable ckRedPackets = new Runnable() {
		public void run() {
			initRedPackets();
		}
	};
	
	/**
	 * With no current novel id no request is made, and because only initHandler reposts
	 * ckRedPackets, polling stops until onStart runs again.
	 */
	private void initRedPackets() {
		if(rpList != null && !rpList.isEmpty()) {
			rpList.clear();
		}
		
		if(StringUtil.isNotBlank(ChatReaderApplication.current_novelid)) {
			RedPacketListRequest request = new RedPacketListRequest();
			request.get(ChatReaderApplication.current_novelid, ChatReaderApplication.userInfo.username, new DataLoadedListener() {
				@Override
				public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
					if(datas != null) {
						// The listener delivers the list as a plain Object and it is cast
						// unchecked. A null payload leaves the just-cleared rpList, so initHandler
						// treats it as empty.
						rpList = (List<RedPacketInfo>) datas;
					}
					initHandler();
				}
				
				@Override
				public void onSuccess(String code, String codemessge, Object data) {
					
				}
				
				@Override
				public void onFailure(String code, String codemessge) {
					initHandler();
				}
			});
		}
	}
	
	/**
	 * A difTime of 0 means no server offset is known yet. getSysTime is called instead, and its
	 * success callback re-enters initHandler, so scheduling waits for the server time. If that
	 * request fails, no poll is reposted.
	 */
	private void initHandler() {
		if(ChatReaderApplication.difTime == 0) {
			getSysTime();
		} else {
			String current_novel_id = ChatReaderApplication.current_novelid;
			ArrayList<String> times = ChatReaderApplication.times.get(current_novel_id);
			Map<String, RedPacketInfo> packets = ChatReaderApplication.packets.get(current_novel_id);
			
			List<String> serviceTimes = new ArrayList<String>();
			
			if(rpList != null && !rpList.isEmpty() && rpList.size() > 0) {
				for(RedPacketInfo redPacketInfo : rpList) {
					if(times == null) {
						times = new ArrayList<String>();
						ChatReaderApplication.times.put(current_novel_id,times);
					}
					if(packets == null) {
						packets = new ArrayMap<String,RedPacketInfo>();
						ChatReaderApplication.packets.put(current_novel_id,packets);
					}
					// Packets with status "yes" are removed from the shared collections. Any other
					// packet is noted in serviceTimes and added once per begin time, so a time
					// already present keeps its first RedPacketInfo.
					if(redPacketInfo.status.equals("yes")) {//已经结束 不用报警了
						times.remove(redPacketInfo.begintime);
						packets.remove(redPacketInfo.begintime);
					} else {
						serviceTimes.add(redPacketInfo.begintime);
						
						if(!times.contains(redPacketInfo.begintime)) {
							times.add(redPacketInfo.begintime);
							packets.put(redPacketInfo.begintime,redPacketInfo);
						}
					}
				}
			}
			// Drops shared begin times the server no longer returned as pending. When the reply
			// held no pending packet, this is skipped and the shared times stay as they were.
			if(serviceTimes != null && !serviceTimes.isEmpty() && serviceTimes.size() > 0) {
				Iterator<String> iterator = times.iterator();
				while(iterator.hasNext()) {
					String time = iterator.next();
					if(!serviceTimes.contains(time)) {
						iterator.remove();
						packets.remove(time);
					}
					
				}
			}
			
			if(times != null && !times.isEmpty()) { 
				// The begin-time strings are sorted as text, so times.get(0) is the earliest only
				// when the format sorts chronologically. Example: a packet 25 min away gives
				// 1500000 - 600000 = 900000 ms, so the countdown starts in 15 min. A zero or
				// negative delay runs it at once. Removing first keeps a single countdown chain
				// pending.
				Collections.sort(times);
				RedPacketInfo info = packets.get(times.get(0));
				Long millSecond =  getDiffTime(info.begintime) - TIME_DJS;
				sendBrocastHandler.removeCallbacks(sendBrocastRunable);
				sendBrocastHandler.postDelayed(sendBrocastRunable,millSecond);
			}  
			
			// Reposting after every reconcile keeps the 5-minute cycle going.
			handler.postDelayed(ckRedPackets, CK_TIME);
		} 
	}
	
	private Handler sendBrocastHandler = new Handler();
	
	private Runnable sendBrocastRunable = new Runnable(){

		@Override
		public void run() { 
			// The shared list is re-read on every tick, so reconciles and novel changes between
			// ticks take effect. An empty or missing list ends the chain.
			String current_novel_id = ChatReaderApplication.current_novelid;
			ArrayList<String> times = ChatReaderApplication.times.get(current_novel_id);
			if(times == null || times.isEmpty() || times.size()<= 0) {
				sendBrocastHandler.removeCallbacks(sendBrocastRunable);
				return; 
			} 
			
			Map<String, RedPacketInfo> packets = ChatReaderApplication.packets.get(current_novel_id); 
			RedPacketInfo info = packets.get(times.get(0));
			Long millSecond =  getDiffTime(info.begintime);
			
			// Example: 45000 ms left is within TIME_DJS, so the wait broadcast carries the
			// formatted remaining time in "time" and the runnable reposts in 1 s. At 1000 ms or
			// less, which includes begin times already past, the grab broadcast is sent and the
			// chain ends. With more than 10 min left it reposts each second without broadcasting.
			if(millSecond <= GRAB_TIME) {
				sendBroadcast(new Intent(BroadcastComm.GRAB_REDENVELOPE_BROADCAST)); //马上抢
				sendBrocastHandler.removeCallbacks(sendBrocastRunable);
			} else {
				if(millSecond <= TIME_DJS) {
					Intent waitIntent = new Intent(BroadcastComm.WAIT_GRAB_REDENVELOPE_BROADCAST);
					waitIntent.putExtra("time", DateUtil.calMS2Time(millSecond,false));//传入倒计时
					sendBroadcast(waitIntent); //开始倒计时
				}
				sendBrocastHandler.postDelayed(sendBrocastRunable, 1 * 1000);
			}
		}
		
	};
	
	/**
	 * Callers use the result as the milliseconds left until begintime. It is the
	 * DateUtil.calDateDiff between now and the parsed time, plus the stored offset difTime.
	 */
	private Long getDiffTime(String begintime) {
		return DateUtil.calDateDiff(new Date(), DateUtil.time2Date(begintime))+ChatReaderApplication.difTime;
	}
	
	private void getSysTime() { 
		SystemTimeRequest request = new SystemTimeRequest();
		request.get(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object data) { 
				if(data != null) {
					String time = (String)data;
					Date sysDate = DateUtil.time2Date(time);
					Long sysTime = 0L;
					if(sysDate != null) {
						sysTime = sysDate.getTime();
					}
					// difTime is the local clock minus the server clock. If the server time does
					// not parse, sysTime stays 0 and difTime becomes the full local epoch time.
					ChatReaderApplication.difTime = System.currentTimeMillis() - sysTime;
					initHandler();
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//停止定时器
		handler.removeCallbacks(ckRedPackets);
		// Both handlers hold runnables that reference this service, so both chains are cancelled
		// before it is destroyed.
		sendBrocastHandler.removeCallbacks(sendBrocastRunable);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Removing before posting leaves only one polling chain, however often the service is
		// started, and that chain runs immediately.
		handler.removeCallbacks(ckRedPackets);
		handler.postDelayed(ckRedPackets, 0);
		super.onStart(intent, startId);
	}
}
