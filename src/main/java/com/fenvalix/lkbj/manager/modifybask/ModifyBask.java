/*
 * Sends background HTTP requests to the server's plugin servlets for bask posts, collections,
 * comments, follows, profile data and avatars. Each method builds a new request object tied to an
 * activity class and chooses GET or POST, the target URI and the parameters. It then hands the
 * request to ApplicationContext.POOL and returns immediately. The boolean results report only that
 * the request was queued, not what the server answered. The one shared instance keeps the most
 * recent request of each kind in a field, and each call overwrites that field.
 */
package com.fenvalix.lkbj.manager.modifybask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.bask.ReleaseActivity;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.activity.personcenter.PersonCenterActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Comment;
import com.fenvalix.lkbj.run.AddCommentThread;
import com.fenvalix.lkbj.run.AddFocusThread;
import com.fenvalix.lkbj.run.CollectStateThread;
import com.fenvalix.lkbj.run.CollectThread;
import com.fenvalix.lkbj.run.CommentListThread;
import com.fenvalix.lkbj.run.DeleteBaskThread;
import com.fenvalix.lkbj.run.DeleteCollectThread;
import com.fenvalix.lkbj.run.DeleteCommentThread;
import com.fenvalix.lkbj.run.DeleteFocusThread;
import com.fenvalix.lkbj.run.ModifyBaskThread;
import com.fenvalix.lkbj.run.SavePersonDataThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改吧记管理
 *
 */
public class ModifyBask implements Manager {
	/**
	 * Created when the class loads; getInstance hands out this same object on every call.
	 */
	private static final ModifyBask instance = new ModifyBask();
	/**
	 * Each of these fields holds only the last request of its kind; a new call replaces the
	 * reference, while earlier requests already in the pool keep running.
	 */
	private CollectThread ct;
	private ModifyBaskThread mbt;
	private DeleteBaskThread dbt;
	private DeleteCollectThread dct;
	private AddCommentThread act;
	private DeleteCommentThread dcot;
	private DeleteFocusThread dft;
	private AddFocusThread aft;
	private CollectStateThread cst;
	private CommentListThread clt;
	private SavePersonDataThread spdt;

	public static ModifyBask getInstance() {
		return instance;
	}

	/*
	 * 修改吧记
	 */
	public boolean modifyBask(int id, String txt) {
		mbt = new ModifyBaskThread(ReleaseActivity.class);
		String uri = "bask/baskServlet";
		mbt.setGet(true);
		mbt.setUri("http://203.0.113.10:9090/plugins/" + uri);
		// Names and values are paired by position, so both arrays must have the same order and
		// length; for example, id 12 and text "hi" send type=modifyBask, content=hi, id=12.
		mbt.setParmName(new String[]{"type", "content", "id"});
		mbt.setParmValue(new String[]{"modifyBask", txt, id + ""});
		ApplicationContext.POOL.execute(mbt);
		// Returns true as soon as the request is queued; success or failure on the server is not
		// reflected here.
		return true;
	}

	/*
	 * 删除吧记
	 */

	public boolean deleteBask(Class clazz, Bask bask) {
		dbt = new DeleteBaskThread(clazz);
		String uri = "bask/baskServlet";
		dbt.setGet(true);
		dbt.setUri("http://203.0.113.10:9090/plugins/" + uri);
		dbt.setParmName(new String[]{"type", "id"});
		dbt.setParmValue(new String[]{"removeBask", bask.getId() + ""});
		// Besides sending the id, the whole Bask object is handed to the request.
		dbt.setBask(bask);
		ApplicationContext.POOL.execute(dbt);
		return true;
	}

	/**
	 * 删除收藏的吧记
	 */
	public boolean deleteCollect(int id) {
		dct = new DeleteCollectThread(BasicActivity.class);
		String uri = "bask/baskServlet";
		dct.setGet(true);
		dct.setUri("http://203.0.113.10:9090/plugins/" + uri);
		dct.setParmName(new String[]{"type", "id"});
		dct.setParmValue(new String[]{"removeCollection", id + ""});
		ApplicationContext.POOL.execute(dct);
		return true;
	}

	/**
	 * 添加收藏
	 */

	public boolean addcollect(int id, String myjid, String formjid) {
		ct = new CollectThread(BasicActivity.class);
		String uri = "bask/baskServlet";
		ct.setGet(true);
		ct.setUri("http://203.0.113.10:9090/plugins/" + uri);
		// mainid carries the bask id; myjid and formjid are passed through as given.
		ct.setParmName(new String[]{"type", "mainid", "myjid", "formjid"});
		ct.setParmValue(new String[]{"addCollection", id + "", myjid, formjid});
		ApplicationContext.POOL.execute(ct);
		return true;
	}

