// Stand-in for the UMeng social SDK (com.umeng.socialize), which no registry here serves.
package com.umeng.socialize.bean;

public class SocializeConfig {

	public void setPlatforms(SHARE_MEDIA... medias) {
	}
}
