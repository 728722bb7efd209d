package com.fenvalix.lkbj.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.RegexUtil;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.manager.bismanager.register.ForgetPassManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({R.id.et_code,R.id.code_tv,R.id.return_btn,R.id.tv_ok})
public class ModifyNumberActivity extends BasicActivity implements View.OnClickListener {
	@FindById(R.id.et_number)
	private EditText mnumber;
	@FindById(R.id.et_code)
	private EditText mcode;
	@FindById(R.id.code_tv)
	private TextView codetv;
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.tv_ok)
	private TextView mok;
	// Created in onCreate with 60000 ms total and 1000 ms ticks.
	private TimeCount time;
	private SharedPreferences sf;
	private boolean isok=false;
	// Code from the last callback carrying "gaincode"; tv_ok compares the typed text with its
	// decimal string.
	private int verifycode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_number);
		time = new TimeCount(60000, 1000);
		initView();
                // Hidden after initView so ok only appears once the code watcher sees non-blank
                // text.
                mok.setVisibility(View.GONE);
		mcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNotBlank(s.toString().trim())){
					mok.setVisibility(View.VISIBLE);
				}else{
					mok.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		sf = this.getSharedPreferences("personset",Context.MODE_PRIVATE);
		// When the "isok" preference is true, ok's click listener is removed, so pressing ok does
		// nothing.
		if(sf.getBoolean("isok", false)){
			mok.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Read once up front because both the ok and the code cases need the current number.
		String number=mnumber.getText().toString();
		switch(v.getId()){
			case R.id.return_btn:
				ModifyNumberActivity.this.finish();
				break;
			case R.id.tv_ok:
				String code=mcode.getText().toString();
				// With verifycode 4821, only the exact text "4821" passes; any other text shows a
				// toast and no request is sent.
				if(code.equals(String.valueOf(verifycode))){
					startProgressDialog();
					ForgetPassManager.checkCode(getClass(), number, getUsername(), code);
				}else{
					showToast("验证码不正确 请重新输入");
				}
				break;
			case R.id.code_tv:
				if(StringUtils.isBlank(number)){
					showToast("请输入手机号码");
				}else if(!RegexUtil.isMobileNumber(number)){
					showToast("请输入正确格式的手机号码");
				}else{
					ForgetPassManager.getForgetpassManager().getcode(ModifyNumberActivity.class, number);
					// The countdown starts as soon as the request is sent, not when the code
					// arrives.
					time.start();
				}
				break;
		}
	}

	public void callBack(Map<String, Object> map) {
		// Every callback map must carry an Integer "code", or this unboxing throws before any
		// branch runs.
		int code=(Integer)map.get("code");
		if(map.containsKey("gaincode")){
			this.verifycode=(Integer)map.get("gaincode");
		}else{
			OsMessage osmessage=new OsMessage();
			Message message=osmessage.getMessage(getClass(), map,code);
			handler.sendMessage(message);
		}

	}

	public void todo(Message message) {
		OsMessage omsg=(OsMessage)message.obj;
		Map<String,Object> map;
		switch(message.what){
		// Success returns the typed number under "phone" with result code 3, which
		// PersonCenterActivity treats as the phone case.
		case 0://返回成功
			Intent intent=new Intent();
                intent.setClass(context, PersonCenterActivity.class);
			intent.putExtra("phone", mnumber.getText().toString());
			setResult(3, intent);
			showToast("绑定成功");
			finish();
			break;
		// Cases 1 to 6 only toast the reply's "data" value and leave the screen open for another
		// try.
		case 1:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		case 2:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		case 3:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		case 4:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		case 5:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		case 6:
			map=(Map<String,Object>) omsg.getObject();
			T.showShort(context, map.get("data").toString());
			break;
		}
		// Runs for every what value, including ones with no case, so the dialog never stays open.
		stopProgressDialog();
	}
	// Inner class so the ticks can reach codetv. onTick keeps the button disabled and shows the
	// whole seconds left, so 59000 ms shows "59" followed by the seconds suffix. onFinish relabels
	// it and makes it clickable again.
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			codetv.setText("重新验证");
			codetv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			codetv.setClickable(false);
			codetv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
