/*
 * Loads user profile vCards over the XMPP connection and mirrors them into the ofvcard table of
 * the per-user database. getInstance(Context) creates the single static instance and must run
 * before the no-argument getInstance. Loading a vCard also writes it to the table and caches it in
 * ContactsManager.vcards. Saving goes to the server first, then reloads the card and stores the
 * result.
 */
package com.fenvalix.lib.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.contacts.ContactsManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 类名称：UserManager
 */
public class UserManager {

	private static UserManager userManager = null;

	/**
	 * 获取与控制数据库连接和放开等操作的上下文环境
	 */
	private static DBManager manager = null;

	/**
	 * private Constructor
	 */
	private UserManager(Context context) {
		// The database name depends on ApplicationContext.isLlUser: it is either the stored
		// username or the stored other_user value from eim_login_set.
		SharedPreferences sharedPre=context.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        String databaseName=sharedPre.getString(
        		ApplicationContext.isLlUser?"username"
        				:"other_user", null);
		manager = DBManager.getInstance(context,databaseName);
	}

	/**
	 * 初始化用户管理器
	 * @param context 上下文环境
	 */
	public static UserManager getInstance(Context context){
		if(userManager == null){
			userManager = new UserManager(context);
		}
		return userManager;
	}
	
	/**
	 * 获取用户管理器
	 * @throws Exception 
	 */
	public static UserManager getInstance() throws Exception {
		// Throws NullPointerException until getInstance(Context) has run once.
		if(userManager == null){
			throw new NullPointerException("用户管理器没有被初始化");
		}
		return userManager;
	}
	
	/**
	 * 获取用户个人信息
	 * @param jid 帐号
	 * @return
	 */
	public VCard getUserVCard(String jid){
		XMPPConnection xmppConn = XmppConnectionManager.getInstance().getConnection();
		VCard vcard=new VCard();
		// On failure the exception is only printed and the new VCard is still returned. A load
		// failure skips both the table and the cache, and a saveUser failure skips the cache.
		try {
			vcard.load(xmppConn,jid);
			saveUser(vcard,jid);
			ContactsManager.vcards.put(jid,vcard);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcard;
	}
	
	/**
	 * 保存用户个人信息
	 * @param vCard 个人信息
	 * @return
	 */
	public VCard saveUserVCard(VCard vCard){
		XMPPConnection xmppConn = XmppConnectionManager.getInstance().getConnection();
		try {
			// The card is loaded back from the server, and that load already stores and caches it.
			// The following saveUser call then updates the same row again. Any failure prints the
			// error and returns null.
			vCard.save(xmppConn);
			VCard savedCard = getUserVCard(vCard.getJabberId());
			saveUser(savedCard,savedCard.getJabberId());
			return savedCard;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取用户头像信息
	 * @param jid 用户jid
	 * @return 返回头像字节数据缓冲流
	 */
	public InputStream getUserImage(String jid){
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		InputStream avatarStream=null;
		try {
			System.out.println("获取用户头像信息: "+jid);
			VCard vcard=new VCard();
			
			vcard.load(connection,jid);
			// Returns null when the card has no avatar or when loading fails. Otherwise it returns
			// a stream over the avatar bytes.
			if(vcard==null||vcard.getAvatar()==null){
				avatarStream = null;
			}else{
				avatarStream= new ByteArrayInputStream(vcard.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatarStream;
	}
	
	/**
	 * 保存用户信息
	 * @param card 个人信息
	 * @param jid 帐号
	 * @throws Exception
	 */
	public void saveUser(VCard card,String jid) throws Exception{
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// A null card is ignored. For example, if ofvcard already holds one row whose username
		// equals jid, count is 1 and that row is updated. With 0 rows a new row is inserted.
		if (card != null) {
			Integer count = st.getCount("select * from ofvcard where username=?",new String[]{jid});
			if (count != null && count > 0) {
				modifyUser(card,jid);
			} else {
				insertUser(card,jid);
			}
		}
	}
	
	/**
     * 修改单个用户
     * @param card 个人信息
     * @param jid 帐号
     */
	private void modifyUser(VCard card,String jid){
		if (card != null) {
			try {
				SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
				ContentValues values = new ContentValues();
				values.put("avatar",card.getAvatar());
				values.put("address", card.getField("address"));
				values.put("nick", card.getNickName());
				values.put("username", jid);
				values.put("birthday", card.getField("birthday"));
				values.put("sex", card.getField("sex"));
				// The table column desc is filled from the vCard field DESC. The other columns
				// share their field's name.
				values.put("desc", card.getField("DESC"));
				values.put("introduce", card.getField("introduce"));
				values.put("hobby", card.getField("hobby"));
				
				// Update errors are printed and swallowed, so saveUser returns normally even when
				// the row was not changed.
				st.updateById("ofvcard", "username",jid, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 插入单个用户数据
     * @param card 个人信息
     * @param jid 帐号
	 * @throws Exception 
     */
	private void insertUser(VCard card,String jid) throws Exception{
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
    	try{
    		ContentValues values = new ContentValues();
			values.put("avatar",card.getAvatar());
			values.put("address", card.getField("address"));
			values.put("nick", card.getNickName());
			values.put("username", jid);
			values.put("birthday", card.getField("birthday"));
			values.put("sex", card.getField("sex"));
			values.put("desc", card.getField("DESC"));
			values.put("introduce", card.getField("introduce"));
			values.put("hobby", card.getField("hobby"));
    		st.insert("ofvcard", values);
    	}catch(Exception e){
    		e.printStackTrace();
    		// Unlike modifyUser, this method wraps insert errors with a message prefix and
    		// rethrows them, so saveUser fails for its caller.
    		throw new Exception("保存用户信息错误" + e.getMessage());
    	}
    }
}
