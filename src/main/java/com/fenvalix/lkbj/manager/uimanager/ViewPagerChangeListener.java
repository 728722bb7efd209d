/*
 * Callback that reports the newly selected page index whenever the managed pager changes page.
 */
package com.fenvalix.lkbj.manager.uimanager;

/**
 * viewpager滑动监听事件
 */
public interface ViewPagerChangeListener {
	public void pageChange(int position);

}
