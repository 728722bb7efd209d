/*
 * Holds one image folder's path, the path of its first image and its image count.
 */
package com.fenvalix.lkbj.activity.photo.bean;

public class ImageFloder
{
	/**
	 * 图片的文件夹路径
	 */
	private String dir;

	/**
	 * 第一张图片的路径
	 */
	private String firstImagePath;

	/**
	 * 图片的数量
	 */
	private int count;

	public String getDir()
	{
		return dir;
	}

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	public String getName()
	{
		// Returns the text after the last '/', e.g. "/sdcard/DCIM" gives "DCIM"; a path without
		// '/' is returned whole.
		return dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath()
	{
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath)
	{
		this.firstImagePath = firstImagePath;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
