/*
 * Reads the display height in pixels once in the constructor, and getHeight returns that stored
 * value.
 */
package com.fenvalix.lib.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
