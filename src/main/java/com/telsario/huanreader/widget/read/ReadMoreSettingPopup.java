/*
 * Shows a small popup of reading actions. Taps on share, detail and add-to-desk are forwarded to
 * the ReadMoreSettingInterface set by the caller, while the auto-subscribe and push entries only
 * show a toast. setSettingInterface must be called before any forwarded entry is tapped.
 */
package com.telsario.huanreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.pzlibrary.utils.ToolUtil;

public class ReadMoreSettingPopup extends PopupWindow implements View.OnClickListener{
	private Context mCxt;
	private Activity mActivity;
	private View contentView; 
	private ReadMoreSettingInterface settingInterface = null;
	private TextView tvShare;
	private TextView tvAddToDesk;
	private TextView tvPush;
	private TextView tvDetail; 
	private LinearLayout llAutoMoney;
 	private boolean isShare = false;
  

	/**
	 * The Activity is the popup's parent and inflates the layout, while cxt is used only for the
	 * toasts.
	 */
	public ReadMoreSettingPopup(Activity context,Context cxt) { 
		super(context);
		this.mActivity = context;  
		this.mCxt=cxt;
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_readmore_popup, null);
		setContentView(contentView); 
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
	 
		// The popup is focusable, so it takes touch and key input while it is shown.
		setFocusable(true); 
		
		tvShare=(TextView)contentView.findViewById(R.id.tvShare);
		tvAddToDesk=(TextView)contentView.findViewById(R.id.tvAddDesk);
		tvPush=(TextView)contentView.findViewById(R.id.tvPush);
		tvDetail=(TextView)contentView.findViewById(R.id.tvDetail);
		llAutoMoney=(LinearLayout)contentView.findViewById(R.id.llAutoMoney); 
		
		tvShare.setOnClickListener(this);
		tvAddToDesk.setOnClickListener(this);
		llAutoMoney.setOnClickListener(this); 
		tvPush.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
	} 

	@Override
	public void onClick(View v) {
		// settingInterface is used without a null check, so it must be set before share, detail or
		// add-to-desk can be tapped.
		switch (v.getId()) { 
		case R.id.tvShare: 
			settingInterface.share();
			break;
		case R.id.tvDetail: //详情
			settingInterface.gotoDetail();
			break;
		case R.id.tvAddDesk:
			settingInterface.addToDesk();
			break;
		case R.id.llAutoMoney: 
			ToolUtil.Toast(mCxt, "自动订阅");
			break;
		case R.id.tvPush: 
			ToolUtil.Toast(mCxt, "自动推送");
			break;
		}
	}
	
	/**
	 * onClick calls share, gotoDetail and addToDesk from this interface.
	 */
	public interface ReadMoreSettingInterface {
		public void share();  
		public void addToDesk(); 
		public void gotoDetail();
		public void autoMoeny();   //订阅
		 
	}
	
	
	public ReadMoreSettingInterface getSettingInterface() {
		return settingInterface;
	}
	public void setSettingInterface(ReadMoreSettingInterface settingInterface) {
		this.settingInterface = settingInterface;
	} 
    

}
