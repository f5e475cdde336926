/*
 * Builds list rows that show one recommendation category's title with up to three books stacked
 * vertically, each with cover, title, author, description and reward fee. createView inflates the
 * row and keeps a Holder in its tag. bindView sets title and icon, then draws books cached per
 * category name in ChoicenessFragment's shared map or requests and caches them. getChildData
 * redraws the list through creatChildView, and OnClick handles the more label and book taps.
 */
package com.telsario.huanreader.adapter.row;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.huanreader.R;
import com.telsario.huanreader.activity.BookDetailActivity;
import com.telsario.huanreader.bean.Recomment;
import com.telsario.huanreader.bean.RecommentDatas;
import com.telsario.huanreader.fragment.ChoicenessFragment;
import com.telsario.huanreader.http.request.DataLoadedListener;
import com.telsario.huanreader.http.request.RecommentRquest;
import com.telsario.huanreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VeriticalRowView {
	
	
	/**
	 * bindView depends on the Holder stored in this view's tag, so rows must come from here.
	 */
	public static View createView(Activity act){
		View vg=LayoutInflater.from(act).inflate(R.layout.layout_booksvertical_item,null);
		Holder hodler=new Holder();
		hodler.tvTitle=(TextView)vg.findViewById(R.id.tvTitle);
		hodler.llContent=(LinearLayout)vg.findViewById(R.id.llContent);
		hodler.tvMore=(TextView)vg.findViewById(R.id.tvMore);
		hodler.tvMore.setOnClickListener(new OnClick(act));
		vg.setTag(hodler);
		return vg;
	}
	
	/**
	 * Because rows are reused, the title text set first is what the callbacks compare with before
	 * drawing a late answer.
	 */
	public static void bindView(final Holder holder,final RecommentDatas mo,final Activity act){
		holder.tvTitle.setText(mo.className);
		setTitleLeftImg(mo.recclassid, holder.tvTitle, act);
		List<Recomment> recomments = ChoicenessFragment.getRecomments().get(mo.className);
		// A cached but empty list is requested again on every bind, since it is treated the same
		// as no entry.
		if(recomments == null || recomments.isEmpty()){
			// 复用的行先清掉上一个分类的书
			holder.llContent.removeAllViews();
			RecommentRquest request = new RecommentRquest(new DataLoadedListener() {
				@Override
				public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
					
				}
				@Override
				public void onSuccess(String code, String codemessge, Object datas) {
					if(datas != null){
						RecommentDatas rdata = (RecommentDatas) datas;
						ChoicenessFragment.getRecomments().put(mo.className, rdata.items);
						// 这一行已换成别的分类时,迟到的回答不画进来
						if(mo.className.equals(holder.tvTitle.getText().toString())){
							getChildData(rdata.items, holder, act);
						}
					}
				}
				@Override
				public void onFailure(String code, String codemessge) {
					// A failure hides the row through the null path, only if the row still shows
					// this category.
					if(mo.className.equals(holder.tvTitle.getText().toString())){
						getChildData(null, holder, act);
					}
				}
			});
			request.getRecomments(mo.recclassid, 1, 3);
		}else{
			getChildData(recomments, holder, act);
		}
	}
	/**
	 * Ids 51 to 54 choose their own icon; anything else, or a blank id, shows the free icon.
	 */
	private static void setTitleLeftImg(String type, TextView tvTitle,Activity act){
		int resId = R.drawable.icon_free;
		if(StringUtil.isNotBlank(type)){
			switch(type){
			case "51":
				resId = R.drawable.icon_vip;
				break;
			case "52":
				resId = R.drawable.icon_discount;
				break;
			case "53":
				resId =  R.drawable.icon_free;
				break;
			case "54":
				resId =  R.drawable.icon_order;
				break;
			}
		}
		Drawable drawLeft = act.getResources().getDrawable(resId);
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawLeft, null, null,	null);
	}
	
	
	/**
	 * Clears old children before anything else. Null or empty input hides title, list and more
	 * label; otherwise they are shown and at most three books are added, so a list of two gives
	 * two children.
	 */
	public static void getChildData(List<Recomment> bList,Holder holder,Activity act){
		holder.llContent.removeAllViews();
		if(bList==null||bList.isEmpty()){
			holder.llContent.setVisibility(View.GONE);
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvMore.setVisibility(View.GONE);
		}
		else{
			holder.llContent.setVisibility(View.VISIBLE);
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvMore.setVisibility(View.VISIBLE);
			int size=bList.size();
			if(size>3){
				size=3;
			}
			for(int i=0;i<size;i++){
				Recomment b=bList.get(i);
				creatChildView(holder.llContent,i,b,act);
			}
		}
	}
	
	/**
	 * Children get match-parent params and are appended in order, so the stacking comes from the
	 * LinearLayout itself; no per-index placement or id is set here.
	 */
	public static void creatChildView(LinearLayout rlParent,int i,Recomment b,Activity act){
		RelativeLayout.LayoutParams lpChild=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		 View viewChild=LayoutInflater.from(act).inflate(R.layout.layout_veritical, null);
		 viewChild.setLayoutParams(lpChild);
		 ImageView ivCover=(ImageView)viewChild.findViewById(R.id.ivCover);
		 TextView tvBookname=(TextView)viewChild.findViewById(R.id.tvBookname);
		 TextView tvDes=(TextView)viewChild.findViewById(R.id.tvDes);
		 TextView tvCount=(TextView)viewChild.findViewById(R.id.tvCount);
		 TextView tvWritter=(TextView)viewChild.findViewById(R.id.tvWritter);
		 // The tag keeps the book id that a click hands to the detail screen.
		 viewChild.setTag(b.novelid);
		 // Covers fall back from small to large to thumb, with the default book image as
		 // placeholder and error image.
		 ImageLoader.getInstance().displayImage(StringUtil.isNotBlank(b.small_cover)?b.small_cover:StringUtil.isNotBlank(b.large_cover)?b.large_cover:b.thumb_cover, ivCover, ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));			
		 tvBookname.setText(b.title);
		tvWritter.setText(b.author);
		tvDes.setText(b.rec_description);
		// The fee is turned into text by joining it with an empty string.
		tvCount.setText(b.rewardfee+"");
		viewChild.setOnClickListener(new OnClick(act));
		rlParent.addView(viewChild);
	}
	
	public static class Holder{
		private TextView tvTitle;
		private LinearLayout llContent;
		private TextView tvMore;
	}
	
	public static class OnClick implements android.view.View.OnClickListener{
		private Activity act;
		public OnClick(Activity act) {
			super();
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			// Taps are told apart by view id: the more label shows a toast, and a view with id
			// rlChild opens the book whose id is in its tag.
			switch(v.getId()){
			case R.id.tvMore:
				ToolUtil.Toast(act, "更多");
				break;		
			case R.id.rlChild:
				BookDetailActivity.LauncherActivity(act, v.getTag().toString());
				break;
			}
		}
	}
}
