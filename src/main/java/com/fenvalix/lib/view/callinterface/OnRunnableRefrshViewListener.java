/*
 * Callback interface taking a class name string and an Integer code.
 */
package com.fenvalix.lib.view.callinterface;

/**
 * 子线程 操作UI线程监听方法
 * 
 * 
 */
public interface OnRunnableRefrshViewListener {
	void onRefreshView(String classname, Integer what);
}
