/*
 * Lets the user enter a new account ID and return it to the calling screen. The current login
 * username is shown as a hint. The ok button appears only while the typed text is non-blank and
 * differs from that username. Pressing ok rejects entries shorter than six characters with a toast
 * and keeps the screen open. Otherwise it finishes with result code 2, putting the text under "id"
 * only when it is non-blank.
 */
package com.fenvalix.lkbj.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lkbj.R;

import org.apache.commons.lang3.StringUtils;

public class ModifyIdActivity extends BasicActivity implements View.OnClickListener{
	/**
	 * Login username read in initView; it is both the hint and the value the watcher compares
	 * against.
	 */
	private String id;
	@FindById(R.id.et_id)
	private EditText idet;
	@FindById(R.id.iv_return)
	private LinearLayout returnim;
	@FindById(R.id.ok)
	private TextView ok;
	private SharedPreferences sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_id);
		initView();
	}
	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
            // Must be read before the hint is set and the watcher is attached, since both use it.
            id=getLoginConfig().getUsername();
		

		sf = this.getSharedPreferences("personset",Context.MODE_PRIVATE);
		returnim.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		idet.setHint(id);
		// Reads the field itself rather than s; with username "abc123", typing "abc123" hides ok
		// and "abc1234" shows it.
		idet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String newid=idet.getText().toString();
				if(StringUtils.isNotBlank(newid) && !newid.equals(id)){
					ok.setVisibility(View.VISIBLE);
				}else{
					ok.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			ModifyIdActivity.this.finish();
			break;
		case R.id.ok:
			String id=idet.getText().toString();
			Intent intent =new Intent();
			// Blank text skips both the length check and the extra, so the caller receives result
			// 2 with no "id"; PersonCenterActivity ignores a blank id.
			if(StringUtils.isNotBlank(id)){
				// For example "12345" (5 characters) stops here with a toast and no result.
				if(id.length()<6){
					T.showShort(context, "晒号不能小于6位");
					return;
				}
				intent.putExtra("id", id);

			}
			// Result code 2 is what PersonCenterActivity.onActivityResult treats as the ID case.
			setResult(2, intent);
			finish();
			
			break;
		default:
			break;
		}
	}
}
