/*
 * Serializable fan or followed-user record. It holds profile strings plus integer codes for sex,
 * follow state, relation type and a list position. The integer codes are read through getters, and
 * isAtt() turns the follow code into a boolean.
 */
package com.fenvalix.lkbj.entity;

import java.io.Serializable;

/**
 * 粉丝/关注
 */
public class Fans implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String name;
	private String nick;
	private String avatar;
	private int sex;// 0男
	/**
	 * The same field backs both getIsAtt and isAtt(). Callers can read either the raw code or the
	 * boolean view of it.
	 */
	private int isAtt;// 0已关注
	private int count;
	private int type;// 0粉丝 1关注 2互相关注
	private int phone;
	/**
	 * Defaults to -1 rather than 0. A record that was never given an index can then be told apart
	 * from one at index 0.
	 */
	private int fansIndex = -1;
	private int sub;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIsAtt() {
		return isAtt;
	}

	public void setIsAtt(int isAtt) {
		this.isAtt = isAtt;
	}

	/**
	 * True only when isAtt is 0. Any other value, including an unset 1, reads as not followed.
	 */
	public boolean isAtt() {
		return isAtt == 0;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPhone() {
		return phone;
	}

	public void setPhone(int phone) {
		this.phone = phone;
	}

	public int getFansIndex() {
		return fansIndex;
	}

	public void setFansIndex(int fansIndex) {
		this.fansIndex = fansIndex;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}
}
