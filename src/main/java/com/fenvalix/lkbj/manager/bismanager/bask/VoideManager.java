/*
 * Singleton that uploads a video bask together with its cover image. pushVideo checks both files,
 * then queues a file-carrying POST on the shared pool, with results going to VideoActivity. A true
 * return means only that the request was queued, not that the upload succeeded.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.bask.VideoActivity;
import com.fenvalix.lkbj.run.bask.BaskLikeRun;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoideManager implements Manager
{
	private VoideManager(){};
	public static VoideManager getInitVoideManager(){
		return VoideManagerHolder.VOIDE_MANAGER;
	}
	//发布视频动态，视频和封面分别为video、cover，结果交给VideoActivity；文件不存在时不发送并返回false
	public boolean pushVideo(String username,String videoPath,String coverPath,int tag,String content){
		// A null path throws NullPointerException here, before the file check runs.
		File video = new File(videoPath);
		File cover = new File(coverPath);
		// isFile is false for missing paths and for directories. Either case for either file stops
		// the upload with nothing queued.
		if (!video.isFile() || !cover.isFile()) {
			return false;
		}
		BaskLikeRun baskLikeRun = new BaskLikeRun(VideoActivity.class);
		baskLikeRun.setGet(false);
		baskLikeRun.setUri("http://203.0.113.10:9090/plugins/bask/baskServlet");
		baskLikeRun.setFile(true);
		Map<String,File> filesMap = new HashMap<String,File>();
		filesMap.put("video", video);
		filesMap.put("cover", cover);
		Map<String,String> params = new HashMap<String,String>();
		params.put("type", "addVideo");
		params.put("username", username);
		params.put("content", content);
		// The int tag is sent in decimal form, so tag 3 becomes "3".
		params.put("tag", tag+"");
		baskLikeRun.setParameters(params);
		baskLikeRun.setFilesMap(filesMap);
		ApplicationContext.POOL.execute(baskLikeRun);
		return true;
	}
	private static class VoideManagerHolder{
		 public static final VoideManager VOIDE_MANAGER = new VoideManager();
	}

}
