/*
 * Popup listing image folders, each row showing a preview image, the folder name and its image
 * count. A tap passes the tapped folder to the OnImageDirSelected given at construction. The
 * adapter holds the same datas list, so a row position is also the index into that list.
 */
package com.fenvalix.lkbj.activity.photo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.bean.ImageFloder;
import com.fenvalix.lkbj.activity.photo.utils.CommonAdapter;
import com.fenvalix.lkbj.activity.photo.utils.ViewHolder;

import java.util.List;

/**
 * Lists the image folders; a tap hands the folder to OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends PopupWindow
{
	private ListView mListDir;

	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(final Context context, int height, final List<ImageFloder> datas,
			OnImageDirSelected imageDirSelected)
	{
		// The content view is inflated without a parent; the popup is full width, uses the
		// caller's height and is focusable.
		super(LayoutInflater.from(context).inflate(R.layout.photo_list_dir, null),
				ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		this.mImageDirSelected = imageDirSelected;
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		setOutsideTouchable(true);
		mListDir = (ListView) getContentView().findViewById(R.id.photo_dir_list);
		mListDir.setAdapter(new CommonAdapter<ImageFloder>(context, datas, R.layout.photo_list_dir_item)
		{
			@Override
			public void convert(ViewHolder helper, ImageFloder item)
			{
				// The placeholder is set first so a recycled row does not keep the previous
				// folder's image while the new one loads.
				helper.setImageResource(R.id.photo_dir_item_image, R.mipmap.pictures_no);
				helper.setImageByUrl(R.id.photo_dir_item_image, item.getFirstImagePath());
				TextView name = helper.getView(R.id.photo_dir_item_name);
				name.setText(item.getName());
				TextView count = helper.getView(R.id.photo_dir_item_count);
				// The count is placed into the publish_dir_count string resource.
				count.setText(context.getString(R.string.publish_dir_count, item.getCount()));
			}
		});
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// With no listener, taps do nothing.
				if (mImageDirSelected != null)
				{
					mImageDirSelected.selected(datas.get(position));
				}
			}
		});
	}

	public interface OnImageDirSelected
	{
		void selected(ImageFloder folder);
	}
}
