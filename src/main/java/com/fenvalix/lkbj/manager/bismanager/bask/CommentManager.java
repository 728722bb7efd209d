/*
 * Singleton that posts reports on a bask and general feedback to the report servlet.
 * getInitCommentManager returns the instance held by a nested holder class. report and feedback
 * each queue a FeedbackThread POST on the shared pool, so both replies are handled by the same run
 * type.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.run.FeedbackThread;

/**
 * 举报与意见反馈
 */
public class CommentManager implements Manager {

	private static final String URI = "http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet";

	private CommentManager() {
	}

	public static CommentManager getInitCommentManager() {
		return CommentManagerHolder.COMMENT_MANAGER;
	}

	/**
	 * 举报动态
	 */
	public void report(Integer baskId, String jid, String formjid, int reportId, Class clazz) {
		FeedbackThread run = new FeedbackThread(clazz);
		run.setGet(false);
		run.setUri(URI);
		run.setParmName(new String[]{"type", "mainid", "jid", "formjid", "reportid"});
		// baskId and reportId become strings by concatenation. A null baskId is sent as "null".
		run.setParmValue(new String[]{"report", baskId + "", jid, formjid, reportId + ""});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * 意见反馈
	 */
	public void feedback(String content, Class clazz, String formjid) {
		FeedbackThread run = new FeedbackThread(clazz);
		run.setGet(false);
		run.setUri(URI);
		run.setParmName(new String[]{"type", "content", "formjid"});
		run.setParmValue(new String[]{"opinion", content, formjid});
		ApplicationContext.POOL.execute(run);
	}

	/**
	 * Holder idiom: the JVM initializes this nested class once, on first access, so the instance
	 * is created lazily and without explicit locking.
	 */
	private static class CommentManagerHolder {
		public static final CommentManager COMMENT_MANAGER = new CommentManager();
	}
}
