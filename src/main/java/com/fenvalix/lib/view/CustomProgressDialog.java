/*
 * A dialog with the no-title style, centred on screen. createDialog sets the content view, which
 * setMessage needs because it looks up loading_msg inside that view.
 */
package com.fenvalix.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

/**
 * 居中的加载框：转圈 + 文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog_notitle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.loading_msg)).setText(message);
	}
}
