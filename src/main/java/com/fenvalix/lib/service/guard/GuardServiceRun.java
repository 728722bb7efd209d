package com.fenvalix.lib.service.guard;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.service.guard.broadcast.GuardBroadcastReceiver;
import com.fenvalix.lib.service.guard.broadcast.RestartBroadcast;

/**
 * 第二个守护服务：与GuardService互相重启，并监听start_app_action重新打开应用
 */
public class GuardServiceRun extends BaseService {

    private GuardBroadcastReceiver guardReceiver;

    private RestartBroadcast restartReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        registerStopReceiver();
        guardReceiver = new GuardBroadcastReceiver(this);
        registerReceiver(guardReceiver, new IntentFilter("destroy_service"));
        restartReceiver = new RestartBroadcast(getApplicationContext());
        registerReceiver(restartReceiver, new IntentFilter("start_app_action"));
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
        unregisterReceiver(guardReceiver);
        unregisterReceiver(restartReceiver);
        super.onDestroy();
    }
}
