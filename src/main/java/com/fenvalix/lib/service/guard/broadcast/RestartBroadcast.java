/*
 * Opens GuideActivity as a new task when the "start_app_action" broadcast arrives, using the
 * context passed at construction.
 */
package com.fenvalix.lib.service.guard.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvalix.lkbj.activity.GuideActivity;

public class RestartBroadcast extends BroadcastReceiver {
    private Context context;

    public RestartBroadcast(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action check, so every ordered broadcast reaching this receiver stops
        // here, whatever its action.
        abortBroadcast();
        String action = intent.getAction();
        if ("start_app_action".equals(action)) {
            Intent bootIntent = new Intent(this.context, GuideActivity.class);
            bootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(bootIntent);
        }

    }
}
