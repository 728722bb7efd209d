/*
 * Holds process-wide state for the app. On create it stores itself as the static instance, reads
 * the login flags from the "eim_login_set" preferences, creates the avatar loader and the IWXAPI
 * client, and registers a lifecycle callback. Activities are registered by class name through
 * addActivity and chat windows by jid through chatActivityPut, and the callback drops a destroyed
 * activity from both maps. The static helpers that read preferences go through instance, so they
 * work only after onCreate has run.
 */
package com.fenvalix.lib.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.handler.LkbjHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局Application：界面注册、线程池、登录信息
 */
public class ApplicationContext extends Application {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 后台请求线程池
     */
    public static final ExecutorService POOL = Executors.newFixedThreadPool(5);

    public static ImageLoadUtils userAvatar;

    public static IWXAPI iwxapi;

    /**
     * true:本应用账号 false:第三方账号
     */
    public static Boolean isLlUser;

    public static String loginStr;

    public static boolean isExit;

    private static ApplicationContext instance;

    // 已打开的界面，按类名注册
    private static final Map<String, Activity> activityMap = new ConcurrentHashMap<String, Activity>();

    // 已打开的聊天窗口，按jid注册
    private static final Map<String, Activity> chatActivityMap = new ConcurrentHashMap<String, Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences preferences = getSharedPreferences("eim_login_set", 0);
        // Inverted from "is_other": a stored true gives false, and a missing key gives true.
        isLlUser = !preferences.getBoolean("is_other", false);
        loginStr = preferences.getString("login_str", "第三方");
        // ImageLoadUtils 初始化 ImageLoader（下载时换成当前服务器地址）
        userAvatar = new ImageLoadUtils(this);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        // Only onActivityDestroyed does any work; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String name = activity.getClass().getName();
                // 只移除同一个实例，新打开的同类界面保持注册
                if (activityMap.remove(name, activity)) {
                    LkbjHandler.removeActivity(name);
                }
                // Removing through the values view deletes one chat entry whose value is this
                // activity, whatever jid it was stored under.
                chatActivityMap.values().remove(activity);
            }
        });
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    /**
     * 服务器地址：登录设置中的xmpp_host，默认R.string.server_host
     */
    public static String getServerHost() {
        return instance.getSharedPreferences("eim_login_set", 0)
                .getString("xmpp_host", instance.getString(R.string.server_host));
    }

    /**
     * 当前登录信息，与最近一次保存的登录设置一致
     */
    public static LoginConfig getLoginConfig() {
        // Builds a fresh LoginConfig on each call from the same preferences file. Resource values
        // are the defaults for host, port and service name, and for the auto-login, invisible and
        // remember flags.
        SharedPreferences preferences = instance.getSharedPreferences("eim_login_set", 0);
        LoginConfig config = new LoginConfig();
        config.setXmppHost(getServerHost());
        config.setXmppPort(preferences.getInt("xmpp_port", instance.getResources().getInteger(R.integer.xmpp_port)));
        config.setXmppServiceName(preferences.getString("xmpp_service_name", instance.getString(R.string.xmpp_service_name)));
        config.setAutoLogin(preferences.getBoolean("isAutoLogin", instance.getResources().getBoolean(R.bool.is_autologin)));
        config.setNovisible(preferences.getBoolean("isNovisible", instance.getResources().getBoolean(R.bool.is_novisible)));
        config.setRemember(preferences.getBoolean("isRemember", instance.getResources().getBoolean(R.bool.is_remember)));
        config.setFirstStart(preferences.getBoolean("isFirstStart", true));
        config.setOther(preferences.getBoolean("is_other", false));
        // The "is_other" flag picks the credential keys: false reads "username"/"password" and
        // true reads "other_user"/"other_pass". Either value stays null when its key is missing.
        if (!config.isOther()) {
            config.setUsername(preferences.getString("username", null));
            config.setPassword(preferences.getString("password", null));
        } else {
            config.setUsername(preferences.getString("other_user", null));
            config.setPassword(preferences.getString("other_pass", null));
        }
        config.setUname(preferences.getString("uname", ""));
        config.setAvatar(preferences.getString("avatar", ""));
        config.setSex(preferences.getInt("sex", 0));
        config.setPhone(preferences.getString("phone", ""));
        config.setNick(preferences.getString("nick", ""));
        config.setUtype(preferences.getInt("utype", 0));
        config.setIsOutLine(preferences.getBoolean("is_out_line", false));
        return config;
    }

    public static void addActivity(Activity activity) {
        // A second activity of the same class replaces the first in the map, since the key is the
        // class name.
        activityMap.put(activity.getClass().getName(), activity);
    }

    public static Activity getActivity(String className) {
        return activityMap.get(className);
    }

    public static void destroyActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removes the entry only if it is this instance, then finishes the activity either way.
        activityMap.remove(activity.getClass().getName(), activity);
        activity.finish();
    }

    /**
     * 关闭所有界面（注销/退出）。不能叫destroy()：Context已有同名实例方法
     */
    public static void destroyAll() {
        isExit = true;
        // The ConcurrentHashMap iterator allows removal while iterating; each entry is removed
        // before its activity is finished.
        for (Iterator<Activity> iterator = activityMap.values().iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            iterator.remove();
            activity.finish();
        }
    }

    public static void chatActivityPut(String jid, Activity activity) {
        // ConcurrentHashMap rejects null keys and values, so a null jid or activity here throws
        // NullPointerException.
        chatActivityMap.put(jid, activity);
    }

    /**
     * 与该jid的聊天窗口，未打开时为null
     */
    public static Activity chatActivityGet(String jid) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return jid == null ? null : chatActivityMap.get(jid);
    }
}
