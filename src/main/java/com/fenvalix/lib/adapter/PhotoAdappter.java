/*
 * Shows the pictures of one PhotoAibum in a grid, one cell per PhotoItem in its bit list. Each
 * cell has an image loaded from the item's path and a checkbox that mirrors the item's selection
 * flag. Count and items are read from the album's list on every call, so changes to that list
 * appear once the adapter is told its data changed.
 */
package com.fenvalix.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenvalix.lib.pojo.PhotoAibum;
import com.fenvalix.lib.pojo.PhotoItem;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;

/**
 * 相册图片网格，选中的图片打勾
 */
public class PhotoAdappter extends BaseAdapter {

    private Context context;
    private PhotoAibum aibum;
    private ImageLoadUtils imageLoadUtils;

    public PhotoAdappter(Context context, PhotoAibum aibum) {
        this.context = context;
        this.aibum = aibum;
        imageLoadUtils = new ImageLoadUtils(context);
    }

    @Override
    public int getCount() {
        return aibum.getBitList().size();
    }

    @Override
    public Object getItem(int position) {
        return aibum.getBitList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.core_photo_grid_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.core_photo_img);
            holder.select = (CheckBox) convertView.findViewById(R.id.core_photo_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoItem item = aibum.getBitList().get(position);
        imageLoadUtils.DisplayPath(item.getPath(), holder.img);
        holder.select.setChecked(item.isSelect());
        return convertView;
    }

    /**
     * Caches the two child views in the cell's tag, so findViewById runs only when a cell is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView img;
        CheckBox select;
    }
}
