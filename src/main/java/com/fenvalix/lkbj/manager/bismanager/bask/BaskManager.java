/*
 * Builds and queues GET requests for bask feeds, counts, edits and another user's fan count. Each
 * method creates a run object bound to the caller class and sets the URI and parallel
 * parameter-name and parameter-value arrays. It then hands the run to ApplicationContext.POOL, so
 * results arrive asynchronously through that run's callback. Every method targets the bask servlet
 * except searchFansCount, which targets the attention servlet.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.run.FansCountRun;
import com.fenvalix.lkbj.run.ModifyBaskThread;
import com.fenvalix.lkbj.run.ReleaseThread;
import com.fenvalix.lkbj.run.StateNumThread;
import com.fenvalix.lkbj.run.bask.BaskHomeRun;
import com.fenvalix.lkbj.run.bask.CheckIsDleRun;

import java.util.Map;

/**
 * 晒吧动态管理
 */
public class BaskManager implements Manager {

	private static final String BASK_URI = "http://203.0.113.10:9090/plugins/bask/baskServlet";

	/**
	 * 首页动态列表
	 * @param stype 0:最新 1:热门 2:关注
	 */
	public static void getBaskList(Class clazz, String uname, int page, final int stype) {
		// 回调中带回 stype，区分是哪一页的数据
		BaskHomeRun run = new BaskHomeRun(clazz) {
			// Adds stype to the map built by the base parser. That map must be non-null and
			// mutable for put to work.
			@Override
			public Map<String, Object> analyzeJson(String json) {
				Map<String, Object> map = super.analyzeJson(json);
				map.put("stype", stype);
				return map;
			}
		};
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "formjid", "page", "stype"});
		// Numbers become strings by concatenation; for example, page 2 and stype 1 are sent as "2"
		// and "1". uname is sent under the name formjid.
		run.setParmValue(new String[]{"searchBask", uname, page + "", stype + ""});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 检查动态是否已删除
	 */
	public static void checkIsDle(Class clazz, Integer baskId) {
		CheckIsDleRun run = new CheckIsDleRun(clazz);
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "id"});
		// A null baskId is sent as the text "null", because string concatenation renders null that
		// way.
		run.setParmValue(new String[]{"checkIsDle", baskId + ""});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 我的动态
	 */
	public static void getMyBask(Class clazz, String uname, int page) {
		// getMyBask and searchUserBask both use ReleaseThread, so both lists are parsed and
		// delivered the same way. They differ only in request type and the extra formjid.
		ReleaseThread run = new ReleaseThread(clazz);
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "username", "page"});
		run.setParmValue(new String[]{"searchMyBask", uname, page + ""});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 我的动态、收藏、粉丝数
	 */
	public static void getMyCount(Class clazz, String uname) {
		StateNumThread run = new StateNumThread(clazz);
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "username"});
		run.setParmValue(new String[]{"searchMyCount", uname});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 修改动态内容
	 */
	public static void modifyBask(Class clazz, String id, String content) {
		// Sent as GET, so the edited content travels as a request parameter. id is a String here,
		// whereas checkIsDle takes an Integer.
		ModifyBaskThread run = new ModifyBaskThread(clazz);
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "content", "id"});
		run.setParmValue(new String[]{"modifyBask", content, id});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 他人的粉丝数及是否已关注
	 */
	public static void searchFansCount(Class clazz, String username, String formjid) {
		// The one call in this class that targets the attention servlet instead of the bask
		// servlet.
		FansCountRun run = new FansCountRun(clazz);
		run.setGet(true);
		run.setUri("http://203.0.113.10:9090/plugins/attention/attentionServlet");
		run.setParmName(new String[]{"type", "username", "formjid"});
		run.setParmValue(new String[]{"searchFansCount", username, formjid});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 他人的动态
	 */
	public static void searchUserBask(Class clazz, String username, String formjid, int page) {
		ReleaseThread run = new ReleaseThread(clazz);
		run.setGet(true);
		run.setUri(BASK_URI);
		run.setParmName(new String[]{"type", "username", "formjid", "page"});
		run.setParmValue(new String[]{"searchUserBask", username, formjid, page + ""});
		ApplicationContext.POOL.execute(run);
	}
}
