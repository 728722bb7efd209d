/*
 * Serializable user profile whose fields match the server JSON. setUser copies the logged-in
 * account from a LoginConfig into an existing instance. The att follow flag is set separately
 * through setAtt, so it describes another user relative to the viewer.
 */
package com.fenvalix.lkbj.entity;

import com.fenvalix.lib.model.LoginConfig;

import java.io.Serializable;

/**
 * 用户信息，字段名与服务器返回的json一致
 */
public class OfUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 账号id
	 */
	private String name;
	/**
	 * 登录名（晒号）
	 */
	private String username;
	private String nick;
	private String avatar;
	/**
	 * 0男 1女
	 */
	private int sex;
	/**
	 * Phone is a String here, while Fans stores phone as an int.
	 */
	private String phone;
	private int utype;
	/**
	 * 是否已关注
	 */
	private boolean att;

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

	public String getPhone() {
		return phone;
	}

	/**
	 * utype and phone have no setters, so setUser is the only place in this class that assigns
	 * them.
	 */
	public int getUtype() {
		return utype;
	}

	public boolean isAtt() {
		return att;
	}

	public void setAtt(boolean att) {
		this.att = att;
	}

	/**
	 * 设为当前登录用户
	 */
	public void setUser(LoginConfig config) {
		// Overwrites every profile field in place from config but leaves att untouched, so a
		// follow flag set earlier survives the copy.
		name = config.getUname();
		username = config.getUsername();
		nick = config.getNick();
		avatar = config.getAvatar();
		sex = config.getSex();
		phone = config.getPhone();
		utype = config.getUtype();
	}
}
