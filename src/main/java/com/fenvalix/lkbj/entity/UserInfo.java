/*
 * Commenter profile holding an avatar, a username and a nickname, each filled in through its own
 * setter.
 */
package com.fenvalix.lkbj.entity;

/**
 * 评论用户信息
 */
public class UserInfo {

	private String avatar;
	private String username;
	private String nick;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
