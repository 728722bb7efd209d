/*
 * Restarts a service after it broadcasts its own destruction: the "service_name" extra holds a
 * class name, which is loaded with Class.forName and started as a service.
 */
package com.fenvalix.lib.service.guard.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 描述:监听destroy_service广播，被监听到时，立即重启目标服务
 */
public class GuardBroadcastReceiver extends BroadcastReceiver {

    private Context guardContext;

    public GuardBroadcastReceiver(Context context) {
        //所属context
        guardContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("destroy_service".equals(action)) {
            String service_name = intent.getStringExtra("service_name");
            // Only ClassNotFoundException is caught; the intent is built on the constructor's
            // context but started through the receiving context.
            try {
                Intent serviceIntent = new Intent(guardContext, Class.forName(service_name));
                context.startService(serviceIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
