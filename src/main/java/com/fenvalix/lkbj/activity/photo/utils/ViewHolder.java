/*
 * Row helper for CommonAdapter: each inflated row keeps its holder in its tag, so a recycled row
 * returns the same holder. getView looks each child id up once and caches it in a SparseArray.
 * setImageByUrl sets up the shared ImageLoader on first use.
 */
package com.fenvalix.lkbj.activity.photo.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ViewHolder
{
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId)
	{
		this.mViews = new SparseArray<View>();
		// Inflated with the parent for layout params but not attached to it.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId)
	{
		if (convertView == null)
		{
			return new ViewHolder(context, parent, layoutId);
		}
		// A reused row must have been made here, since its tag is read back as the holder.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView()
	{
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取对于的控件，如果没有则加入views
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * Loads the image file at the local path url.
	 */
	public ViewHolder setImageByUrl(int viewId, String url)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The first call anywhere sets up the ImageLoader with default settings on the application
		// context.
		if (!imageLoader.isInited())
		{
			imageLoader.init(ImageLoaderConfiguration.createDefault(mConvertView.getContext().getApplicationContext()));
		}
		imageLoader.displayImage("file://" + url, (ImageView) getView(viewId));
		return this;
	}
}
