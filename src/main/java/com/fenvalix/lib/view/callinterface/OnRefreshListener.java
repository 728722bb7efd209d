/*
 * Listener interface with one no-argument callback, onRefresh, for refresh events.
 */
package com.fenvalix.lib.view.callinterface;

public interface OnRefreshListener {

	/**
	 * 刷新时触发该方法
	 */
	void onRefresh();
}
