/*
 * Report-reason record holding an integer id and a display name, plus a remark2 text field.
 */
package com.fenvalix.lkbj.entity;

/**
 * 举报原因
 */
public class Report {

	private int id;
	private String reportName;
	private String remark2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}
}
