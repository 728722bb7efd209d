/*
 * Sends the profile-completion form as a single multipart POST, with the avatar as a file part and
 * nick, username, sex and shaiNumber as text fields. The request runs on ApplicationContext.POOL,
 * and results go to the class passed as clazz.
 */
package com.fenvalix.lkbj.manager.bismanager.register;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.reg2login.PerfectDataActivity;
import com.fenvalix.lkbj.run.CollectThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PerfectDataManager implements Manager
{
	private CollectThread collectThread=new CollectThread(PerfectDataActivity.class);
	private PerfectDataManager(){};
	public static PerfectDataManager getInitPerfectDataManager(){
		return PerfectDataManagerHolder.PERFECTDATA_MANAGER;
	}
	//完善信息
	public void commitInformation(Class clazz,String username,String nick,String avatar,int sex,String shaiNumber){
		// Each call builds a new runnable, so earlier submissions keep their own parameters.
		this.collectThread = new CollectThread(clazz);
		collectThread.setGet(false);
		collectThread.setUri("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet");
		collectThread.setFile(true);
		Map<String,File> filesMap = new HashMap<String,File>();
		// avatar must be a local file path; the File only wraps that path.
		filesMap.put("avatar", new File(avatar));
		Map<String,String> params = new HashMap<String,String>();
		params.put("nick", nick);
		params.put("username", username);
		// The int is sent as text, so sex 1 becomes "1".
		params.put("sex", sex+"");
		params.put("shaiNumber", shaiNumber);
		collectThread.setParameters(params);
		collectThread.setFilesMap(filesMap);
		ApplicationContext.POOL.execute(collectThread);
	}
	private static class PerfectDataManagerHolder{
		 public static final PerfectDataManager PERFECTDATA_MANAGER = new PerfectDataManager();
	}

}
