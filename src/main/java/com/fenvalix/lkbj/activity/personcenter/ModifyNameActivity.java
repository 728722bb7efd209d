/*
 * Edits the nickname passed in the "name" extra and returns the edited value. The field is
 * prefilled with that name. A text watcher shows the ok button only when the text is non-empty and
 * differs from the original. Ok returns the text under "name" with result code 1. The return
 * button finishes without setting a result.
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
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lkbj.R;

@OnClick({R.id.ok,R.id.iv_return})
public class ModifyNameActivity extends BasicActivity implements View.OnClickListener{
	@FindById(R.id.et_name)
	private EditText nameet;
	@FindById(R.id.iv_return)
	private LinearLayout returnim;
	@FindById(R.id.ok)
	private TextView ok;
	// Original nickname from the launching intent; the watcher uses it as the baseline for showing
	// ok.
	private String name;
	private SharedPreferences sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_name);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		Intent intent=getIntent();
            name=intent.getStringExtra("name");
		// Prefilled before the watcher is registered, so this setText does not change ok's
		// visibility.
		nameet.setText(name);

		sf = this.getSharedPreferences("personset",Context.MODE_PRIVATE);
		returnim.setOnClickListener(this);
		ok.setOnClickListener(this);
		nameet.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newname=nameet.getText().toString();
				// Uses plain equals, so whitespace-only text such as " " counts as non-empty here,
				// unlike the isNotBlank check in ModifyIdActivity.
				if(!newname.equals("") && !newname.equals(name)){
					ok.setVisibility(View.VISIBLE);
				}else{
					ok.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			ModifyNameActivity.this.finish();
			break;
		case R.id.ok:
			String name=nameet.getText().toString();
			Intent intent =new Intent();
                // PersonCenterActivity reads result code 1 as a nickname, updating its label only
                // when the name is non-blank.
                intent.putExtra("name", name);
			setResult(1, intent);
			ModifyNameActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
