/*
 * Shows a fixed five rows of a fan work list from fans_opus_item, binding no item data. getView
 * only caches the row views and routes taps on four layouts back to this adapter. onClick toggles
 * the like and collect icons, using each layout's selected flag as the only record of that state,
 * and opens a share prompt popup for the share layout. The popup is kept in a field that each
 * share tap replaces.
 */
package com.fenvalix.lkbj.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;

public class FansBaskAdapter extends BasicAdapter<String> implements View.OnClickListener {
    private SharedPreferences likesp;
    private PopupWindow popupWindow;

    public FansBaskAdapter(Context context, ImageLoadUtils imageloadutils) {
        super(context, imageloadutils);
    }

    @Override
    public int getCount() {
        // The count is fixed at five whatever the list holds, so getView's position is never used
        // to read data.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewfans holder;
        if (convertView == null) {
            holder = new Viewfans();
            convertView = inflater.inflate(R.layout.fans_opus_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.baskimg = (ImageView) convertView.findViewById(R.id.imageViewBask);
            holder.collectcount = (TextView) convertView.findViewById(R.id.textCollectCount);
            holder.contentcount = (TextView) convertView.findViewById(R.id.textContentCount);
            holder.likecount = (TextView) convertView.findViewById(R.id.textLikeCount);
            holder.nick = (TextView) convertView.findViewById(R.id.textViewNick);
            holder.time = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.txt = (TextView) convertView.findViewById(R.id.textViewtxt);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.likeLayout);
            holder.collectLayout = (LinearLayout) convertView.findViewById(R.id.collectLayout);
            holder.imageViewBubble = (ImageView) convertView.findViewById(R.id.imageViewBubble);
            holder.imageViewLike = (ImageView) convertView.findViewById(R.id.imageViewLike);
            holder.imageViewCollect = (ImageView) convertView.findViewById(R.id.imageViewCollect);
            holder.worksShare = ((LinearLayout) convertView.findViewById(R.id.worksShare));
            convertView.setTag(holder);
        } else {
            holder = (Viewfans) convertView.getTag();
        }
        // Listeners are set on every bind, not only on inflation, and all point at this adapter,
        // which tells the taps apart by view id.
        holder.worksShare.setOnClickListener(this);
        holder.commentLayout.setOnClickListener(this);
        holder.likeLayout.setOnClickListener(this);
        holder.collectLayout.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A throwaway holder. The icons are looked up inside the tapped layout, so imageViewLike
        // must be a descendant of likeLayout and imageViewCollect a descendant of collectLayout,
        // or the lookup returns null.
        Viewfans holder = new Viewfans();
        holder.imageViewLike = (ImageView) view.findViewById(R.id.imageViewLike);
        holder.imageViewCollect = (ImageView) view.findViewById(R.id.imageViewCollect);
        switch (view.getId()) {
            case R.id.likeLayout:
                // The tapped layout keeps its own state in its selected flag, so each row's like
                // and collect toggle apart from the others.
                if (view.isSelected()) {
                    view.setSelected(false);
                    holder.imageViewLike.setImageResource(R.mipmap.like);
                } else {
                    view.setSelected(true);
                    holder.imageViewLike.setImageResource(R.mipmap.like_click);
                }
                break;
            case R.id.collectLayout:
                // Same toggle as likes: a selected layout becomes unselected with the plain
                // collect icon, otherwise it becomes selected with collect_click.
                if (view.isSelected()) {
                    view.setSelected(false);
                    holder.imageViewCollect.setImageResource(R.mipmap.collect);
                } else {
                    view.setSelected(true);
                    holder.imageViewCollect.setImageResource(R.mipmap.collect_click);
                }
                break;
            case R.id.worksShare:
                View popupview = inflater.inflate(R.layout.share_prompt, null);
                // The last argument makes the popup focusable, so it receives key events such as
                // back.
                popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                // A background drawable is set so that touches outside the popup and the back key
                // can dismiss it.
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete_round_background));
                // With BOTTOM gravity the y offset of 20 lifts the popup 20 pixels above the
                // bottom edge, centred horizontally.
                popupWindow.showAtLocation(popupview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
                break;
        }
    }

    /**
     * Row view cache kept in each row's tag for getView; onClick also builds one as scratch space
     * for the two icon lookups.
     */
    public class Viewfans {
        ImageView avatar;//头像
        ImageView baskimg;//晒吧
        ImageView imageViewBubble;//评论气泡图标
        ImageView imageViewLike;//喜欢图标
        ImageView imageViewCollect;//收藏图标
        TextView contentcount;
        TextView likecount;
        TextView collectcount;
        TextView nick;
        TextView time;
        TextView txt;
        LinearLayout commentLayout;// 评论布局
        LinearLayout likeLayout;   //喜欢布局
        LinearLayout collectLayout; //收藏布局
        LinearLayout worksShare;//分享布局
    }
}
