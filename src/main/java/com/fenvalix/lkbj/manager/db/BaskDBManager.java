/*
 * Writes shared-photo posts and their attached photo or video rows into the SQLite database of the
 * logged-in user. The constructor picks the database name from login preferences and stores the
 * resulting DBManager in a static field. Every save method then uses that field through
 * SQLiteTemplate. saveBasks calls saveBask for each post, and saveBask inserts the post row into
 * bask before passing its photos to savePhotoOrVideos, which links each one through main_id.
 */
package com.fenvalix.lkbj.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;

import java.util.List;

/**
 * 类BaskDBManager的实现描述：晒图DB操作类
 */
public class BaskDBManager {

	/**
	 * Static, so every getInstance call overwrites it, and all instances then write to the
	 * database chosen by the latest call.
	 */
	private static DBManager manager=null;
	
	
	private BaskDBManager(Context ctx) {
		 SharedPreferences spre =ctx.getSharedPreferences("eim_login_set", ctx.MODE_PRIVATE);//判断当前登录的是什么用户
		// When ApplicationContext.isLlUser is true the name is read under "username", otherwise
		// under "other_user"; a missing key yields null.
		String databaseName = spre.getString(ApplicationContext.isLlUser?"username":"other_user", null);		
		manager = DBManager.getInstance(ctx, databaseName);
	}
	
	/**
	 * 获取当前用户的晒图DB管理器
	 * @param ctx
	 * @return
	 */
	public static BaskDBManager getInstance(Context ctx)
	{
		return new BaskDBManager(ctx);
	}
	
	/**
	 * 保存晒图集合
	 * @param basks
	 */
	public long saveBasks(List<Bask> basks){
		for(Bask bask:basks){
			saveBask(bask);
		}
		// Always 0, whatever was saved.
		return 0;
	}
	
	/**
	 * 保存晒图信息包含图片
	 * @param bask
	 */
	public long saveBask(Bask bask){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		ContentValues cv =new ContentValues();
		cv.put("_id", bask.getId());
		cv.put("content", bask.getContent());
		cv.put("createtime", bask.getCreateTime());
		cv.put("jid", bask.getJid());
		cv.put("latitude", bask.getLatitude());
		cv.put("username", bask.getUserName());
		cv.put("lontitude", bask.getLontitude());
		cv.put("sitename", bask.getSiteName());
		cv.put("collcount", bask.getCollCount());
		cv.put("likecount", bask.getLikeCount());
		cv.put("commentcount", bask.getCommentCount());
		// The post must carry a tag, since the tag's id is read directly; isLike and isAttention
		// are stored in their text form.
		cv.put("tag", bask.getTag().getId());
		cv.put("islike", bask.isLike().toString());
		cv.put("isatt", bask.isAttention().toString());
		cv.put("rank", bask.getRank());
		st.insert("bask", cv);
		// Photos take the post's id as main_id, and the photo list must not be null because the
		// loop walks it directly.
		savePhotoOrVideos(bask.getPhotoOrVideos(),bask.getId());
		return 0;
	}
	
	/**
	 * 保存照片集合
	 * @param photoOrVideos
	 * @param mainId
	 * @return
	 */
	public long savePhotoOrVideos(List<PhotoOrVideo> photoOrVideos,Integer mainId){
		for(PhotoOrVideo photoOrVideo:photoOrVideos){
			savePhotoOrVideo(photoOrVideo,mainId);
		}
		return 0;
	}
	
	/**
	 * 保存照片
	 * @param photoOrVideo
	 * @param mainId
	 */
	public long savePhotoOrVideo(PhotoOrVideo photoOrVideo,Integer mainId){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		ContentValues cv =new ContentValues();
		cv.put("_id", photoOrVideo.getId());
		cv.put("main_id", mainId);
		cv.put("url", photoOrVideo.getUrl());
		cv.put("type", photoOrVideo.getType());
		cv.put("cover", photoOrVideo.getCover());
		cv.put("status", photoOrVideo.getStatus());
		cv.put("path", photoOrVideo.getPath());
		st.insert("photo_or_video", cv);
		return 0;
	}
	
	
}
