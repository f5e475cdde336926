/*
 * Shows a screen of honor entries in a list with a footer stamped with today's date. The entries
 * are fixed in code and passed to HonorAdapter once. The back icon closes the screen, and
 * LauncherActivity is the way in from any Context.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.adapter.HonorAdapter;
import com.telsario.huanreader.bean.HonorBean;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赏金荣誉
 * 
 */
public class HonorActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private ListView honorList;
	private HonorAdapter honorAdapter;
	private TextView tv_time;
	private View footview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor, false);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		// ivBack comes from BaseActivity; the click listener is attached to iv_back, found below
		// by id.
		ivBack.setImageResource(R.drawable.arrow_red_left);
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("赏金荣誉");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		honorList = (ListView) findViewById(R.id.honorList);
		honorAdapter = new HonorAdapter(this);
		footview = LayoutInflater.from(this).inflate(R.layout.honor_footview,
				null);
		tv_time = (TextView) footview.findViewById(R.id.tv_time);
		// The date is taken when the view is built, so it shows when the screen was opened rather
		// than when the data changed.
		tv_time.setText("更新时间  " + ToolUtil.getCurrentTimeTransToYMD());
		// The footer is added before setAdapter, which ListView required on releases before API
		// 19.
		honorList.addFooterView(footview, null, true);
		honorList.setAdapter(honorAdapter);
	}

	private void initListeners() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * Builds nineteen rows from nine bean objects, reusing some instances: honorBean1 is added
	 * three times. All rows go to the adapter in one update call.
	 */
	private void initData() {
		List<HonorBean> honorBeans = new ArrayList<HonorBean>();
		HonorBean honorBean1 = new HonorBean(0, "盟主", 10, 3);
		HonorBean honorBean2 = new HonorBean(1, "《三体》", 10, 4);
		HonorBean honorBean6 = new HonorBean(2, "《三体》", 10, 4);
		HonorBean honorBean3 = new HonorBean(3, "宗师", 8, 1);
		HonorBean honorBean4 = new HonorBean(3, "护法", 5, 6);
		HonorBean honorBean5 = new HonorBean(2, "《三体》", 2, 4);
		HonorBean honorBean7 = new HonorBean(2, "《三体》", 1, 4);
		HonorBean honorBean8 = new HonorBean(2, "《三体》", 10, 4);
		HonorBean honorBean9 = new HonorBean(3, "执事", 2, 6);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorBeans.add(honorBean6);
		honorBeans.add(honorBean7);
		honorBeans.add(honorBean8);
		honorBeans.add(honorBean9);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorAdapter.update(honorBeans);
	}
	
	/**
	 * Starts the screen with a plain intent carrying no extras; the screen needs no input.
	 */
	public static void LauncherActivity(Context ctx) {
		Intent intent = new Intent(ctx, HonorActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
