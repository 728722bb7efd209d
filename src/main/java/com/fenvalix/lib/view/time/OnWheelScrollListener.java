package com.fenvalix.lib.view.time;

/**
 * Wheel scrolled listener interface.
 * <p>It scrolling is performed by touch gesture the onScrollingStarted() and onScrollingFinished()
 * methods are called:
 * <li> When scrolling begins
 * <li> When scrolling ends
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