	/**
	 * 获取收藏列表
	 */
	public boolean collectList(String id, int page) {
		cst = new CollectStateThread(PersonInfoActivity.class);
		String uri = "bask/baskServlet";
		cst.setGet(true);
		cst.setUri("http://203.0.113.10:9090/plugins/" + uri);
		cst.setParmName(new String[]{"type", "formjid", "page"});
		// The page number is sent as text, so page 2 becomes "2".
		cst.setParmValue(new String[]{"searchMyColl", id, page+""});
		ApplicationContext.POOL.execute(cst);
		return true;

	}

	/**
	 * 删除关注，取消关注
	 */
	public boolean deleteFocus(String username, String jid) {
		dft = new DeleteFocusThread(PersonInfoActivity.class);
		String uri = "attention/attentionServlet";
		dft.setGet(true);
		dft.setUri("http://203.0.113.10:9090/plugins/" + uri);
		dft.setParmName(new String[]{"type", "username", "jid"});
		// Appending "" turns a null username or jid into the text "null" instead of leaving it
		// null.
		dft.setParmValue(new String[]{"removeAttention", username + "", jid + ""});
		ApplicationContext.POOL.execute(dft);
		return true;
	}


	/**
	 * 添加关注
	 */
	public boolean addFocus(String username, String jid) {
		aft = new AddFocusThread(PersonInfoActivity.class);
		String uri = "attention/attentionServlet";
		aft.setGet(true);
		aft.setUri("http://203.0.113.10:9090/plugins/" + uri);
		aft.setParmName(new String[]{"type", "username", "jid"});
		aft.setParmValue(new String[]{"addAttention", username + "", jid + ""});
		ApplicationContext.POOL.execute(aft);
		return true;
	}

	/**
	 * 获取评论列表
	 */
	public boolean commentList(String mainId) {
		clt = new CommentListThread(DynamicDetailsActivity.class);
		String uri = "bask/baskServlet";
		clt.setGet(true);
		clt.setUri("http://203.0.113.10:9090/plugins/" + uri);
		clt.setParmName(new String[]{"type", "mainid"});
		clt.setParmValue(new String[]{"searchComment", mainId});
		ApplicationContext.POOL.execute(clt);
		return true;
	}

	/**
	 * Sent as POST rather than GET; the integer sex and count are converted to strings, and each
	 * value is matched to a name by its position in the arrays.
	 */
	public void savePersonData(String nick, int sex, String name, String phone, String uname, int modifyBaskNum) {

		spdt = new SavePersonDataThread(PersonCenterActivity.class);
		spdt.setGet(false);
		spdt.setUri("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet");
		spdt.setParmName(new String[]{"type", "nick", "sex", "name", "username", "modifyBaskNum"});
		spdt.setParmValue(new String[]{"modifyInfo", nick, String.valueOf(sex), uname, name, modifyBaskNum + ""});
		ApplicationContext.POOL.execute(spdt);
	}

	/**
	 * Uploads the file at the given path under the key "avatar" by POST, with the username in a
	 * parameter map instead of the name/value arrays; the request is kept in a local variable, not
	 * in a field.
	 */
	public void updateAvatar(String avatar, String username) {
		CollectThread upload = new CollectThread(PersonCenterActivity.class);
		upload.setGet(false);
		upload.setUri("http://203.0.113.10:9090/plugins/avatar/avatarServlet");
		upload.setFile(true);
		Map<String, File> filesMap = new HashMap<>();
		filesMap.put("avatar", new File(avatar));
		Map<String, String> params = new HashMap<>();
		params.put("name", username);
		upload.setParameters(params);
		upload.setFilesMap(filesMap);
		ApplicationContext.POOL.execute(upload);
	}

	/**
	 * The mainid comes from the comment's bask, paterId and state are converted to text, and the
	 * Comment object itself is handed to the request.
	 */
	public boolean addComment(Comment bean) {
		act = new AddCommentThread(DynamicDetailsActivity.class);
		String uri = "collection/collectionServlet";
		act.setGet(false);
		act.setUri("http://203.0.113.10:9090/plugins/" + uri);
		act.setParmName(new String[]{"type", "mainid", "content", "formjid", "paterId", "state"});
		act.setParmValue(new String[]{"addCollection", bean.getBask().getId() + "", bean.getContent(), bean.getFormJid(), bean.getPaterId() + "", bean.getState() + ""});
		act.setComment(bean);
		ApplicationContext.POOL.execute(act);
		return true;
	}

	public void deleteComment(String id) {
		dcot = new DeleteCommentThread(DynamicDetailsActivity.class);
		String uri = "collection/collectionServlet";
		dcot.setGet(false);
		dcot.setUri("http://203.0.113.10:9090/plugins/" + uri);
		dcot.setParmName(new String[]{"type", "id", "state"});
		// The state parameter is always sent as "0" for removals.
		dcot.setParmValue(new String[]{"removeCollection", id, "0"});
		ApplicationContext.POOL.execute(dcot);

	}
}
