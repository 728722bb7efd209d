/*
 * Base class for services that announce their own destruction unless told to stop. A subclass
 * calls registerStopReceiver; a "stop" broadcast then sets stopFlag, and onDestroy broadcasts
 * "destroy_service" with the subclass's class name only when no stop arrived.
 */
package com.fenvalix.lib.service.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 描述:基类Service
 */
public abstract class BaseService extends Service {

    protected boolean stopFlag;
    protected  BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("stop".equals(action)) {
                stopFlag = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!stopFlag) {
            Intent intent = new Intent();
            intent.setAction("destroy_service");
            String name = this.getClass().getName();
            intent.putExtra("service_name", name);
            sendBroadcast(intent);
        }
        // Wrapped because unregistering a receiver that was never registered throws
        // IllegalArgumentException, which happens when a subclass never called
        // registerStopReceiver.
        try {
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 注册广播
     */
    protected void registerStopReceiver() {
        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("stop");
        registerReceiver(stopReceiver, stopFilter);
    }
}
