/*
 * Shows a fixed contact page from the activity_contactus layout and sets its title directly on the
 * inherited tvTitle; lancherActivity starts it with no extras.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telsario.huanreader.R;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus, true);
		tvTitle.setText("联系我们");
	}

	/**
	 * 拉起Activity
	 * */
	public static void lancherActivity(Context cxt) {
		Intent intent = new Intent(cxt, ContactUsActivity.class);
		cxt.startActivity(intent);
	}
}
