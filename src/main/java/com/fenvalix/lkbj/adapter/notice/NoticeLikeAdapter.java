/*
 * Shows a fixed five rows of like_support_item, caching the avatar, comment, nick and time views
 * in a holder stored as each row's tag. No item data is bound, so every row shows only what the
 * layout itself holds.
 */
package com.fenvalix.lkbj.adapter.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;

public class NoticeLikeAdapter extends BasicAdapter<String> {
    public NoticeLikeAdapter(Context context, ImageLoadUtils imageLoadUtils) {
        super(context, imageLoadUtils);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.like_support_item, null);
            viewHolder.likeavatar = (ImageView) convertView.findViewById(R.id.likeavatar);
            viewHolder.likecomm = (TextView) convertView.findViewById(R.id.likecomm);
            viewHolder.likeNick = (TextView) convertView.findViewById(R.id.likeNick);
            viewHolder.likeTime = (TextView) convertView.findViewById(R.id.likeTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the view cache is set up here; the holder's views are never filled, so rows keep
        // their inflated content.
        return convertView;
    }

    private static class ViewHolder {
        ImageView likeavatar;
        TextView likecomm;
        TextView likeTime;
        TextView likeNick;
    }

    @Override
    public int getCount() {
        // The count is fixed at five, independent of the list.
        return 5;
    }
}
