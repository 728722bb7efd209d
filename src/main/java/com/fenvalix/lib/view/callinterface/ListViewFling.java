/*
 * Callbacks for a horizontal fling: right and left with an x value, then gesture end.
 */
package com.fenvalix.lib.view.callinterface;

import android.view.MotionEvent;

public interface ListViewFling {

	/** 向右滑动 */
	public void doFlingRight(float x);

	/** 向左滑动 */
	public void doFlingLeft(float x);

	/**
	 * 滑动结束后触发.
	 *
	 */
	public void doFlingOver(MotionEvent e);

}
