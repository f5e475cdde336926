/*
 * Shows a featured screen: a pull-to-refresh list of recommendation categories beneath a two-image
 * banner header. The category list is requested when the view is built and again on each
 * pull-to-refresh. A successful non-empty reply replaces the adapter data and empties the static
 * recomments map, which every instance shares and getRecomments hands out.
 */
package com.telsario.huanreader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.ChoicenessAdapter;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RecommentClassRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ImageIndicatorView;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoicenessFragment extends Fragment implements XListView.IXListViewListener{
	public static final String TAG = ChoicenessFragment.class.getSimpleName();
	
	private View rootView;
	private XListView lvChoiceness;
	private List<RecommentDatas> list = new ArrayList<RecommentDatas>();
	private List<String> urls = new ArrayList<String>();
	private ImageIndicatorView vpChoiceness;
	private ChoicenessAdapter choicenessAdapter;
	private Context cxt;
	private Activity act ;
	private static Map<String, List<Recomment>> recomments = new ArrayMap<String, List<Recomment>>();
	private RelativeLayout ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cxt = getContext();
		act = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_choiceness, null);
		lvChoiceness = (XListView) rootView.findViewById(R.id.lvChoiceness);
		lvChoiceness.setPullRefreshEnable(true);
		lvChoiceness.setPullLoadEnable(false);
		lvChoiceness.setXListViewListener(this);
		// The adapter is created before initBookModule, so the request callback always has an
		// adapter to update.
		choicenessAdapter = new ChoicenessAdapter(act);
		
		initBookModule();
		lvChoiceness.setAdapter(choicenessAdapter);
		
		setBanner(inflater);
		return rootView;
	}
	
	private void setBanner(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.layout_choiceness_header, null);
		ImageIndicatorView vpChoiceness = (ImageIndicatorView) header.findViewById(R.id.vpChoiceness);
		lvChoiceness.addHeaderView(header);
		
		// 视图重建时不重复添加
		urls.clear();
		urls.add("http://iftest.alpha-books.example/Upload/Novel/Image/Large/20160301/20160301125513798831.jpg");
		urls.add("http://iftest.alpha-books.example/Upload/Novel/Image/20160420/20160420101047952321.png");
		
		vpChoiceness.setupLayoutDrawableByUrl(urls, R.drawable.icon_book_default);
		vpChoiceness.setupImageIndicater(R.drawable.icon_pressed, R.drawable.icon_normal);
		vpChoiceness.setupImageLeftMargin(ToolUtil.dpToPx(act, 5));
		vpChoiceness.setIndicateStyle(1);
		// Tapping a banner image shows its URL as a toast, using the position as an index into
		// urls.
		vpChoiceness.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				ToolUtil.Toast(cxt,urls.get(position));
			}
		});

		vpChoiceness.show();
	}

	private void initBookModule() {
		RecommentClassRequest mRequest = new RecommentClassRequest(new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				list = (List<RecommentDatas>)datas;
				// A null or empty result changes nothing on screen but ends the refresh.
				if(list!=null&&list.size()>0){
					// Emptied before the adapter receives the new categories, so no entries from
					// before this reload remain.
					recomments.clear();
					choicenessAdapter.updateData(list);
					// Pull-to-load stays off because the whole category list arrives in one reply.
					lvChoiceness.setPullLoadEnable(false);
					lvChoiceness.stopLoadMore();
				}
				lvChoiceness.stopRefresh();
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}

			@Override
			public void onFailure(String code, String codemessge) {
				// Failure only shows the message and stops the spinner; the previous list stays on
				// screen.
				ToolUtil.Toast(cxt, codemessge);
				lvChoiceness.stopRefresh();
			}
		});
		mRequest.getRecommentClassList("50");
	}
	
	public static Map<String, List<Recomment>> getRecomments() {
		return recomments;
	}

	@Override
	public void onRefresh() {
		initBookModule();
	}

	/**
	 * Left empty because load-more is never enabled on this list.
	 */
	@Override
	public void onLoadMore() {
		
	}
}
