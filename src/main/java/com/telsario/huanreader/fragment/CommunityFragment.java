/*
 * Shows the community tab: a grid of featured comments and a reward ranking list, each under a
 * header row that opens its full-list activity. Both requests start in onCreateView, so they run
 * again whenever the view is rebuilt. The comment grid sits with a DataLoadingView that shows
 * loaded, empty or failed states and offers a reload. The ranking list shows data only when its
 * request succeeds.
 */
package com.telsario.huanreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.CommunityCenterActivity;
import com.telsario.huanreader.activity.HotCommunityActivity;
import com.telsario.huanreader.activity.RewardListActivity;
import com.telsario.huanreader.adapter.CHotAdapter;
import com.telsario.huanreader.adapter.RewardAdapter;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RecommentRquest;
import com.telsario.huanreader.http.request.RewardListRequest;
import com.telsario.huanreader.widget.DataLoadingView;
import com.telsario.pzlibrary.widget.MyGridView;
import com.telsario.pzlibrary.widget.MyListView;

import java.util.List;

public class CommunityFragment extends Fragment implements View.OnClickListener {
	public final static String TAG = CommunityFragment.class.getSimpleName();
	
	private View rootView;
	private MyGridView gdHot;
	private MyListView lvReward;
	
	/** 精彩评论适配器*/
	private CHotAdapter chAdapter;
	/** 打赏排行适配器*/
	private RewardAdapter rewardAdapter;
	/** 加载精彩评论loading*/
	private DataLoadingView hotLoadingView;
	
	private Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.community_fragment_layout, null);
		gdHot = (MyGridView) rootView.findViewById(R.id.gdHot);
		lvReward = (MyListView) rootView.findViewById(R.id.lvReward);
		rootView.findViewById(R.id.rlHot).setOnClickListener(this);
		rootView.findViewById(R.id.rlReward).setOnClickListener(this);
		chAdapter = new CHotAdapter(mActivity, null);
		gdHot.setAdapter(chAdapter);
		gdHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null items are skipped; a valid one opens the community page for that item's
				// author and book.
				Recomment recomment = chAdapter.getItem(position);
				if(recomment != null){
					CommunityCenterActivity.luanchActivity(mActivity, recomment.authorid, recomment.novelid);
				}
			}
			
		});
		hotLoadingView = (DataLoadingView) rootView.findViewById(R.id.hotLaoding);
		hotLoadingView.setReLoadingListener(new DataLoadingView.loadingListener() {
			@Override
			public void reloading() {
				// Sends the request again, then puts the loading view back into its loading state.
				getHotCommunicate();
				hotLoadingView.startLoading();
			}
		});
		
		rewardAdapter = new RewardAdapter(mActivity, null);
		lvReward.setAdapter(rewardAdapter);
		lvReward.setSelected(false);
		lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		getHotCommunicate();
		getRewardRank();
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked header row's id; these two rows are the only views given this
		// listener.
		switch (v.getId()) {
			case R.id.rlHot:
				startActivity(new Intent(mActivity, HotCommunityActivity.class));
				break;
			case R.id.rlReward:
				startActivity(new Intent(mActivity, RewardListActivity.class));
				break;
		}
	}
	
	/** 获取精彩评论*/
	private void getHotCommunicate() {
		RecommentRquest request = new RecommentRquest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				// Only code "1" counts as success; any other code shows the failed state even
				// though a reply arrived.
				if("1".equals(code)){
					if(datas != null){
						// A null payload or a null item list shows the empty state; a non-null
						// item list, even one with no elements, counts as loaded.
						RecommentDatas reData = (RecommentDatas) datas;
						if(reData.items != null){
							chAdapter.setData(reData.items);
							hotLoadingView.finishLoading();
						}else{ hotLoadingView.dataIsEmpty();}
					}else{ hotLoadingView.dataIsEmpty();}
				}else{ hotLoadingView.failLoading();}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				hotLoadingView.failLoading();
			}
		});
		// Asks for page 1 with 4 items.
		request.getRecomments("6", 1, 4);
	}
	
	/** 获取打赏排行列表*/
	private void getRewardRank(){
		RewardListRequest request = new RewardListRequest();
		request.get("http://if.beta-books.example/Rank/User/List.aspx", null, new RewardListRequest.RewardListListener() {
			@Override
			public void success(int statusCode, List<RewardData> list, int total) {
				// A successful reply replaces the ranking list; a failure leaves whatever was
				// shown before.
				rewardAdapter.setData(list);
			}

			@Override
			public void fail(int statusCode, String msg) {
			}
		});
	}

}
