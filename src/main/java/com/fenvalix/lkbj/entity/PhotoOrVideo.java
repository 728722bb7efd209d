/*
 * Serializable media item of a bask. It holds the server file name, a video flag, a cover marker,
 * a client-side download status and a local file path. PhotoManager uploads each item from its
 * path, and ShearUtils picks the share image from type and cover.
 */
package com.fenvalix.lkbj.entity;

import java.io.Serializable;

/**
 * 晒吧的图片或视频
 */
public class PhotoOrVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer, so it can be null, unlike the int fields, which default to 0.
	 */
	private Integer id;
	// 服务器文件名
	private String url;
	// 1:视频
	private int type;
	// 视频时 0:封面图片
	private int cover;
	// 仅客户端使用 0:未下载 1:下载中 2:已下载
	private int status;
	// 本地文件路径
	private String path;

	public PhotoOrVideo() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCover() {
		return cover;
	}

	public void setCover(int cover) {
		this.cover = cover;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
