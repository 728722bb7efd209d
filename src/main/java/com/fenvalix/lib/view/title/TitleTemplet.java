/*
 * Looks up the shared title bar's return button, title text, right button and its label by
 * resource id, either in the activity's content or in a given view. The initTitle overloads then
 * set visibility, text, backgrounds and clicks. A visible return button finishes the activity. An
 * instance can be set up again, since each overload first resets visibility.
 */
package com.fenvalix.lib.view.title;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

/**
 * 统一标题部分
 */
public class TitleTemplet {

	private LinearLayout returnBtn;
	private TextView titleText;
	private LinearLayout titleBtn;
	private TextView titleBtnText;

	private Activity activity;

	private View view;

	public TitleTemplet(Activity activity) {
		this.activity = activity;
		returnBtn = (LinearLayout) activity.findViewById(R.id.return_btn);
		titleText = (TextView) activity.findViewById(R.id.title_text);
		titleBtn = (LinearLayout) activity.findViewById(R.id.title_btn);
		titleBtnText = (TextView) activity.findViewById(R.id.title_btn_text);
	}

	/**
	 * Searches only the given view, for title bars inside an inflated layout rather than the
	 * activity's content.
	 */
	public TitleTemplet(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		returnBtn = (LinearLayout) view.findViewById(R.id.return_btn);
		titleText = (TextView) view.findViewById(R.id.title_text);
		titleBtn = (LinearLayout) view.findViewById(R.id.title_btn);
		titleBtnText = (TextView) view.findViewById(R.id.title_btn_text);
	}
	
	public void setDrawable(int rid){
		// Clears the text so only the background image shows.
		titleText.setText("");
		titleText.setBackgroundResource(rid);
	}

	public void initTitle(View.OnClickListener clickListener, String titleName, String btnContent, boolean hideReturn) {
		// Both buttons are made visible first, so a hide from an earlier call does not linger.
		returnBtn.setVisibility(View.VISIBLE);
		titleBtn.setVisibility(View.VISIBLE);
		if (hideReturn) {
			returnBtn.setVisibility(View.GONE);
		} else {
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleTemplet.this.activity.finish();
				}
			});
		}
		titleBtn.setOnClickListener(clickListener);
		titleBtnText.setText(btnContent);
		titleText.setText(titleName);
	}

	/**
	 * The right button ends up hidden despite the reset just below, giving a title-only bar.
	 */
	public void initTitle(String titleName, boolean hideReturn) {
		returnBtn.setVisibility(View.VISIBLE);
		titleBtn.setVisibility(View.VISIBLE);
		if (hideReturn) {
			returnBtn.setVisibility(View.GONE);
		} else {
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleTemplet.this.activity.finish();
				}
			});
		}
		titleText.setText(titleName);
		titleBtn.setVisibility(View.GONE);
	}

	/**
	 * Image-only bar: the return button is hidden and both texts are cleared so only the
	 * background drawables show.
	 */
	public void initTitle(int titleRid, int btnRid) {
		returnBtn.setVisibility(View.GONE);
		titleBtn.setVisibility(View.VISIBLE);
		titleText.setText("");
		titleText.setBackgroundResource(titleRid);
		titleBtnText.setBackgroundResource(btnRid);
		titleBtnText.setText("");
	}

	public void setRightDwr(int rid, String txt) {

	}

	public void setRightDwrGone() {

	}
}
