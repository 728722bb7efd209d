/*
 * Callback interface: refUI receives progress values and finish receives final results.
 */
package com.fenvalix.lib.utils.download.interfaces;

public interface DownloadUIRef<T> {
	
	public void refUI(T... t);
	
	public void finish(Object... objects);

}
