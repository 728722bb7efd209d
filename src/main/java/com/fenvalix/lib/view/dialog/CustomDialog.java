/*
 * Two-button confirmation dialog built through a fluent Builder. Its setters only store the title,
 * the button texts and the listeners; create() inflates R.layout.custom_dialog and wires them onto
 * a CustomDialog with the no-title style. create() does not show the dialog, so the caller must.
 * Each button either hides itself when it has no text or, when tapped, calls its listener with the
 * dialog and the matching DialogInterface constant and then dismisses.
 */
package com.fenvalix.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

/**
 * 标题 + 确定/取消 两个按钮的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Setters may be called in any order or not at all; an unset title leaves the title
			// view empty, and an unset button text hides that button.
			CustomDialog dialog = new CustomDialog(context, R.style.dialog_notitle);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			setButton(dialog, (Button) layout.findViewById(R.id.positive_btn), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negative_btn), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 没有文字的按钮不显示；点击时把对话框本身传给监听，然后关闭对话框
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Null is the only signal to hide a button; an empty string still shows a blank
			// button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs before dismiss, so it can still read the dialog's
						// views; a null listener only dismisses.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
