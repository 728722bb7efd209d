/*
 * Plain holder for a message body's sender, text, send time, type and voice length, with no
 * behaviour of its own. Implementing Serializable lets IMMessage write it into a Parcel with
 * writeSerializable.
 */
package com.fenvalix.lib.entity.xmpp;

import java.io.Serializable;

/**
 * 聊天消息体，以json发送
 */
public class MessageBodyEntity implements Serializable {

    private String content;
    private String nick;
    /**
     * 0:文字 1:图片 2:语音
     */
    private int type;
    private String sendTime;
    private String userName;
    /**
     * 语音时长（秒）
     */
    private int msgSizeTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMsgSizeTime() {
        return msgSizeTime;
    }

    public void setMsgSizeTime(int msgSizeTime) {
        this.msgSizeTime = msgSizeTime;
    }
}
