/*
 * Shows one image, usually an avatar, from the "url" extra, using a bundled default when it is
 * empty; tapping the image closes the screen.
 */
package com.telsario.huanreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telsario.huanreader.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LookIconActivity extends BaseActivity implements View.OnClickListener{
	private ImageView icon ;
	private String  url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look, false);
		initView();
	}
	private void initView(){
		icon = (ImageView) findViewById(R.id.icon);
		url = getIntent().getStringExtra("url");
		ImageLoader imageLoader = ImageLoader.getInstance();  
		// Initializes the shared ImageLoader with default settings each time the screen opens.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// An empty string shows the bundled default head; any other value, null included, goes to
		// displayImage.
		if("".equals(url)){
			icon.setImageResource(R.drawable.head_defualt);
		}else{
			imageLoader.displayImage(url, icon);
		}
		icon.setOnClickListener(this);
	}
	/**
	 * Starts the screen with the image address in the "url" extra that initView reads.
	 */
	public static void LauncherActivity(Context ctx,String url){
		Intent intent = new Intent(ctx,LookIconActivity.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.icon:
			finish();
			break;
		
		}
	}

}
