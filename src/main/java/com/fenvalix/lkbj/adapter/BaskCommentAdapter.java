/*
 * Lists comments as flat rows, each showing the commenter's nick, the nick of the comment it
 * answers and its text. getView finds the answered comment by id in the adapter's own list, so a
 * reply shows its parent's nick only when that parent is loaded in the same list. setData,
 * addreply and addView instead build nested layouts by appending rows or TextViews into a
 * ViewHolder's replies container. These need the holder's replies and nickname views to be set by
 * the caller, since getView fills only the four row TextViews.
 */
package com.fenvalix.lkbj.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Comment;
import com.fenvalix.lkbj.entity.OfUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaskCommentAdapter extends BasicAdapter<Comment> implements View.OnClickListener {
    private boolean first = false;

    public BaskCommentAdapter(Context context, ImageLoadUtils imageloadutils) {
        super(context, imageloadutils);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<Comment> commentList = getList();
        ViewHolder holder;
        Comment comment = commentList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bask_comment_item1, null);
            holder.replier = (TextView) convertView.findViewById(R.id.replayperson);
            holder.person = (TextView) convertView.findViewById(R.id.person);
            holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
            holder.separator = (TextView) convertView.findViewById(R.id.corn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Linear scan for the parent: the comment whose id equals paterId supplies the nick. The
        // loop does not stop at a match, so with duplicate ids the last one wins, and with no
        // match nick stays empty. Each row bind costs one pass over the whole list.
        String nick = "";
        for (Comment re : commentList) {
            if (re.getId() == comment.getPaterId()) {
                nick = re.getUserInfo().getNick();
            }
        }
        // A paterId of 0 marks a top-level comment. Example: a comment with paterId 3, where
        // comment 3 is by "Bo", reads replier, "回复", "Bo", content; a top-level one reads replier,
        // ":", content. Both branches set person and separator because a recycled row keeps the
        // previous item's text.
        if (comment.getPaterId() != 0) {
            holder.separator.setText("回复");
            holder.person.setText(nick);
        } else {
            holder.person.setText("");
            holder.separator.setText(":");
        }
        holder.replier.setText(comment.getUserInfo().getNick());
        holder.contentText.setText(comment.getContent());
        first = true;
        return convertView;
    }

    private static class ViewHolder {
        ImageView itemHead;
        TextView nickname;
        TextView contentText;
        LinearLayout replies; // 回复布局
        TextView separator;
        TextView replier;
        TextView person;
    }

    /**
     * Inflates one row per comment into holder.replies, then recurses into nested comments. The
     * recursion depth equals the nesting depth. A non-null list gives the colon form; null gives
     * "回复：" followed by personal.
     */
    private void addView(Comment comment, ViewHolder holder, ArrayList<Comment> comments, String personal) {
        // Each call inflates a fresh row with no parent, so nothing is recycled here;
        // holder.replies must be non-null before the row is appended.
        View convertView = inflater.inflate(R.layout.bask_comment_item1, null);
        TextView replier = (TextView) convertView.findViewById(R.id.replayperson);
        TextView person = (TextView) convertView.findViewById(R.id.person);
        TextView contentText = (TextView) convertView.findViewById(R.id.comment_content);
        TextView separator = (TextView) convertView.findViewById(R.id.corn);
        if (comments != null) {
            separator.setText(":");
            person.setText("");
        } else {
            separator.setText("回复：");
            person.setText(personal);
        }
        replier.setText(comment.getUserInfo().getNick());
        contentText.setText(comment.getContent());
        holder.replies.addView(convertView);
        // Children are passed their parent's non-null list, so every nested row takes the colon
        // form. Rows are appended depth-first: A with children B and C, where B has child D, gives
        // rows A, B, D, C.
        if (comment.getComments() != null && comment.getComments().size() > 0) {
            for (Comment com : comment.getComments()) {
                addView(com, holder, comment.getComments(), null);
            }
        }
    }

    /**
     * Fills the top-level comment's text and its "nick:" label, then hands the direct replies to
     * addreply. A null user leaves nickname untouched, and a null reply list adds nothing.
     */
    public void setData(ViewHolder holder, Comment comment) {
        holder.contentText.setText(comment.getContent());
        OfUserEntity user = comment.getUserInfo();
        if (user != null) {
            holder.nickname.setText(user.getNick() + ":");
        }
        ArrayList<Comment> comments = comment.getComments();
        addreply(holder, comments, comment);
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        v.getId();
    }

    /**
     * Adds one TextView per reply to holder.replies, with the text "replier回复author:content". Both
     * nicks are coloured with comment_content_color.
     */
    public void addreply(ViewHolder holder, ArrayList<Comment> comments, Comment comment) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment reply = comments.get(i);
                String replier = reply.getUserInfo().getNick();
                String person = comment.getUserInfo().getNick();
                // Lengths measure the nicks as they appear at the start of the text; a blank or
                // null nick gives 0, which makes that span empty.
                int s1 = 0;
                if (StringUtils.isNotBlank(replier)) {
                    s1 = replier.length();
                }
                int s2 = 0;
                if (StringUtils.isNotBlank(person)) {
                    s2 = person.length();
                }
                TextView text = new TextView(context);
                text.setTextSize(18);
                text.setText(replier + "回复" + person + ":" + reply.getContent());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text.getText().toString());
                int color = context.getResources().getColor(R.color.comment_content_color);
                // Two span objects are needed even though the colour is the same: calling setSpan
                // with an object that is already attached only moves it, so reusing one would drop
                // the first range.
                ForegroundColorSpan replierSpan = new ForegroundColorSpan(color);
                ForegroundColorSpan authorSpan = new ForegroundColorSpan(color);
                spannableStringBuilder.setSpan(replierSpan, 0, s1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The author span starts after the replier and the two-character "回复". Example:
                // "Ann" and "Bo" give "Ann回复Bo:hi", with spans covering 0–3 and 5–7.
                spannableStringBuilder.setSpan(authorSpan, s1 + 2, s1 + 2 + s2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setText(spannableStringBuilder);
                holder.replies.addView(text);
            }
        }

    }
}
