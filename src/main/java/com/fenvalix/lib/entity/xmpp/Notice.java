/*
 * Plain Serializable record of one notice; it only stores and returns values and does no parsing
 * or validation itself.
 */
package com.fenvalix.lib.entity.xmpp;

import java.io.Serializable;

/**
 * 通知，对应 im_notice 表；服务器推送的json字段与此类字段同名
 */
public class Notice implements Serializable {

    /**
     * Primitive int, so an unset id reads as 0.
     */
    private int id;
    /**
     * 2:系统 4:评论 5:关注 6:点赞
     */
    private Integer noticeType;
    private String title;
    /**
     * 评论/点赞时为晒一晒的json
     */
    private String content;
    private String name;
    private String username;
    private String nick;
    private String noticeTime;
    /**
     * Nullable Integer; its values are not defined in this class.
     */
    private Integer status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
