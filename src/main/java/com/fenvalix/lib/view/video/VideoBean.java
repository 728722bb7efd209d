/*
 * Holds a video path and a long value named old, which defaults to zero.
 */
package com.fenvalix.lib.view.video;

public class VideoBean {
	private String path;
	private long old=0;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getOld() {
		return old;
	}
	public void setOld(long old) {
		this.old = old;
	}
}
