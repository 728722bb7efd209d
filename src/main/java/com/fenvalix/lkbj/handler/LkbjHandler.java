/*
 * Main-thread handler that routes OsMessage payloads to registered activities by reflection.
 * getInitialise keeps one handler per activity class name in a static concurrent map.
 * handleMessage reads the target class from the OsMessage and finds that class's handler. It then
 * invokes the method named by the class's SendHander annotation on the stored activity.
 * removeActivity drops an entry, so later messages for that class are silently ignored.
 */
package com.fenvalix.lkbj.handler;

import android.app.Activity;
import android.os.Message;

import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicHandler;
import com.fenvalix.lib.os.message.OsMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主线程handler：把OsMessage交给注册界面 @SendHander 指定的方法 (默认 todo(Message))
 */
public class LkbjHandler extends BasicHandler {

    /**
     * Keyed by fully qualified class name, so each activity class has at most one live entry,
     * shared by all threads.
     */
    private static final Map<String, LkbjHandler> handlers = new ConcurrentHashMap<String, LkbjHandler>();

    private Activity activity;

    private LkbjHandler(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * 注册界面并返回其主线程handler
     */
    public static LkbjHandler getInitialise(Activity activity) {
        String name = activity.getClass().getName();
        LkbjHandler handler = handlers.get(name);
        // A newer instance of an already registered class replaces the stored handler, so messages
        // reach the most recently registered activity.
        if (handler == null || handler.activity != activity) {
            handler = new LkbjHandler(activity);
            handlers.put(name, handler);
        }
        return handler;
    }

    public static void removeActivity(String className) {
        handlers.remove(className);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof OsMessage)) {
            return;
        }
        Class<?> clazz = ((OsMessage) msg.obj).getClazz();
        if (clazz == null || !clazz.isAnnotationPresent(SendHander.class)) {
            return;
        }
        // Looks up the handler for the target class, not this one. A message posted through any
        // LkbjHandler can therefore reach any registered activity.
        LkbjHandler handler = handlers.get(clazz.getName());
        if (handler == null) {
            return;
        }
        String methodName = clazz.getAnnotation(SendHander.class).value();
        try {
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // Message. If lookup or invocation fails, the trace is printed and the message is
            // dropped.
            Method method = clazz.getMethod(methodName, Message.class);
            method.invoke(handler.activity, msg);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
