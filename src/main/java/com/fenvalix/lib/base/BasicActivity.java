/*
 * Base activity for the app's screens. onCreate locks portrait and caches the application object,
 * the "eim_login_set" preferences, system services, an image loader and a handler. It also
 * registers the activity with ApplicationContext and listens for the "xmpp.confilict" broadcast
 * until onDestroy unregisters it. Login settings move between those preferences and a LoginConfig
 * through getLoginConfig and saveLoginConfig, and the is_other flag picks which username and
 * password keys apply. onResume reads that config to spot a dropped XMPP session and log in again,
 * while startChat and stopService start and stop the same six services. Other helpers show
 * dialogs, toasts and notifications, hide the keyboard and shrink images.
 */
package com.fenvalix.lib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.service.guard.GuardService;
import com.fenvalix.lib.service.guard.GuardServiceRun;
import com.fenvalix.lib.utils.BitmapZoom;
import com.fenvalix.lib.utils.CacheUtils;
import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.utils.bitmap.ImageResizer;
import com.fenvalix.lib.view.CustomProgressDialog;
import com.fenvalix.lib.view.SelectPicPopupWindow;
import com.fenvalix.lib.view.dialog.CustomDialog;
import com.fenvalix.lib.view.dialog.PhotoDialog;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.service.ChatService;
import com.fenvalix.lib.xmpp.service.ContactsService;
import com.fenvalix.lib.xmpp.service.IMSystemMsgService;
import com.fenvalix.lib.xmpp.service.ReConnectService;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.GuideActivity;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.reg2login.LoginActivity;
import com.fenvalix.lkbj.handler.LkbjHandler;
import com.fenvalix.lkbj.manager.bismanager.login.LoginManager;
import com.fenvalix.lkbj.utils.XMPPConnectionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.XMPPException;

/**
 * Subclasses must call super.onCreate before touching the protected fields below, because onCreate
 * is where they are filled in.
 */
public abstract class BasicActivity extends Activity {
    /**
     * Set in onCreate by casting getApplicationContext, so the application class must be
     * ApplicationContext or the cast throws ClassCastException.
     */
    protected ApplicationContext app;
    //请处理progressDialog为null的情况
    //对话框特效
    protected CustomProgressDialog progressDialog = null;
    protected SharedPreferences stepPrefer;

    // 基本设置属性
    protected SharedPreferences preferences;

    // 消息通信
    protected NotificationManager notificationManager;

    // 上下文
    protected Context context;

    /**
     * Filled in onCreate; closeInput looks the service up again into a local variable instead of
     * reading this field.
     */
    protected InputMethodManager imm;

    /**
     * Created lazily by getAvatarRun and then reused, so each call rebinds this one Runnable to
     * new arguments and a run still pending sees the latest ones.
     */
    protected AvatarImg avatarImgRun;

    protected LkbjHandler handler; // 创建一个主线程的handler

    /**
     * Each activity gets its own loader in onCreate, and onDestroy clears its cache.
     */
    protected ImageLoadUtils imageLoadUtils; //图片加载

