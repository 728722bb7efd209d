/*
 * Uses reflection to call a method whose name comes from a class's @Refurbish annotation, so data
 * can be pushed into a screen without a compile-time dependency on it. One overload targets a
 * given object; the other two find registered Activity instances in ApplicationContext by class
 * name, for one class or an array. A null data map selects a method with no parameters, and a
 * non-null map selects one taking a single Map. Classes without the annotation are skipped without
 * notice, reflection errors are printed and not rethrown, and the callback runs on whichever
 * thread called refUi.
 */
package com.fenvalix.lib.asyn.callback;

import android.app.Activity;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.base.ApplicationContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 刷新数据回调
 */
public class RefCallBack {

    /**
     * 执行该类的 callBack 方法
     * 限制：调用此方法的任务必需添加 @Refurbish 注解 (默认触发调用 callBack 方法)
     * @param activity 声明 @Refurbish 注解 类的实例
     * @param data 执行方法的参数
     */
    public static void refUi(Object activity,Map<String,Object> data){
        // The annotation is read from the runtime class; Refurbish is not declared @Inherited, so
        // it must sit on the concrete class itself, not on a superclass.
        Class<?> objectClass=activity.getClass();
        if(objectClass.isAnnotationPresent(Refurbish.class)){
            Refurbish refurbish= objectClass.getAnnotation(Refurbish.class);
            String methodName=refurbish.value();
            try {
                // For example, refUi(obj, null) looks up callBack() and refUi(obj, map) looks up
                // callBack(Map); if a class defines only one of them, the other call prints a
                // NoSuchMethodException.
                if(data==null) {
                    // getMethod finds only public methods, including inherited ones, so a private
                    // or protected callback is never found.
                    Method method = objectClass.getMethod(methodName);
                    method.invoke(activity);
                }else{
                    Method method = objectClass.getMethod(methodName,Map.class);
                    method.invoke(activity,data);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // This wraps an exception thrown inside the callback; it is printed here, so the
                // caller never sees it.
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行该类的 callBack 方法
     * 限制：调用此方法的任务必需添加 @Refurbish 注解 (默认触发调用 callBack 方法)
     * @param activity 声明 @Refurbish 注解 类
     * @param data 执行方法的参数
     */
    public static void refUi(Class activity,Map<String,Object> data){
        //获取注册的Activity实例
        Activity object= ApplicationContext.getActivity(activity.getName());
        // The call goes to the registered instance looked up by class name; none registered, no call.
        if(object!=null && activity.isAnnotationPresent(Refurbish.class)){
            // The raw Class parameter makes getAnnotation return a plain Annotation, hence the
            // cast.
            Refurbish refurbish= (Refurbish) activity.getAnnotation(Refurbish.class);
            String methodName=refurbish.value();
            try {
                if(data==null) {
                    Method method = activity.getMethod(methodName);
                    method.invoke(object);
                }else{
                    Method method = activity.getMethod(methodName,Map.class);
                    method.invoke(object,data);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行该类组的 callBack 方法
     * 限制：调用此方法的任务必需添加 @Refurbish 注解 (默认触发调用 callBack 方法)
     * @param activitys 声明 @Refurbish 注解 类组
     * @param data 执行方法的参数
     */
    public static void refUi(Class[] activitys,Map<String,Object> data){
        // The try sits inside the loop, so a failure for one class does not stop the calls for the
        // classes after it.
        for(Class activity:activitys){
            //获取注册的Activity实例
            Activity object= ApplicationContext.getActivity(activity.getName());
            if(object!=null && activity.isAnnotationPresent(Refurbish.class)){
                Refurbish refurbish= (Refurbish) activity.getAnnotation(Refurbish.class);
                String methodName=refurbish.value();
                try {
                    if(data==null) {
                        Method method = activity.getMethod(methodName);
                        method.invoke(object);
                    }else{
                        Method method = activity.getMethod(methodName,Map.class);
                        method.invoke(object,data);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
