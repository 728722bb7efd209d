/*
 * Version-update record holding a version string, a date string and the list of change lines.
 */
package com.fenvalix.lkbj.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本更新信息
 */
public class VersionUpdate {

	private String versionStr;
	private String date;
	private List<String> updateList;

	public String getVersionStr() {
		return versionStr;
	}

	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<String> getUpdateList() {
		return updateList;
	}

	/**
	 * Stores the reference it is given. getUpdateList therefore returns that same list object, and
	 * later changes to it show through.
	 */
	public void setUpdateList(ArrayList<String> updateList) {
		this.updateList = updateList;
	}
}
