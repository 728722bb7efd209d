/*
 * Builds and immediately shows a full-width dialog at the bottom of the screen, inflated from
 * R.layout.action_sheet, with a title, one action button and a cancel button; it returns the
 * dialog so the caller can close it later. Choosing the action dismisses the dialog and reports
 * index 0. The cancel button and a touch outside both cancel it, which reaches cancelListener when
 * one is given.
 */
package com.fenvalix.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

/**
 * 底部操作菜单：标题、一个操作按钮（whichButton 0）、取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, String title, String actionText) {
		final Dialog dialog = new Dialog(context, R.style.dialog_notitle);
		View layout = LayoutInflater.from(context).inflate(R.layout.action_sheet, null);
		((TextView) layout.findViewById(R.id.sheet_title)).setText(title);
		Button action = (Button) layout.findViewById(R.id.sheet_action);
		action.setText(actionText);
		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed rather than cancelled, so cancelListener does not run
				// for the action; actionSheetSelected must be non-null by the time the button is
				// tapped.
				dialog.dismiss();
				actionSheetSelected.onClick(0);
			}
		});
		layout.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.show();
		return dialog;
	}
}
