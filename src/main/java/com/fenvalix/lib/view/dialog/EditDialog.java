/*
 * Full-screen dialog for editing the text of a caller's TextView. The constructor creates one
 * Dialog, and each createDialog call reuses it. createDialog applies a caller-supplied layout,
 * which must contain the title_text, return_btn, submit_btn and edit_txt ids. Submit copies the
 * edited text into the target TextView and closes. Return closes without changes.
 */
package com.fenvalix.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

import org.apache.commons.lang3.StringUtils;

public class EditDialog implements View.OnClickListener{
	
	private  Context context;
	private  Button submitBtn;
	private  TextView editTxt;
	private TextView txtView;
	private  Dialog dialog;
	
	public EditDialog(Context context){
		this.context = context;
		dialog = new Dialog(context,R.style.Dialog_Fullscreen);
	}
	
	public void createDialog(int layout,String title, TextView txtView, String txt, String hint, int type) {
		dialog.setContentView(layout);
		dialog.show();
		TextView textView = (TextView) dialog.findViewById(R.id.title_text);
		textView.setText(title);
		LinearLayout returnBtn = (LinearLayout) dialog.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);
		this.txtView = txtView;
		submitBtn = (Button)dialog.findViewById(R.id.submit_btn);
		editTxt = (TextView)dialog.findViewById(R.id.edit_txt);
		// A type of 1 restricts input to numbers; any other value keeps the layout's input type.
		if(type == 1){
			editTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		submitBtn.setOnClickListener(this);
		// Existing text wins over the hint. The hint is used only when txt is null, empty or
		// whitespace.
		if(StringUtils.isNotBlank(txt)){
			editTxt.setText(txt);
		}else if(StringUtils.isNotBlank(hint)){
			editTxt.setHint(hint);
		}
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			txtView.setText(editTxt.getText());
			dismiss();
			break;
		case R.id.return_btn:
			dismiss();
			break;
		default:
			break;
		}
		
	}

}
