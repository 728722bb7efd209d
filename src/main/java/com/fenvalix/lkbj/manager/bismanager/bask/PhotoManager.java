/*
 * Singleton that uploads a photo bask to the bask servlet as a POST carrying files. pushPhoto
 * turns the bask's media list into named file parts and adds the text fields. It queues a
 * BaskLikeRun on the shared pool.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.bask.PhotoPushActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.run.bask.BaskLikeRun;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoManager implements Manager
{
	private PhotoManager(){};
	public static PhotoManager getInitPhotoManager(){
		return PhotoManagerHolder.PHOTO_MANAGER;
	}
	//发布图片动态，图片为img0、img1…，结果交给PhotoPushActivity
	public void pushPhoto(Bask bask){
		BaskLikeRun baskLikeRun = new BaskLikeRun(PhotoPushActivity.class);
		baskLikeRun.setGet(false);
		baskLikeRun.setUri("http://203.0.113.10:9090/plugins/bask/baskServlet");
		baskLikeRun.setFile(true);
		// LinkedHashMap keeps the parts in list order; for example, three photos become img0, img1
		// and img2 in that sequence.
		Map<String,File> filesMap = new LinkedHashMap<String,File>();
		List<PhotoOrVideo> photoOrVideos = bask.getPhotoOrVideos();
		for (int i = 0; i < photoOrVideos.size(); i++) {
			// Each item needs a local path. new File with a null path throws NullPointerException
			// on the caller's thread.
			filesMap.put("img" + i, new File(photoOrVideos.get(i).getPath()));
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("type", "addBask");
		params.put("username", bask.getUserName());
		params.put("content", bask.getContent());
		// The bask's tag must be non-null, because its id is read here and sent as a string.
		params.put("tag", bask.getTag().getId()+"");
		baskLikeRun.setParameters(params);
		baskLikeRun.setFilesMap(filesMap);
		ApplicationContext.POOL.execute(baskLikeRun);
	}
	private static class PhotoManagerHolder{
		 public static final PhotoManager PHOTO_MANAGER = new PhotoManager();
	}

}
