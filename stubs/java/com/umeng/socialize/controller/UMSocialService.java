// Stand-in for the UMeng social SDK (com.umeng.socialize), which no registry here serves.
// Nothing is sent anywhere: the share text and image and each opening of the share panel are
// kept so they can be inspected.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;
	private int openShareCount;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public synchronized void setShareContent(String content) {
		shareContent = content;
	}

	public synchronized String getShareContent() {
		return shareContent;
	}

	public synchronized void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public synchronized UMImage getShareMedia() {
		return shareMedia;
	}

	/**
	 * The SDK shows its share panel here; the stand-in only counts the call.
	 */
	public synchronized void openShare(Activity activity, boolean forceLogin) {
		openShareCount++;
	}

	public synchronized int getOpenShareCount() {
		return openShareCount;
	}
}
