/*
 * Non-cancelable system-style dialog. Instances come only from createQbAlertDialog, because the
 * constructor is private. That factory returns the AlertDialog type, so callers must cast before
 * calling systemDialog. systemDialog shows the dialog, swaps in the sys_dialog layout, fills the
 * message, lets the close icon dismiss it and hands both buttons to the caller.
 */
package com.fenvalix.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

public class AuthoAlertDialog extends AlertDialog implements View.OnClickListener {
	private static AlertDialog alertDialog;

	private AuthoAlertDialog(Context context) {
		super(context);
	}

	public void systemDialog(String[] btnTexts, String message, View.OnClickListener listener) {
		this.setCancelable(false);

		// show() runs before setContentView, so AlertDialog has already built its own layout and
		// the sys_dialog layout set below replaces it.
		this.show();

		Window window = this.getWindow();

		window.setContentView(R.layout.sys_dialog);

		Button commit = (Button) window.findViewById(R.id.comit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		ImageView close = (ImageView) window.findViewById(R.id.close);
		TextView content = (TextView) window.findViewById(R.id.content);

		content.setText(message);

		close.setOnClickListener(this);

		// Both buttons share the caller's listener, which tells them apart by view id; the dialog
		// does not dismiss itself for them.
		commit.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

	public static AlertDialog createQbAlertDialog(Context context) {
		return new AuthoAlertDialog(context);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();

	}
}
