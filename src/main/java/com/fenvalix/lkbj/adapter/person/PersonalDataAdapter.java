/*
 * Drives a fixed five-row list of personal_data_item rows, with like and collect toggles kept on
 * the row and a share popup. getView reuses or builds a Viewpersonaldata holder, stores it as the
 * tag of the tappable layouts and registers the adapter as their click listener. onClick reads the
 * holder back from the tapped view to switch its icons, or inflates a popup for sharing.
 */
package com.fenvalix.lkbj.adapter.person;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;

public class PersonalDataAdapter extends BasicAdapter<String> implements View.OnClickListener{
	private PopupWindow popupWindow;
	/**
	 * The activity is kept with its own type, shadowing the base class's context field inside this
	 * class.
	 */
	private PersonalDataActivity context;
	public PersonalDataAdapter(PersonalDataActivity context, ImageLoadUtils instanceUtils) {
		  super(context, instanceUtils);
		   this.context=context;
	}
	@Override
	public int getCount() {
		// The row count is always five, whatever the list holds. getView never reads the list
		// passed to the base class.
		return 5;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewpersonaldata holder=null;
		if(convertView==null){
			holder=new Viewpersonaldata();
			convertView = inflater.inflate(R.layout.personal_data_item,null);
			holder.avatarImgs=(ImageView) convertView.findViewById(R.id.avtarImgs);
			holder.nickTxt=(TextView) convertView.findViewById(R.id.nickTxt);
			holder.timeTxt=(TextView) convertView.findViewById(R.id.timeTxt);
			holder.baskImg=(ImageView) convertView.findViewById(R.id.bask_view);
			holder.contentTxt=(TextView) convertView.findViewById(R.id.contentTxt);
			holder.commentCountTxt=(TextView) convertView.findViewById(R.id.commentCountTxt);
			holder.likeCountTxt=(TextView) convertView.findViewById(R.id.likeCountTxt);
			holder.collectCountTxt=(TextView) convertView.findViewById(R.id.collectCountTxt);
			holder.collectImg=(ImageView) convertView.findViewById(R.id.collectImg);
			holder.commentImg=(ImageView) convertView.findViewById(R.id.commentImg);
			holder.likeImg=(ImageView) convertView.findViewById(R.id.likeImg);
			holder.likeLayout1=(LinearLayout) convertView.findViewById(R.id.likeLayout1);
			holder.collectLayout1=(LinearLayout) convertView.findViewById(R.id.collectLayout1);
			holder.reportImg=(ImageView) convertView.findViewById(R.id.reportImg);
			holder.shareImg=(ImageView) convertView.findViewById(R.id.shareImg);
			convertView.setTag(holder);
		}else{
			holder=(Viewpersonaldata) convertView.getTag();
		}
		
		// Setting the holder as the tag on every bind keeps recycled rows pointing at their own
		// holder, and onClick depends on these tags.
		holder.reportImg.setTag(holder);
		holder.collectLayout1.setTag(holder);
		holder.likeLayout1.setTag(holder);
		holder.likeLayout1.setOnClickListener(this);	
		holder.collectLayout1.setOnClickListener(this);
		// The share image gets no tag here, so the share branch of onClick does not use the
		// holder.
		holder.shareImg.setOnClickListener(this);
		return convertView;
	}
	@Override
	public void onClick(View v) {
		Viewpersonaldata holder=(Viewpersonaldata) v.getTag();
		switch (v.getId()) {
		case R.id.likeLayout1:
			// The tapped layout keeps its own state in its selected flag, so each row's like and
			// collect toggle apart from the others.
			if (v.isSelected()) {
				v.setSelected(false);
				holder.likeImg.setImageResource(R.mipmap.like);
			}else {
				v.setSelected(true);
				holder.likeImg.setImageResource(R.mipmap.like_click);
			}
			break;
		case R.id.collectLayout1:
			if (v.isSelected()) {
				v.setSelected(false);
				holder.collectImg.setImageResource(R.mipmap.collect);
			}else {
				v.setSelected(true);
				holder.collectImg.setImageResource(R.mipmap.collect_click);
			}
			break;
		case R.id.shareImg:
			View view = inflater.inflate(R.layout.share_prompt, null);
			// A new focusable popup is built on each tap and replaces the previous one in the
			// field.
			popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.delete_round_background));
			// Shown at the bottom centre of the window, raised 20 pixels from the bottom edge.
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
			break;
		default:
			break;
		}
	}
	/**
	 * Cached child views of one personal_data_item row. Among them, this adapter uses only the
	 * like and collect images and the views it tags or listens to.
	 */
	public class Viewpersonaldata{
		ImageView avatarImgs;
		TextView nickTxt;
		TextView timeTxt;
		ImageView baskImg;
		TextView contentTxt;
		TextView commentCountTxt;
		TextView likeCountTxt;
		TextView collectCountTxt;
		ImageView collectImg;
		ImageView commentImg;
		ImageView likeImg;
		LinearLayout likeLayout1;
		LinearLayout collectLayout1;
		ImageView reportImg;
		ImageView shareImg;
	}

}