    /**
     * Handles only the "xmpp.confilict" action that onCreate registers for; the string must match
     * the sender's action character for character or nothing arrives.
     */
    private BroadcastReceiver xmppConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent receivedIntent) {
            final String action = receivedIntent.getAction();
            // When the account is signed in elsewhere, the shared connection is dropped first,
            // before the user sees any choice.
            if ("xmpp.confilict".equals(action)) { //判断是否账号在别处登录

                // 将连接断开
                XmppConnectionManager.getInstance().disconnect();
                // Built on the activity context; every live BasicActivity has its own registered
                // receiver, so each of them may show this dialog for one broadcast.
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("您的用户已在别处登录，若非本人操作请您立即修改密码。");
                builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Order matters: other activities are torn down and services stopped, then
                        // is_out_line is set to true so the next getLoginConfig returns isOutLine
                        // true, LoginActivity is requested, and System.exit ends the process last.
                        ApplicationContext.destroyAll();
                        stopService(); //停止服务
                        intent.setClass(context, LoginActivity.class);
                        saveIsOutLine(true);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                });
                // Cancel only closes the dialog; the connection dropped above stays disconnected
                // as far as this listener is concerned.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                builder.create().show();
            }
        }
    };

    /**
     * 在每个线面中都添加一个此方法,简单布局的时候使用此方法
     * 初始化所有控件,不包括listview的item
     */
    public void initView() {
        // Passes this activity to AnalyzeAnnotate.findById.
        AnalyzeAnnotate.findById(this);
    }

    /**
     * 初始化所有控件,不包括listview的item
     */
    public void initView(View view) {
        // Same as initView() but passes an explicit root view along with this activity.
        AnalyzeAnnotate.findById(this, view);
    }

    /**
     * 用于创建窗口时的一些预先设置以及默认创建的对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting portrait here applies it to every subclass that calls super.onCreate.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //强制竖屏
        app = (ApplicationContext) getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE; every preference key this class reads or writes lives in
        // this one file.
        preferences = getSharedPreferences("eim_login_set", 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // context is the activity itself rather than the application, which the dialogs built from
        // it rely on.
        context = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageLoadUtils = new ImageLoadUtils(this);
        // Registering here lets ApplicationContext.destroyAll and getActivity, used in onResume,
        // reach this instance.
        ApplicationContext.addActivity(this);
        handler = LkbjHandler.getInitialise(this);
        // This registration is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("xmpp.confilict");
        registerReceiver(xmppConnectionReceiver, filter);
    }

    //发送一个广播
    protected void sendBroadcastMessage(IMMessage imMessage) {
        // Broadcasts the message under action "roster.sendmessage" with extra key "immessage.key";
        // IMMessage must be Parcelable or Serializable for this putExtra overload to compile.
        Intent intent = new Intent("roster.sendmessage");
        intent.putExtra("immessage.key", imMessage);
        context.sendBroadcast(intent);
    }

    /**
     * 此方法可作为返回键方法运用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; auto-repeat events from a held key
        // have a repeat count above zero and are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();// 为了兼容某些项目,可不写此方法
        }
        // Returns false for every key, including back, so the event is reported as unhandled.
        return false;
    }

    /**
     * 注销广播并清理图片缓存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(xmppConnectionReceiver);
        imageLoadUtils.clearCache(); //清楚缓存
        // System.gc only requests a collection; the VM may ignore it.
        System.gc(); //强制执行垃圾回收
    }

    /**
     * 检查内存卡是否存在
     *
     * @return
     *
     */
    public boolean checkMemoryCard() {
        // Anything other than MEDIA_MOUNTED, including a read-only mount, shows the dialog and
        // returns false; onResume calls this without using the result.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    //判断内存卡是否插入
            new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage("请检查内存卡").setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {    //弹出提示对话框
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ApplicationContext.destroyAll();
                }
            }).create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否存在网络
     *
     */
    public boolean validateInternet() {
        // Result stays false unless some network is found in the CONNECTED state.
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager the settings prompt is shown and false is returned.
        if (connectivityManager == null) { //判断是否存在网络
            openWirelessSet();
        } else {
            // getAllNetworkInfo covers every interface, so for example wifi DISCONNECTED plus
            // mobile CONNECTED still gives true, and the loop stops at the first connected one.
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
            if (!result) {
                openWirelessSet(); //如果网络没有连接，跳转到系统的网络设置界面
            }
            return result;
        }
        return result;
    }

    /**
     * 打开设置网络界面
     */
    public void openWirelessSet() {
        // The positive button opens the system wireless settings through the stored activity
        // context; the negative one only closes the prompt.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.prompt).setMessage(context.getString(R.string.check_connection)).setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * 启动重连服务
     */
    public void startService() {
        // Starts ReConnectService alone; startChat starts it together with the other chat
        // services.
        Intent intent = new Intent(context, ReConnectService.class);
        context.startService(intent);
    }

    /**
     * 返回该应用的登录信息对象，如果该应用没有登录过，则返回新创建的登录信息对象，其属性均为默认值
     *
     */
    public LoginConfig getLoginConfig() {
        // Each field falls back to a resource value or a literal when its key is absent, so a
        // fresh install still yields a filled config; without a saved xmpp_port, for example, the
        // port comes from R.integer.xmpp_port.
        LoginConfig retval = new LoginConfig();
        retval.setXmppHost(preferences.getString("xmpp_host", getString(R.string.server_host)));
        retval.setXmppPort(preferences.getInt("xmpp_port", getResources().getInteger(R.integer.xmpp_port)));
        retval.setXmppServiceName(preferences.getString("xmpp_service_name", getResources().getString(R.string.xmpp_service_name)));
        retval.setAutoLogin(preferences.getBoolean("isAutoLogin", getResources().getBoolean(R.bool.is_autologin)));
        retval.setNovisible(preferences.getBoolean("isNovisible", getResources().getBoolean(R.bool.is_novisible)));
        retval.setUname(getUname());
        retval.setRemember(preferences.getBoolean("isRemember", getResources().getBoolean(R.bool.is_remember)));
        retval.setFirstStart(preferences.getBoolean("isFirstStart", true));
        retval.setOther(preferences.getBoolean("is_other", false));
        // Reading the config also sets the static ApplicationContext.isLlUser on every call, so
        // this read decides which account kind the rest of the app treats as current.
        ApplicationContext.isLlUser = !retval.isOther();
        if (ApplicationContext.isLlUser) {
            // is_other false reads the username/password pair; true reads other_user/other_pass
            // and refreshes ApplicationContext.loginStr from login_str. The credentials default to
            // null, while most other strings here default to empty.
            retval.setUsername(preferences.getString("username", null));
            retval.setPassword(preferences.getString("password", null));

        } else {
            retval.setUsername(preferences.getString("other_user", null));
            retval.setPassword(preferences.getString("other_pass", null));
            ApplicationContext.loginStr = preferences.getString("login_str", "第三方");
        }
        retval.setAvatar(preferences.getString("avatar", ""));
        retval.setSex(preferences.getInt("sex", 0));
        retval.setPhone(preferences.getString("phone", ""));
        retval.setNick(preferences.getString("nick", ""));
        retval.setUtype(preferences.getInt("utype", 0));
        retval.setIsOutLine(preferences.getBoolean("is_out_line", (false)));
        return retval;
    }

    /**
     * 获取登录用户名
     *
     * @return
     */
    protected String getUsername() {
        // Uses the same is_other switch as getLoginConfig but returns an empty string instead of
        // null when the key is missing.
        return preferences.getString(preferences.getBoolean("is_other", false) ? "other_user" : "username", "");
    }

    /**
     * 获取登录密码
     *
     * @return
     */
    protected String getPass() {
        // Reads the password key with an empty default, without checking the is_other flag.
        return preferences.getString("password", "");
    }

    /**
     * 设置用户名
     */
    protected void setUsername(String username) {
        // Writes only the username key; commit stores synchronously before returning.
        preferences.edit().putString("username", username).commit();
    }

    /**
     * getLoginConfig copies this uname value into LoginConfig.setUname.
     */
    protected void setUname(String uname) {
        preferences.edit().putString("uname", uname).commit();
    }

    public String getUname() {
        return preferences.getString("uname", "");
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 创建对话框
     *
     */
    public void startProgressDialog() {
        // An existing dialog is reused, so the non-cancelable flag and the login message are
        // applied only when the dialog is first created here. One created earlier by
        // setProgressDialog keeps its own cancelable setting and message.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在登录中...");
        }
        progressDialog.show();
    }

    /**
     * 创建对话框
     *
     */
    protected void setProgressDialog(boolean focus) {
        // Creates the dialog if needed but does not show it; a later startProgressDialog shows
        // this same instance without overriding the cancelable flag set from focus.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }
        progressDialog.setCancelable(focus);
    }

    /**
     * 取消对话框显示
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            // Clearing the field after dismiss makes the next start or set call build a fresh
            // dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 创建对话框
     *
     */
    public CustomProgressDialog getProgressDialog(String msg) {
        // Builds a new dialog and replaces the field each time, so a later stopProgressDialog
        // dismisses this one rather than any earlier dialog.
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    /**
     * 创建消息通知
     *
     * @param iconId
     * @param contentTitle
     * @param contentText
     * @param clzz
     * @param to
     */
    public void setNotiType(int iconId, String contentTitle,
                            String contentText, Class clzz, String to) {
        // Tapping the notification opens clzz with the "to" extra.
        Intent notifyIntent = new Intent(this, clzz);
        notifyIntent.putExtra("to", to);
        // With request code 0 and flags 0, a PendingIntent that already exists for an equal intent
        // is returned as is, and extras differing only in "to" do not replace the old ones.
        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, 0);
        // Auto-cancel, the icon, the ticker and the default sound are set field by field; the
        // notification is posted with id 0, so each call replaces the previous notification shown
        // by this method.
        Notification myNoti = new Notification();
        // 点击自动消失
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置通知显示的图标
        myNoti.icon = iconId;
        // 设置通知时显示的内容
        myNoti.tickerText = contentTitle;
        // 通知时发出默认的声音
        myNoti.defaults = Notification.DEFAULT_SOUND;
        /*
         * 设置通知消息的标题和内容。按下通知条目后，就会跳转到intent所描述的Activity。
		 */
        myNoti.setLatestEventInfo(this, // 上下文
                contentTitle, // 标题
                contentText, // 内容
                appIntent // 宿主Activity
        );
        // 发出
        notificationManager.notify(0, myNoti);
    }

    /**
     * 显示提示
     */
    public void showToast(String msg) {
        // Short toast on the activity context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 键盘消失
     */
    public void closeInput() {
        // The keyboard is hidden only when some view has focus, since its window token is needed;
        // HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 保存登录信息
     *
     */
    public void saveLoginConfig(LoginConfig config) {

        // Each key gets its own edit and commit, so every line is a separate synchronous write,
        // and an exception part-way leaves the earlier keys already saved.
        preferences.edit().putString("xmpp_host", config.getXmppHost()).commit();
        preferences.edit().putInt("xmpp_port", config.getXmppPort()).commit();
        preferences.edit().putString("xmpp_service_name", config.getXmppServiceName()).commit();
        // Mirrors getLoginConfig: isOther selects the key pair and is stored as is_other, so the
        // next read uses the same pair.
        ApplicationContext.isLlUser = !config.isOther();
        if (ApplicationContext.isLlUser) {
            preferences.edit().putString("username", config.getUsername()).commit();
            preferences.edit().putString("password", config.getPassword()).commit();
            preferences.edit().putBoolean("is_other", false).commit();
        } else {
            // The other-account username is lowercased before storing, so it must be non-null
            // here; the_username below keeps the original case.
            preferences.edit().putString("other_user", config.getUsername().toLowerCase()).commit();
            preferences.edit().putString("other_pass", config.getPassword()).commit();
            preferences.edit().putBoolean("is_other", true).commit();
            preferences.edit().putString("login_str", ApplicationContext.loginStr).commit();
        }

        preferences.edit().putString("the_username", config.getUsername()).commit();
        preferences.edit().putBoolean("isAutoLogin", config.isAutoLogin()).commit();
        preferences.edit().putBoolean("isNovisible", config.isNovisible()).commit();
        preferences.edit().putBoolean("isRemember", config.isRemember()).commit();
        // is_online is written, but getLoginConfig does not read it back, so a loaded config's
        // isOnline is whatever LoginConfig starts with.
        preferences.edit().putBoolean("is_online", config.isOnline()).commit();
        preferences.edit().putBoolean("isFirstStart", config.isFirstStart()).commit();
        preferences.edit().putString("nick", config.getNick()).commit();
        preferences.edit().putString("avatar", config.getAvatar()).commit();
        preferences.edit().putString("phone", config.getPhone()).commit();
        preferences.edit().putInt("sex", config.getSex()).commit();
        preferences.edit().putInt("utype", config.getUtype()).commit();
        preferences.edit().putBoolean("is_out_line", config.getIsOutLine()).commit();
    }

    public void showNumber(String phoneNum) {

    }

    /**
     * 添加联系人到花名册
     *
     * @param jid
     * @param name
     * @param groups
     */
    protected void createSubscriber(String jid, String name, String[] groups) throws XMPPException {
        // Adds the entry to the roster of the shared connection; Smack's XMPPException propagates
        // to the caller.
        XmppConnectionManager.getInstance().getConnection().getRoster().createEntry(jid, name, groups);
    }

    /**
     * 图片设置
     *
     * @param avatarImg
     * @param picFileFullName
     * @param bool
     * @return
     */
    public AvatarImg getAvatarRun(ImageView avatarImg, String picFileFullName, boolean bool) {
        // The same AvatarImg is rebound on each call, and the returned Runnable is left for the
        // caller to run or post.
        if (avatarImgRun == null) {
            avatarImgRun = new AvatarImg();
        }
        avatarImgRun.setAvatarImg(avatarImg, picFileFullName, bool);
        return avatarImgRun;
    }

    /**
     * Runnable that decodes the file at picFileFullName, scales it with BitmapZoom to the
     * ImageView's width and 80, PNG-encodes it into memory and recycles the scaled bitmap.
     */
    private class AvatarImg implements Runnable {
        private ImageView avatarImg;
        private String picFileFullName;
        private boolean bool;

        public void setAvatarImg(ImageView avatarImg, String picFileFullName, boolean bool) {
            this.avatarImg = avatarImg;
            this.picFileFullName = picFileFullName;
            this.bool = bool;
        }

        public void run() {
            try {
                File file = new File(picFileFullName);
                InputStream is = new FileInputStream(file);
                final Bitmap originalBitmap = BitmapFactory.decodeStream(is);
                // decodeStream returns null when the data cannot be decoded, so the run closes the
                // stream and stops early.
                if (originalBitmap == null) {
                    is.close();
                    return;
                }
                // getWidth is read when run executes, and it is 0 if the view has not been laid
                // out yet.
                final Bitmap processedBitmap = BitmapZoom.bitmapZoomBySize(originalBitmap, avatarImg.getWidth(), 80);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                if (bool) {
                }
                is.close();
                baos.close();
                // Only the scaled bitmap is recycled here; originalBitmap is left to the garbage
                // collector.
                processedBitmap.recycle();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 确定取消按钮弹出框
     *
     * @param listener 监听
     * @param title    标题
     * @param content  正文
     */
    protected void showDialog(DialogInterface.OnClickListener listener, String title, String content) {
        // Both buttons share one listener, which tells them apart by which: setButton maps to
        // BUTTON_POSITIVE and setButton2 to BUTTON_NEGATIVE.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton("确定", listener);
        dialog.setButton2("取消", listener);
        dialog.show();
    }

    /**
     * Created lazily by showPicDialog and then reused for this activity.
     */
    protected PhotoDialog photoDialog;

    /**
     * 图片获取方式
     *
     * @param type 需要获取图片的张数
     */
    protected SelectPicPopupWindow showPicDialog(int type) {
        if (photoDialog == null) {
            photoDialog = new PhotoDialog(this);
        }
        // type, the number of pictures to get, is passed straight to PhotoDialog, which returns
        // the popup it shows.
        return photoDialog.showPhotoDialog(type);
    }

    /**
     * 停止所有服务
     */
    protected void stopService() {
        // The "stop" broadcast goes out first, then the same six services that startChat launches
        // are stopped one by one.
        sendStop();
        Intent guardIntent = new Intent(this, GuardService.class);
        stopService(guardIntent);
        Intent guardRunIntent = new Intent(this, GuardServiceRun.class);
        stopService(guardRunIntent);
        Intent chatIntent = new Intent(this, ChatService.class);
        stopService(chatIntent);

        Intent contactsIntent = new Intent(this, ContactsService.class);
        stopService(contactsIntent);

        Intent reConnectIntent = new Intent(this, ReConnectService.class);
        stopService(reConnectIntent);

        Intent systemMsgIntent = new Intent(this, IMSystemMsgService.class);
        stopService(systemMsgIntent);
    }

    private void sendStop() {
        // Implicit broadcast with the bare action "stop" and no extras.
        Intent intent = new Intent("stop");
        sendBroadcast(intent);
    }

    /**
     * Static and stateless, so one instance serves every EditText. Enter key events are consumed
     * by returning true; IME actions, whose event may be null, return false and get default
     * handling.
     */
    private static final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                return true;

            return false;
        }
    };

    /**
     * 设置EditText,屏蔽回车换行功能, 防止用户直接输入文字跳转键盘发送消息
     *
     * @param edit
     */
    protected void setEditTxtListener(EditText edit) {
        // Attaches the shared Enter-consuming listener to the given field.
        edit.setOnEditorActionListener(actionListener);
    }


    /**
     * 压缩图片
     *
     * @param filesMap
     * @return
     */
    protected Map<String, File> zoomImg(Map<String, File> filesMap) {
        // A null map is returned unchanged. Otherwise each file is decoded with sampling toward
        // 200x200, written under a random name in the cache's tmpe folder, and its entry is
        // pointed at the new file.
        if (filesMap != null) {
            for (Iterator<Map.Entry<String, File>> iterator = filesMap.entrySet().iterator(); iterator.hasNext(); ) {
                // Putting a new value under a key that already exists does not change the map's
                // structure, so the entry iterator stays valid during the loop.
                Map.Entry<String, File> entry = iterator.next();
                //压缩
                String absolutePath = entry.getValue().getAbsolutePath();
                Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(absolutePath, 200, 200);
                // A fresh UUID per file keeps outputs from overwriting each other within one call
                // and across calls.
                String outFileName = CacheUtils.getImagePath(context, "tmpe/" + TypeConverter.getUUID() + ".img");
                try {
                    FileUtils.compressAndWriteFile(bitmap, null, outFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //赋值
                filesMap.put(entry.getKey(), new File(outFileName));
            }
        }
        return filesMap;
    }

    /**
     * 启动登录对话框
     */
    public void startLogin() {
        // Login opens LoginActivity and finishes this screen; cancel only dismisses the prompt.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("您还没有登录，请先登录");
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LoginActivity skips every check. GuideActivity also checks storage and network and
        // installs one XMPPConnectionListener on the shared manager if none is set yet.
        if (!(this instanceof LoginActivity)) {
            if (this instanceof GuideActivity) {

                // 检查sd卡是否存在
                checkMemoryCard();

                // 判断网络是否可用
                validateInternet();

                // 初始化监听网络状态
                if (XmppConnectionManager.getInstance().getConnectionListener() == null) {
                    // The listener is given the application context rather than this activity,
                    // since the singleton manager keeps it.
                    XMPPConnectionListener connectionListener = new XMPPConnectionListener(getApplicationContext());
                    XmppConnectionManager.getInstance().setConnectionListener(connectionListener);
                }

            }

            //判断是否掉线
            LoginConfig loginConfig = getLoginConfig();
            // Smack reports a null user for a connection that is not logged in, and isEmpty treats
            // null as empty, so either counts as dropped.
            String user = XmppConnectionManager.getInstance().getConnection(loginConfig).getUser();
            Activity baskActivity = ApplicationContext.getActivity(BaskActivity.class.getName());
            // Reconnects only when all three hold: no logged-in user, a BaskActivity still
            // registered with ApplicationContext, and a saved password. A dropped connection with
            // an empty stored password does nothing.
            if (StringUtils.isEmpty(user) && baskActivity != null && !StringUtils.isEmpty(loginConfig.getPassword())) { //如果掉线且保存了密码，重新登录
                // The old connection is dropped and the manager re-initialised with the stored
                // config before any login attempt.
                XmppConnectionManager.getInstance().disconnect();
                XmppConnectionManager.getInstance().init(loginConfig);
                boolean isOnline = loginConfig.isOnline(); //启动登录
                // Login runs only when the stored config is not marked online: the services are
                // stopped first, then LoginManager logs in against the BaskActivity rather than
                // this screen.
                if (!isOnline) {
                    stopService();
                    LoginManager.getInstance(this).login(baskActivity, loginConfig);
                }
            }
        }
    }

    public void startChat() {
        // The guard services are started through the application context and the rest through this
        // activity; isExit is cleared before the chat services start.
        Context ctx = getApplicationContext();
        Intent guardIntent = new Intent(ctx, GuardService.class);
        ctx.startService(guardIntent);

        Intent guardRunIntent = new Intent(ctx, GuardServiceRun.class);
        ctx.startService(guardRunIntent);
        ApplicationContext.isExit = false;
        Intent chatIntent = new Intent(this, ChatService.class);
        startService(chatIntent);

        Intent contactsIntent = new Intent(this, ContactsService.class);
        startService(contactsIntent);

        Intent systemMsgIntent = new Intent(this, IMSystemMsgService.class);
        startService(systemMsgIntent);

        Intent reConnectIntent = new Intent(this, ReConnectService.class);
        startService(reConnectIntent);
    }

    protected void saveIsOutLine(boolean isOutLine) {
        // getLoginConfig reads this flag back as isOutLine; the conflict dialog sets it to true
        // before relaunching login.
        preferences.edit().putBoolean("is_out_line", isOutLine).commit();
    }
}
