/*
 * Fills a share controller with a bask's text and, when one exists, an image. The four public
 * methods behave the same way, each delegating to setShareContent. The platform itself is not
 * chosen in this class. getImageUrl builds the image's download address, which
 * ConnectUtil.toServer then rewrites.
 */
package com.fenvalix.lkbj.utils;

import android.app.Activity;

import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.umeng.socialize.controller.UMSocialService;
import com.fenvalix.lib.conn.ConnectUtil;
import com.umeng.socialize.media.UMImage;

/**
 * 分享：QQ、QQ空间、微信、微信朋友圈。内容为动态的文字，图片为第一张图片或视频封面
 */
public class ShearUtils {

	public static void qqShare(Bask bask, Activity activity, UMSocialService mController) {
		setShareContent(bask, activity, mController);
	}

	public static void qzShare(Bask bask, Activity activity, UMSocialService mController) {
		setShareContent(bask, activity, mController);
	}

	public static void wxShare(Bask bask, Activity activity, UMSocialService mController) {
		setShareContent(bask, activity, mController);
	}

	public static void fCShare(Bask bask, Activity activity, UMSocialService mController) {
		setShareContent(bask, activity, mController);
	}

	private static void setShareContent(Bask bask, Activity activity, UMSocialService mController) {
		mController.setShareContent(bask.getContent());
		String url = getImageUrl(bask);
		if (url != null) {
			// The download address is passed through ConnectUtil.toServer before being wrapped in
			// a UMImage.
			mController.setShareMedia(new UMImage(activity, ConnectUtil.toServer(url)));
		}
	}

	/**
	 * 第一张图片，视频动态取封面（type 1 且 cover 0）
	 */
	private static String getImageUrl(Bask bask) {
		if (bask.getPhotoOrVideos() == null) {
			return null;
		}
		for (PhotoOrVideo photoOrVideo : bask.getPhotoOrVideos()) {
			// Returns the first item that is a photo (type not 1) or a video marked cover 0. For
			// example, [video with cover 1, photo] yields the photo's address.
			if (photoOrVideo.getType() != 1 || photoOrVideo.getCover() == 0) {
				return "http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
						+ photoOrVideo.getUrl();
			}
		}
		// Reached when the list is empty or holds only videos whose cover is not 0. The share then
		// carries text only.
		return null;
	}
}
