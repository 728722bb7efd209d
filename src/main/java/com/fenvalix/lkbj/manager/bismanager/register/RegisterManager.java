/*
 * Creates an account on the server from a password alone. The server's JSON reply names the
 * generated username, and a map with that username and a result code goes back to the caller
 * through RefCallBack on a pool thread.
 */
package com.fenvalix.lkbj.manager.bismanager.register;

import com.fenvalix.lib.asyn.callback.RefCallBack;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.manger.Manager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class RegisterManager implements Serializable, Manager
{
	private RegisterRun				registerRun;
	private static ApplicationContext	context;

	public RegisterRun getRegisterRun()
	{
		return registerRun;
	}

	private RegisterManager()
	{
	};

	public final static RegisterManager getInstance(ApplicationContext context)
	{
		RegisterManager.context = context;
		return RegisterManagerHolder.REGISTER_MANAGER;
	}

	private final static class RegisterManagerHolder
	{
		private static final RegisterManager REGISTER_MANAGER = new RegisterManager();
	}

	/**
	 * Synchronized so that two calls cannot interleave while filling the run's fields.
	 * getRegisterRun returns only the most recent run.
	 */
	public synchronized void register(Object object, String passWord )
	{
		registerRun = new RegisterRun();
		this.registerRun.object = object;
		this.registerRun.passWord =passWord;
		ApplicationContext.POOL.execute(this.registerRun);

	}

	private final static class RegisterRun implements Runnable
	{
		private Object	object;
		private String	passWord;

		/**
		 * @param passWord
		 *            要设置的 password
		 */
		public void setPassWord(String passWord)
		{
			this.passWord = passWord;
		}

		@Override
		public void run()
		{
			Map<String, Object> map = new HashMap<String, Object>();
			ConnectUtil connectUtil = ConnectUtil.getInitConnectUtil();
			String jsonString = connectUtil.executePost("http://203.0.113.10:9090/plugins/userService/userservice", new String[]
			{ "password","secret","type" }, new String[]
			{ passWord,"YOUR_SERVICE_SECRET","add"});
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				// A username counts only if it is not blank and is neither the text null nor
				// "null" in quotes. That case gives code 20150824; otherwise the code is 1.
				if (StringUtils.isNotBlank(jsonObject.getString("username")) && !jsonObject.getString("username").equals("\"null\"")
						&& !jsonObject.getString("username").equals("null"))
				{
					map.put("username", jsonObject.getString("username"));
					map.put("code", 20150824);
				}
				else map.put("code", 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// This covers an unparseable reply and a missing "username" key alike.
				map.put("code", 136583255);
			}
			// The callback runs on every path, so each register call yields one result map.
			RefCallBack.refUi(object, map);
		}

	}

}
