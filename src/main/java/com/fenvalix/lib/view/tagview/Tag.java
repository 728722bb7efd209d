/*
 * Serializable tag model holding an id, a title, a position index, a checked flag and three
 * drawable resource ids, all read and written through plain getters and setters.
 */
package com.fenvalix.lib.view.tagview;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag implements Serializable {

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Keeping this fixed lets Tags serialized earlier still deserialize after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 2684657309332033242L;

	/**
	 * Android resource ids stay 0 until set, which marks "no resource".
	 */
	private int backgroundResId;
	private int id;
	private int leftDrawableResId;
	private int rightDrawableResId;
	private String title;
	private int index;
	/**
	 * Starts false, so a new tag is unchecked.
	 */
	private boolean isChecked;

	/**
	 * Leaves every int at 0 and the title null.
	 */
	public Tag() {
	}

	/**
	 * Other fields keep their defaults: index and resource ids 0, unchecked.
	 */
	public Tag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
