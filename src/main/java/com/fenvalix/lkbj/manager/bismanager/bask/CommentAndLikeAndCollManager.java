/*
 * Adds and removes comments, likes and favorites on a bask through POST requests to the collection
 * servlet. Each method attaches the bask, an action type and the numeric state to a run that can
 * notify several caller classes. It then queues the run on the shared pool.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.run.CommentAndLikeAndCollRemoveRun;
import com.fenvalix.lkbj.run.CommentAndLikeAndCollRun;

/**
 * 点赞、收藏、评论管理 state 0:评论 1:点赞 2:收藏
 */
public class CommentAndLikeAndCollManager implements Manager {

	private static final String URI = "http://203.0.113.10:9090/plugins/collection/collectionServlet";

	public static void addLikeOrCommentOrColl(Class[] clazz, Bask bask, String content, String formjid,
			String paterId, String state) {
		CommentAndLikeAndCollRun run = new CommentAndLikeAndCollRun(clazz);
		run.setBask(bask);
		run.setType("addCollection");
		// state is parsed on the caller's thread before anything is queued. A non-numeric value
		// throws NumberFormatException; "1", for example, gives ctype 1 (like).
		run.setCtype(Integer.parseInt(state));
		run.setGet(false);
		run.setUri(URI);
		run.setParmName(new String[]{"type", "mainid", "content", "formjid", "paterId", "state"});
		// A null content is sent as an empty string and a null paterId as "0". formjid and state
		// go out as given.
		run.setParmValue(new String[]{"addCollection", bask.getId() + "", content == null ? "" : content, formjid,
				paterId == null ? "0" : paterId, state});
		ApplicationContext.POOL.execute(run);
	}

	public static void removeLikeOrCommentOrColl(Class[] clazz, Bask bask, String state, String id, String formjid) {
		CommentAndLikeAndCollRemoveRun run = new CommentAndLikeAndCollRemoveRun(clazz);
		run.setBask(bask);
		run.setType("removeCollection");
		run.setCtype(Integer.parseInt(state));
		run.setGet(false);
		run.setUri(URI);
		// Without an id the server receives only mainid, state and formjid. With an id, that id is
		// appended as a fifth parameter.
		if (id == null) {
			run.setParmName(new String[]{"type", "mainid", "state", "formjid"});
			run.setParmValue(new String[]{"removeCollection", bask.getId() + "", state, formjid});
		} else {
			run.setParmName(new String[]{"type", "mainid", "state", "formjid", "id"});
			run.setParmValue(new String[]{"removeCollection", bask.getId() + "", state, formjid, id});
		}
		ApplicationContext.POOL.execute(run);
	}
}
