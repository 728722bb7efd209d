/*
 * Carries a class and an arbitrary object through an Android Message, so a handler can tell which
 * class a payload belongs to. Each getMessage overload first stores whatever arguments it takes in
 * this instance, then creates a new Message whose obj is this same instance. Fields an overload
 * does not take keep their earlier values, so reusing one OsMessage carries the old object
 * forward, and later setter calls change what every Message built from it holds.
 */
package com.fenvalix.lib.os.message;

import android.os.Message;

import java.io.Serializable;

/**
 * 描述:自定义OsMessage
 */
public class OsMessage  implements Serializable {
    private Object object;
    private Class clazz;

    public OsMessage(Class clazz, Object object) {
        this.object = object;
        this.clazz = clazz;
    }

    public OsMessage() {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * 封装Message
     * @param clazz 类 class
     * @param message 消息内容
     * @return    Message
     */
    public Message    getMessage( Class  clazz,  Object message){
        setClazz(clazz);
        setObject(message);
        Message  msg =new Message();
        msg.obj = this;
        return msg;
    }

    public Message    getMessage( Class  clazz,  Object message,int what){
        setClazz(clazz);
        setObject(message);
        Message  msg =new Message();
        msg.obj = this;
        msg.what = what;
        return msg;
    }

    public Message    getMessage( Class  clazz,int what){
        setClazz(clazz);
        Message  msg =new Message();
        msg.obj = this;
        msg.what = what;
        return msg;
    }
    public Message    getMessage( int what){
        Message  msg =new Message();
        msg.obj = this;
        msg.what = what;
        return msg;
    }
    public Message   getMessage(){

        Message  msg =new Message();
        msg.obj = this;
        return msg;
    }
    public Message getMessage(Class  clazz){

        Message  msg =new Message();
        this.clazz = clazz;
        msg.obj = this ;
        return msg;
    }

}
