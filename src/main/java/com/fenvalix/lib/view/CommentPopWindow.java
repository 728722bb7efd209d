/*
 * Bottom popup holding a comment box and a send button. The CommenValue passed in receives the
 * EditText under the key "editText" and becomes the button's tag. The click listener can therefore
 * reach the typed text through v.getTag(). The popup is full width, wraps its height, is focusable
 * so the text box can take keyboard input, and has a transparent background.
 */
package com.fenvalix.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenvalix.lib.pojo.CommenValue;
import com.fenvalix.lkbj.R;

public class CommentPopWindow extends PopupWindow {
	private Button button;
	private EditText editText;

	private View mMenuView;

	public CommentPopWindow(Activity context, View.OnClickListener itemsOnClick, CommenValue parmValue) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bottm_commtent_layout, null);
		editText = (EditText) mMenuView.findViewById(R.id.comment_content);
		button = (Button) mMenuView.findViewById(R.id.push_comment);
		button.setOnClickListener(itemsOnClick);
		// Must happen before the tag is set, so the tagged CommenValue already holds the EditText
		// when the listener reads it.
		parmValue.setCommenValue("editText", editText);
		button.setTag(parmValue);
		// 设置CommentPopWindow的View
		this.setContentView(mMenuView);
		// 设置CommentPopWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置CommentPopWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置CommentPopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置CommentPopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x0000);
		// 设置CommentPopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Top of the inner panel within mMenuView. Any touch above it lands on the
				// transparent area outside the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: panel top 300, release at y=120 dismisses; release at y=450 keeps
					// the popup open.
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on mMenuView, including those that do not
				// dismiss.
				return true;
			}
		});

	}

}
