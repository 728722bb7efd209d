/*
 * Singleton that asks the app-version servlet whether a newer version exists. versionUpdate sends
 * the given version code with a fixed stype of 0 as a GET on the shared pool. The reply goes to a
 * VersionUpdateInformationThread bound to the caller class.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.run.VersionUpdateInformationThread;

/**
 * 版本更新
 */
public class VersionUpdateManager implements Manager {

	private VersionUpdateManager() {
	}

	public static VersionUpdateManager getInitVersionUpdateManager() {
		return VersionUpdateManagerHolder.VERSION_UPDATE_MANAGER;
	}

	/**
	 * 检查是否有新版本
	 */
	public void versionUpdate(Class clazz, int versionCode) {
		VersionUpdateInformationThread thread = new VersionUpdateInformationThread(clazz);
		thread.setGet(true);
		thread.setUri("http://203.0.113.10:9090/plugins/appversion/appversionServlet");
		thread.setParmName(new String[]{"type", "versionCode", "stype"});
		// String.valueOf gives the decimal form; for example, version code 12 is sent as "12".
		thread.setParmValue(new String[]{"checkVersion", String.valueOf(versionCode), "0"});
		ApplicationContext.POOL.execute(thread);
	}

	/**
	 * Created lazily, the first time getInitVersionUpdateManager touches this holder class.
	 */
	private static class VersionUpdateManagerHolder {
		public static final VersionUpdateManager VERSION_UPDATE_MANAGER = new VersionUpdateManager();
	}
}
