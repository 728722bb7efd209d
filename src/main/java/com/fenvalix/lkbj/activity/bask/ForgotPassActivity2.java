package com.fenvalix.lkbj.activity.bask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.manager.bismanager.login.LoginManager;
import com.fenvalix.lkbj.manager.bismanager.register.ForgetPassManager;
import com.fenvalix.lkbj.wxapi.WXEntryActivity;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 忘记密码第二步
 */

@Refurbish
@SendHander
@OnClick({R.id.confirm_btn, R.id.return_btn})
public class ForgotPassActivity2 extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.confirm_btn)
    private Button confirm;
    @FindById(R.id.newspass)
    private EditText newpass;
    @FindById(R.id.newspasss)
    private EditText renewpass;
    @FindById(R.id.phone_txt)
    private TextView phoneTxt;

    private LoginConfig loginConfig;

    private String phone;
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass2);
        phone = getIntent().getStringExtra("phone");
        initView();
        phoneTxt.setText("手机号： " + phone);
        loginConfig = getLoginConfig();
    }

    @Override
    public void initView() {
        super.initView();
        AnalyzeAnnotate.onClick(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMemoryCard();
        validateInternet();
        // loginConfig is already set here because onCreate runs before onResume.
        XmppConnectionManager.getInstance().init(loginConfig);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the return button.
        String pass1 = newpass.getText().toString();
        String pass2 = renewpass.getText().toString();
        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;
            case R.id.confirm_btn:

                // Checks run in order: first field empty, second field empty, mismatch, then
                // length under 6. So "abc" in both fields passes the match check but stops at the
                // length rule.
                if (StringUtils.isEmpty(pass1)) {
                    T.showShort(context, "请输入新密码");
                } else if (StringUtils.isEmpty(pass2)) {
                    T.showShort(context, "请输入确认密码");
                } else if (!pass1.equals(pass2)) {
                    showToast("两次输入的密码不一致 请重新输入");
                } else if (pass1.length() < 6) {
                    T.showShort(context, "密码长度不能小于6位");
                } else {
                    startProgressDialog();
                    ForgetPassManager.getForgetpassManager().changePass(ForgotPassActivity2.class, phone, pass2);
                }
                break;
            default:
                break;
        }

    }


    public void callBack(Map<String, Object> map) {
        int code = (Integer) map.get("code");
        if (map.containsKey("type")) {
            OsMessage osmessage = new OsMessage();
            if (code == 0) {
                code = 17;
            }
            Message message = osmessage.getMessage(getClass(), map, code);
            handler.sendMessage(message);
        } else {
            OsMessage message = new OsMessage();
            Message msg = message.getMessage(getClass(), map.get("userinfo"), code);
            handler.sendMessage(msg);
        }
    }

    
    public void todo(Message message) {
        OsMessage osmsg = (OsMessage) message.obj;
        switch (message.what) {
            case -1:
                T.showShort(context, "网络连接异常或服务器无响应");
                break;

            case 1:
                T.showShort(context, "请检查该手机号是否已经绑定");
                break;
            case 17:
                // The username comes from the data entry of the result map; if it is blank, no
                // login is attempted.
                String username1 = (String) ((Map<String, Object>) osmsg.getObject()).get("data");
                if (StringUtils.isNotBlank(username1)) {
                    loginConfig.setUsername(username1);
                    // The password used for login is the text of the new password field, which
                    // matched the confirm field when changePass was sent.
                    loginConfig.setPassword(newpass.getText().toString());
                    loginConfig.setOther(false);
                    LoginManager.getInstance(ForgotPassActivity2.this).login(ForgotPassActivity2.this,
                            loginConfig);
                }
                break;

            case 401:
            case 403:
                T.showShort(context, "用户名或密码错误");
                break;
            case 825:
            case 20150824:
                Map<String, String> map = (Map<String, String>) osmsg.getObject();
                String username = map.get("username");
                String token = map.get("token");

                loginConfig.setUsername(username);
                // In this branch the token is stored as the password, and other is set to true,
                // unlike case 17.
                loginConfig.setPassword(token);
                loginConfig.setOther(true);
                startProgressDialog();
                LoginManager.getInstance(ForgotPassActivity2.this).login(ForgotPassActivity2.this,
                        loginConfig);
                // 取消授权页面
                Activity activity = ApplicationContext.
                        getActivity(WXEntryActivity.class.getName());
                // If ApplicationContext still tracks a WXEntryActivity, it is destroyed through
                // app.
                if (activity != null) {
                    app.destroyActivity(activity);
                }
                break;
            // 登录成功
            case 20150813:
                // Saved only after the login result, so the stored config holds the credentials
                // that just logged in.
                saveLoginConfig(loginConfig);
                setUname(loginConfig.getUname());
                Intent intent = new Intent();
                intent.putExtra("islogin", true);
                intent.setClass(context, BaskActivity.class);
                startActivity(intent);
                finish();
                stopProgressDialog();
                break;
            case 136583255:
                stopProgressDialog();
                T.showShort(context, "网络连接异常或服务器无响应，请稍后再试");
                break;
            default:
                break;
        }
        // Runs for every what value, so the cases that stop the dialog earlier call it twice.
        stopProgressDialog();
    }
}
