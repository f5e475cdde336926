/*
 * Turns a list of RewardData into rows of reward_item_layout, reusing row views through a
 * ViewHolder stored as each view's tag. setData swaps in a new list and addData appends to it;
 * both refresh the view. getView gives positions 0 to 2 a rank badge and a head background, and
 * hides both on every other row. It shows the reward amount, and a level icon whose drawable
 * depends on isShowNo.
 */
package com.telsario.huanreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.RewardData;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏列表Adapter
 * Title: RewardAdapter
 */
public class RewardAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<RewardData> datalist;
	/**
	 * Defaults to true, which makes getView use user_vip_level for the level icon; false makes it
	 * use user_img_level.
	 */
	private boolean isShowNo=true;
	public RewardAdapter(Context ctx,List<RewardData> datalist){
		this.mContext=ctx;
		this.datalist=datalist;
	}

	public void setData(List<RewardData> datalist){
		this.datalist=datalist;
		notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their icon until they are
	 * drawn again.
	 */
	public void setIsShowNo(boolean isShowNo){
		this.isShowNo = isShowNo;
	}
	/**
	 * Appends into the same list object that was passed to the constructor or setData, so the
	 * caller's list grows too; a null list is first replaced with a new one.
	 */
	public void addData(List<RewardData> datas) {
		if(datalist==null)datalist=new ArrayList<RewardData>();
		datalist.addAll(datas);
		notifyDataSetChanged();
	}
	public List<RewardData> getData(){
		return datalist;
	}
	/**
	 * Checks the list directly, so a null list and an empty one both count as empty.
	 */
	public boolean isEmpty() {
		return (datalist==null||datalist.size()<=0);
	}

	@Override
	public int getCount() {
		 return datalist!=null ? datalist.size() : 0;
	}

	@Override
	public RewardData getItem(int position) {
		 return datalist!=null ? datalist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reward_item_layout, null);
			vh = new ViewHolder();
			vh.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			vh.ivHeadBg = (ImageView) convertView.findViewById(R.id.ivHeadBg);
			vh.ivLogo = (ImageView) convertView.findViewById(R.id.ivLever);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvReward = (TextView) convertView.findViewById(R.id.tvReward);
			vh.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			vh.tvNo = (ImageView) convertView.findViewById(R.id.tvNo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RewardData reward = datalist.get(position);
		ImageTools.setHeadImage(vh.ivHead, reward.getIcon());
		// Both branches set visibility because a recycled view may come from a ranked row or an
		// unranked one.
		if(position<3){
			vh.tvNo.setVisibility(View.VISIBLE);
			vh.ivHeadBg.setVisibility(View.VISIBLE);
			switch(position){
			case 0:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_1);
				break;
			case 1:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_2);
				break;
			case 2:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_3);
				break;
			}
		}else{
			vh.tvNo.setVisibility(View.GONE);
			vh.ivHeadBg.setVisibility(View.GONE);
		}
		vh.tvName.setText(reward.getUsername());
		vh.tvTag.setText(reward.getIntroduce());
		// Falls back to fee when consumefee is blank; for example, consumefee "" and fee "50" give
		// "50米粒".
		vh.tvReward.setText((StringUtil.isBlank(reward.getConsumefee())?reward.getFee():reward.getConsumefee())+"米粒");
		if(reward.getLevelInfo()!=null){
			if(isShowNo){
			    vh.ivLogo.setImageResource(R.drawable.user_vip_level);
			}else{
				vh.ivLogo.setImageResource(R.drawable.user_img_level);
			}
			// The user's level becomes the drawable level, so the resource chosen above decides
			// how each level is drawn.
			vh.ivLogo.setImageLevel(reward.getLevelInfo().getLevel());
		}else{
			// 复用的行不留上一行的等级
			vh.ivLogo.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView ivHead;
		ImageView ivHeadBg;
		ImageView ivLogo;
		TextView tvName;
		TextView tvReward;
		TextView tvTag;
		ImageView tvNo;
	}
}
