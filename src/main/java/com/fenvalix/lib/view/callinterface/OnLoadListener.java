/*
 * Listener interface with one no-argument callback, onLoad, for load-more events.
 */
package com.fenvalix.lib.view.callinterface;

public interface OnLoadListener {

	/**
	 * 加载更多时触发该方法
	 */
	void onLoad();
}
