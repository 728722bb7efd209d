/*
 * Holds one comment: its text and time, the commenter's id and user info, the parent comment id, a
 * state, the Bask it belongs to and a list of nested comments.
 */
package com.fenvalix.lkbj.entity;

import java.util.ArrayList;

/**
 * 评论
 */
public class Comment {

	private int id;
	private String content;
	private String createTime;
	// 评论人 uname
	private String formJid;
	// 0:直接评论
	private int paterId;
	// 0:评论
	private int state;
	private OfUserEntity userInfo;
	private Bask bask;
	/**
	 * Starts null, unlike the lists in Bask, so callers must check for null.
	 */
	private ArrayList<Comment> comments;

	/**
	 * The no-argument constructor leaves every field at its default until the setters run.
	 */
	public Comment() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFormJid() {
		return formJid;
	}

	public void setFormJid(String formJid) {
		this.formJid = formJid;
	}

	public int getPaterId() {
		return paterId;
	}

	public void setPaterId(int paterId) {
		this.paterId = paterId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public OfUserEntity getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(OfUserEntity userInfo) {
		this.userInfo = userInfo;
	}

	public Bask getBask() {
		return bask;
	}

	public void setBask(Bask bask) {
		this.bask = bask;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}
}
