/*
 * Grid adapter over image path strings: each cell shows a placeholder, loads the image for its
 * path, clears any color filter, keeps the path as the tag and sends clicks to the host activity.
 */
package com.fenvalix.lkbj.activity.photo;

import android.content.Context;
import android.widget.ImageView;

import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.utils.CommonAdapter;
import com.fenvalix.lkbj.activity.photo.utils.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	
	private Context context;
	
	private boolean two;
	
	private int index;

	public PhotoAdapter(Context context, List<String> mDatas, int itemLayoutId,boolean two,int index)
	{
		super(context, mDatas, itemLayoutId);
		this.context=context;
		this.two=two;
		this.index=index;
	}

	@Override
	public void convert(ViewHolder helper, final String item)
	{
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
		// 设置图片
        helper.setImageByUrl(R.id.id_item_image, item);

        final ImageView mImageView = helper.getView(R.id.id_item_image);

        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setTag(item);
        // The cast requires the context to be a PhotoActivity; any other context throws
        // ClassCastException.
        mImageView.setOnClickListener((PhotoActivity) context);
	}

	
}
