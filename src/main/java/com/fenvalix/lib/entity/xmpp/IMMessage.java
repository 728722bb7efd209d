/*
 * Holds one chat message and passes it between components as a Parcelable. The private Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both methods together. Messages sort by their time strings
 * through compareTo.
 */
package com.fenvalix.lib.entity.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天消息，对应 im_msg_his 表
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {

    private int id;
    /**
     * 0:收到 1:发出
     */
    private int msgType;
    /**
     * 0:文字 1:图片 2:语音
     */
    private int contentType;
    private String fromSubJid;
    private String content;
    private String path;
    private int msgTypeCms;
    private String time;
    private String nickName;
    private String userName;
    /**
     * 语音时长（秒）
     */
    private Integer msgTime;
    /**
     * Nullable like msgTime; writeValue and readValue carry null through the parcel, which
     * writeInt could not.
     */
    private Integer isRead;
    /**
     * Written to the parcel with Java serialization, which MessageBodyEntity supports by
     * implementing Serializable.
     */
    private MessageBodyEntity bodyEntity;

    public IMMessage() {
    }

    private IMMessage(Parcel in) {
        id = in.readInt();
        msgType = in.readInt();
        contentType = in.readInt();
        fromSubJid = in.readString();
        content = in.readString();
        path = in.readString();
        msgTypeCms = in.readInt();
        time = in.readString();
        nickName = in.readString();
        userName = in.readString();
        // readValue needs a class loader; Integer's is used because the value is a boxed Integer
        // or null.
        msgTime = (Integer) in.readValue(Integer.class.getClassLoader());
        isRead = (Integer) in.readValue(Integer.class.getClassLoader());
        // Must stay last to match writeToParcel.
        bodyEntity = (MessageBodyEntity) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(msgType);
        dest.writeInt(contentType);
        dest.writeString(fromSubJid);
        dest.writeString(content);
        dest.writeString(path);
        dest.writeInt(msgTypeCms);
        dest.writeString(time);
        dest.writeString(nickName);
        dest.writeString(userName);
        dest.writeValue(msgTime);
        dest.writeValue(isRead);
        dest.writeSerializable(bodyEntity);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances and arrays when
     * unparcelling.
     */
    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };

    /**
     * 按时间先后排序
     */
    @Override
    public int compareTo(IMMessage another) {
        // A null time is treated as "", so messages without a time sort first.
        String t1 = time == null ? "" : time;
        String t2 = another.time == null ? "" : another.time;
        // This is plain string order, which is chronological only when all times share one
        // zero-padded, most-significant-first format. For example, "9:05" sorts after "10:00"
        // because '9' is greater than '1'.
        return t1.compareTo(t2);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getFromSubJid() {
        return fromSubJid;
    }

    public void setFromSubJid(String fromSubJid) {
        this.fromSubJid = fromSubJid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMsgTypeCms() {
        return msgTypeCms;
    }

    public void setMsgTypeCms(int msgTypeCms) {
        this.msgTypeCms = msgTypeCms;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Integer msgTime) {
        this.msgTime = msgTime;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public MessageBodyEntity getBodyEntity() {
        return bodyEntity;
    }

    public void setBodyEntity(MessageBodyEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
