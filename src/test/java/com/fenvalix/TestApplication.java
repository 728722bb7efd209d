package com.fenvalix;

import android.content.SharedPreferences;

import com.fenvalix.lib.base.ApplicationContext;

/**
 * The app's own Application under test (robolectric.properties names it), with this machine as the server setting
 * whenever none is set: a task left running from an earlier test, which reads the setting after Robolectric has
 * cleared the preferences, still calls this machine.
 */
public class TestApplication extends ApplicationContext {

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        SharedPreferences preferences = super.getSharedPreferences(name, mode);
        if ("eim_login_set".equals(name) && !preferences.contains("xmpp_host")) {
            preferences.edit().putString("xmpp_host", "127.0.0.1").commit();
        }
        return preferences;
    }
}
