/*
 * A started service that, for as long as it lives, listens for the destroy_service broadcast
 * through a GuardBroadcastReceiver built with this service. It returns START_STICKY so the system
 * recreates it after killing it, and it refuses binding.
 */
package com.fenvalix.lib.service.guard;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.service.guard.broadcast.GuardBroadcastReceiver;

/**
 * 守护服务：监听destroy_service广播，重启被销毁的服务
 */
public class GuardService extends BaseService {

    private GuardBroadcastReceiver guardReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after the base setup and before the guard receiver is created. registerStopReceiver
        // comes from BaseService.
        registerStopReceiver();
        guardReceiver = new GuardBroadcastReceiver(this);
        registerReceiver(guardReceiver, new IntentFilter("destroy_service"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate before the base teardown, so the service
        // does not leak it.
        unregisterReceiver(guardReceiver);
        super.onDestroy();
    }
}
