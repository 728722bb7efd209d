/*
 * Plain tag record that pairs an integer id with its name, each with a getter and a setter.
 */
package com.fenvalix.lkbj.entity;

/**
 * 标签
 */
public class Lable {

	private int id;
	private String lablename;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLablename() {
		return lablename;
	}

	public void setLablename(String lablename) {
		this.lablename = lablename;
	}
}
