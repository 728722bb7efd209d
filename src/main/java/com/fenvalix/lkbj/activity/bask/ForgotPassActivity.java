package com.fenvalix.lkbj.activity.bask;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

/**
 * 忘记密码第一步
 */

@Refurbish
@SendHander
@OnClick({R.id.confirm_btn, R.id.gaincode, R.id.return_btn})
public class ForgotPassActivity extends BasicActivity implements
        View.OnClickListener {

    @FindById(R.id.confirm_btn)
    private Button confirm;
    @FindById(R.id.phone_number)
    private EditText phonenumber;
    @FindById(R.id.gaincode)
    private TextView gaincode;

    private TimeCount time;
    @FindById(R.id.verifycode)
    private EditText verifycode;
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;
    private int gaincodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass1);
        // 60000 ms in total with a 1000 ms tick gives about 60 countdown steps on the gaincode
        // label.
        time = new TimeCount(60000, 1000);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        AnalyzeAnnotate.onClick(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop updating gaincode after the screen is gone.
        time.cancel();
    }

    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;
            case R.id.gaincode:

                String number = phonenumber.getText().toString();
                // Blank input is caught first, so the RegexUtil format check only sees non-blank
                // numbers.
                if (StringUtils.isBlank(number)) {
                    showToast("请输入手机号码");

                } else if (!RegexUtil.isMobileNumber(number)) {
                    showToast("请输入正确格式的手机号码");
                } else {
                    ForgetPassManager.getForgetpassManager().getcode(ForgotPassActivity.class, number);
                    time.start();
                }

                break;

            case R.id.confirm_btn:
                // The typed text must match the decimal form of the stored int exactly; for
                // example, a stored 4821 matches only "4821", with no surrounding spaces.
                if (verifycode.getText().toString().equals(String.valueOf(gaincodes))) {
                    ForgetPassManager.checkCode(this.getClass(), phonenumber.getText().toString(), verifycode.getText().toString());
                } else {
                    showToast("验证码不正确 请重新输入");
                }
            default:
                break;
        }

    }

    // Expects an Integer under gaincode or, failing that, under code. The gaincode result is
    // posted with what 291 and its value as payload; every other result passes the whole map with
    // its code as what.
    public void callBack(Map<String, Object> map) {
        if (map.containsKey("gaincode")) {
            Integer gaincodes = (Integer) map.get("gaincode");
            OsMessage omg = new OsMessage();
            Message msg = omg.getMessage(ForgotPassActivity.class, gaincodes, 291);
            handler.sendMessage(msg);
        } else {
            int code = (Integer) map.get("code");
            OsMessage omg = new OsMessage();
            Message msg = omg.getMessage(ForgotPassActivity.class, map, code);
            handler.sendMessage(msg);
        }
    }

    
    public void todo(Message message) {
        OsMessage omsg = (OsMessage) message.obj;
        switch (message.what) {
            case -1:
                T.showShort(context, "网络连接异常或服务器无响应");
                break;
            case 0:
                Intent intent = new Intent();
                intent.setClass(this, ForgotPassActivity2.class);
                intent.putExtra("phone", phonenumber.getText().toString());
                startActivity(intent);
                finish();

                break;
            case 1:
            case 2:
            case 3:
                // Codes 1 to 5 all show the msg text carried in the result map.
                Map<String, Object> map = (Map<String, Object>) omsg.getObject();
                T.showShort(context, map.get("msg").toString());

                break;
            case 4:
            case 5:
                Map<String, Object> map2 = (Map<String, Object>) omsg.getObject();
                T.showShort(context, map2.get("msg").toString());
                break;

            case 291:
                gaincodes = (Integer) omsg.getObject();
                break;
            default:
                break;
        }

        // Runs after every message, so the progress dialog is closed whatever the result.
        stopProgressDialog();
    }

    // Disables the gaincode label and shows the seconds left while counting, then re-enables it
    // with a retry label when done.
    public class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {        //计时完毕时触发
            gaincode.setText("重新获取");
            gaincode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示
            gaincode.setClickable(false);
            // Shows whole seconds, rounded down: 59500 ms remaining shows 59秒.
            gaincode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
