/*
 * Extends the guard service with a second receiver for start_app_action, handled by a
 * RestartBroadcast built with the application context.
 */
package com.fenvalix.lib.service.guard;

import android.content.IntentFilter;

import com.fenvalix.lib.service.guard.broadcast.RestartBroadcast;

/**
 * 第二个守护服务：与GuardService互相重启，并监听start_app_action重新打开应用
 */
public class GuardServiceRun extends GuardService {

    private RestartBroadcast restartReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        restartReceiver = new RestartBroadcast(getApplicationContext());
        registerReceiver(restartReceiver, new IntentFilter("start_app_action"));
    }

    @Override
    public void onDestroy() {
        // Removes its own receiver first, then lets the parent remove the destroy_service
        // receiver, in the reverse of onCreate's order.
        unregisterReceiver(restartReceiver);
        super.onDestroy();
    }
}
