/*
 * A full-width popup at the bottom of the screen with take-photo, pick-photo and cancel buttons.
 * The caller's listener handles the first two buttons. Cancel, or a tap above pop_layout, closes
 * the popup.
 */
package com.fenvalix.lib.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenvalix.lkbj.R;

/**
 * 底部弹出的“拍照 / 从相册选择 / 取消”
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive key events such as back.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A background drawable, even a transparent one, is needed on older Android versions for
		// outside touches and back to dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 点在选择框外面时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is the inner layout's top edge within the menu view, so an up event with
				// a smaller y lies in the empty area above the buttons.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// Returning true consumes every touch on the root view, whether or not it closes
				// the popup.
				return true;
			}
		});
	}
}
