/*
 * Plain data holder for one row of recent contacts, with a getter and a setter per field and no
 * logic.
 */
package com.fenvalix.lib.pojo;

/**
 * 最近联系人，对应 lately_contacts 表
 */
public class LatelyContacts {

    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String contactsName;
    /**
     * Kept as text rather than a Date. No format is enforced here.
     */
    private String updateTime;
    private String content;
    private String fromJid;
    /**
     * Boxed, unlike the other numbers, so it can hold null. Callers that unbox it to an int get a
     * NullPointerException in that case.
     */
    private Integer unread;
    /**
     * Stored as a raw int with no checks. Any value is accepted.
     */
    private int msgType;
    /**
     * 0:文字 1:图片 2:语音
     */
    private int contentType;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public Integer getUnread() {
        return unread;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
