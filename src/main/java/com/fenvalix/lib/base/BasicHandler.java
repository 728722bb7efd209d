/*
 * Binds to the main looper whatever thread creates it, so messages are handled on the UI thread,
 * and keeps a Context for subclasses.
 */
package com.fenvalix.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程消息句柄，保存所属context
 */
public abstract class BasicHandler extends Handler {

    private Context context;

    public BasicHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
