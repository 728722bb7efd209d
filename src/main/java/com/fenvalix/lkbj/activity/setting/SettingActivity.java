/*
 * Settings screen that keeps two on/off switches, new-message notice and disturb mode, in the
 * private "setting" preferences, and offers feedback, about, logout and exit actions. onCreate
 * loads both flags before initView, because initView picks each switch icon from them. Each later
 * tap on a switch flips its flag, commits it under "notice" or "disturb" and swaps the icon. The
 * logout and exit rows each open a confirm dialog whose positive button calls
 * ApplicationContext.destroyAll, stops the service and ends the process; logout also clears the
 * stored password and starts LoginActivity first.
 */
package com.fenvalix.lkbj.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.view.dialog.CustomDialog;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.reg2login.LoginActivity;

/**
 * 设置界面
 *
 */
@OnClick({R.id.concellation, R.id.feedback_layout, R.id.edit, R.id.new_notice, R.id.disturb_mode,
        R.id.about_bask_layout, R.id.return_btn})
public class SettingActivity extends BasicActivity implements View.OnClickListener {
    @FindById(R.id.concellation)
    private RelativeLayout concellation;
    @FindById(R.id.feedback_layout)
    private RelativeLayout feedback;
    @FindById(R.id.edit)
    private RelativeLayout edit;
    @FindById(R.id.new_notice)
    private RelativeLayout new_notice;// 新消息提醒整体
    @FindById(R.id.disturb_mode)
    private RelativeLayout disturb_mode;// 打扰模式
    @FindById(R.id.about_bask_layout)
    private RelativeLayout about_bask;// 关于叭刺
    @FindById(R.id.return_btn)
    private LinearLayout return_btn;
    @FindById(R.id.image_new_notice)
    private ImageView image_new_notice;// 新消息提醒图片开关
    @FindById(R.id.image_disturb)
    private ImageView image_disturb;// 不打扰提醒图片开关

    // In-memory copies of the two stored switches; onClick updates each one together with its
    // preference value, so the two never differ after a toggle.
    private boolean noticeOpen, disturbOpen;

    // Opened once in onCreate and written through by onClick, so it must be set before any click
    // can arrive.
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        // Both keys default to true, so on a first launch with nothing stored both icons start as
        // open.
        noticeOpen = sp.getBoolean("notice", true);
        disturbOpen = sp.getBoolean("disturb", true);
        // Must follow the preference reads above, since initView chooses the icons from noticeOpen
        // and disturbOpen.
        initView();

    }

    @Override
    public void initView() {
        super.initView();
        // The switch in onClick has a case for each of the seven ids listed in the class's
        // @OnClick annotation.
        AnalyzeAnnotate.onClick(this, this);
        if (noticeOpen) {
            image_new_notice.setImageResource(R.mipmap.setting_open);
        } else {
            image_new_notice.setImageResource(R.mipmap.setting_close);
        }
        if (disturbOpen) {
            image_disturb.setImageResource(R.mipmap.setting_open);
        } else {
            image_disturb.setImageResource(R.mipmap.setting_close);
        }
    }

    @Override
    public void onClick(View v) {
        // One intent serves the feedback, about and logout branches; each sets its own target
        // class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;

            case R.id.new_notice://新消息提醒开关
                // Example: with noticeOpen true, a tap stores notice=false and shows the close
                // icon, and the next onCreate reads false and starts closed. commit writes
                // synchronously, so the value is saved before the icon changes.
                if (noticeOpen) {
                    noticeOpen = false;
                    sp.edit().putBoolean("notice", noticeOpen).commit();
                    image_new_notice.setImageResource(R.mipmap.setting_close);

                } else {
                    noticeOpen = true;
                    sp.edit().putBoolean("notice", noticeOpen).commit();
                    image_new_notice.setImageResource(R.mipmap.setting_open);
                }

                break;

            case R.id.disturb_mode:
                // Same flip as the notice switch, stored under the disturb key instead.
                if (disturbOpen) {
                    disturbOpen = false;
                    sp.edit().putBoolean("disturb", disturbOpen).commit();
                    image_disturb.setImageResource(R.mipmap.setting_close);
                } else {
                    disturbOpen = true;
                    sp.edit().putBoolean("disturb", disturbOpen).commit();
                    image_disturb.setImageResource(R.mipmap.setting_open);
                }
                break;


            case R.id.feedback_layout://意见反馈
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.about_bask_layout:// 关于叭刺
                intent.setClass(context, BaskAboutActivity.class);
                startActivity(intent);
                break;

            case R.id.concellation:// 注销或切换账号登陆
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("注销或切换账号登陆");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The password is set to null and saved before System.exit ends the
                        // process, so the login screen started here finds no stored password;
                        // other LoginConfig fields are kept as they were.
                        ApplicationContext.destroyAll();
                        stopService();
                        intent.setClass(context, LoginActivity.class);
                        LoginConfig config = getLoginConfig();
                        config.setPassword(null);
                        saveLoginConfig(config);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                });
                // Cancel only closes the dialog; nothing has been changed by then.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            case R.id.edit://退出
                CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
                builder2.setTitle("退出");
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Unlike logout, this leaves the login config untouched and starts no
                        // screen before the process exits.
                        ApplicationContext.destroyAll();
                        stopService();
                        finish();
                        System.exit(0);
                    }
                });
                builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder2.create().show();
                break;
            default:
                break;
        }
    }
}
