/*
 * Builds titled dialogs from the auto_dialog or auto_dialog_one layouts. The four builder variants
 * differ in layout, in whether they set content text and in whether they insert a caller view into
 * dialog_layout. Every variant routes both cancel_layout and confirm_layout clicks to one caller
 * listener, which must tell them apart by view id. All variants share the dialog field. The first
 * builder always makes a new Dialog, while the others reuse any existing one. dismiss closes only
 * the dialog most recently stored there.
 */
package com.fenvalix.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

public class AutoAlertDialog {

	private Dialog dialog;
	private Context context;
	private LinearLayout dialogCancel;
	private LinearLayout dialogConfirm;
	private TextView dialogTitle;
	private TextView dialogContent;

	/**
	 * Always creates a new Dialog, replacing any stored one. It shows the dialog itself before
	 * returning.
	 */
	public Dialog builder(Context context, String title, String content, View.OnClickListener onClickListener) {
		int width;
		dialog = new Dialog(context, R.style.dialog_notitle);
		dialog.setContentView(R.layout.auto_dialog);
		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		dialogCancel = (LinearLayout) dialog.findViewById(R.id.cancel_layout);
		dialogConfirm = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Width is the screen width minus 40 px; for example, 1080 gives 1040. Height wraps the
		// content.
		dialog.getWindow().setLayout(width - 40, LayoutParams.WRAP_CONTENT);
		dialogCancel.setOnClickListener(onClickListener);
		dialogConfirm.setOnClickListener(onClickListener);
		dialogTitle.setText(title);
		dialogContent.setText(content);
		dialog.show();
		return dialog;
	}

	public Dialog builder(Context context, String title, View view, View.OnClickListener onClickListener) {
		// Reuses an earlier Dialog if one exists. setContentView below replaces its whole view
		// tree, so views added by an earlier call are dropped.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog_notitle);
		}
		dialog.setContentView(R.layout.auto_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The content text is never set here, so dialog_content keeps whatever the layout
		// declares.
		dialog.show();
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewParams.setMargins(0, 0, 0, 20);
		// Full width with a 20 px bottom margin. The view must not already have a parent, or
		// addView throws.
		view.setLayoutParams(viewParams);
		dialogLayout.addView(view);
		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		dialogCancel = (LinearLayout) dialog.findViewById(R.id.cancel_layout);
		dialogConfirm = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
		dialogCancel.setOnClickListener(onClickListener);
		dialogConfirm.setOnClickListener(onClickListener);
		dialogTitle.setText(title);
		return dialog;
	}

	/**
	 * Same as the view builder but uses auto_dialog_one and accepts a null view.
	 */
	public Dialog builders(Context context, String title, View view, View.OnClickListener onClickListener) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog_notitle);
		}
		dialog.setContentView(R.layout.auto_dialog_one);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewParams.setMargins(0, 0, 0, 20);
		// A null view simply skips insertion, leaving only title and buttons.
		if (view != null) {
			view.setLayoutParams(viewParams);
			dialogLayout.addView(view);
		}
		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		dialogCancel = (LinearLayout) dialog.findViewById(R.id.cancel_layout);
		dialogConfirm = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
		dialogCancel.setOnClickListener(onClickListener);
		dialogConfirm.setOnClickListener(onClickListener);
		dialogTitle.setText(title);
		return dialog;
	}

	/**
	 * Like the builders above, and also fills the content text.
	 */
	public Dialog builders(Context context, String title, String content, View view, View.OnClickListener onClickListener) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog_notitle);
		}
		dialog.setContentView(R.layout.auto_dialog_one);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();

		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewParams.setMargins(0, 0, 0, 20);
		if (view != null) {
			view.setLayoutParams(viewParams);
			dialogLayout.addView(view);
		}
		dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		dialogCancel = (LinearLayout) dialog.findViewById(R.id.cancel_layout);
		dialogConfirm = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
		dialogContent.setText(content);
		dialogCancel.setOnClickListener(onClickListener);
		dialogConfirm.setOnClickListener(onClickListener);
		dialogTitle.setText(title);
		return dialog;
	}

	/**
	 * Does nothing when no builder has run yet.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
