/*
 * Binds each Comment into a recycled comment_details row: the author's nickname and avatar, the
 * text, a follow toggle, and a nested block that lists the comment's replies. getView keeps the
 * row's views in a ViewHolder stored as the row's tag, fills them, and passes the replies to
 * addreply, which rebuilds one colored TextView per reply. The follow toggle is handled by the
 * adapter's own onClick, which flips the label and icon in place without touching the Comment, so
 * every rebind resets it. setListViewHeight is a separate helper that sizes a ListView to the full
 * height of all its items.
 */
package com.fenvalix.lkbj.adapter.person;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Comment;
import com.fenvalix.lkbj.entity.OfUserEntity;

import java.util.ArrayList;
import java.util.List;

public class CommentItemAdapter extends BasicAdapter<Comment> implements
		View.OnClickListener {

	/**
	 * Holds the row's child views so a recycled row skips findViewById. It is set as the row's tag
	 * and also as the tag of the follow area, for onClick.
	 */
	private static class ViewHolder {
		ImageView commentItemHead;
		LinearLayout commentItemInterest;
		TextView commentNickname;
		TextView commentTime;
		TextView commentText;
		ImageView commentInterestImg;
		TextView commentInterest;
		TextView friendNickname;
		TextView selfNickname;
		LinearLayout replies;
	}
	private boolean flag;
	

	/**
	 * Reading the flag also asks the list to redraw.
	 */
	public boolean isFlag() {
		notifyDataSetChanged();
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public CommentItemAdapter(Context context, ImageLoadUtils imageLoadUtils) {
		super(context, imageLoadUtils);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<Comment> commentList = getList();
		Comment comment = commentList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_details, null);
			holder.commentItemInterest = (LinearLayout) convertView
					.findViewById(R.id.comment_item_insterest);
			holder.commentInterest = (TextView) convertView
					.findViewById(R.id.comment_interest);
			holder.commentInterestImg = (ImageView) convertView
					.findViewById(R.id.comment_interest_img);
			holder.commentItemHead = (ImageView) convertView
					.findViewById(R.id.comment_item_head);
			holder.commentItemInterest = (LinearLayout) convertView
					.findViewById(R.id.comment_item_insterest);
			holder.commentNickname = (TextView) convertView
					.findViewById(R.id.comment_nickname);
			holder.friendNickname = (TextView) convertView
					.findViewById(R.id.friendNickname);
			holder.selfNickname = (TextView) convertView
					.findViewById(R.id.selfNickname);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.replies=(LinearLayout) convertView.findViewById(R.id.content_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (flag) {

		}
		holder.commentText.setText(comment.getContent());
		OfUserEntity user = comment.getUserInfo();
		// Without user info, the nickname is cleared and the avatar falls back to the local logo,
		// so a recycled row keeps nothing of its previous author.
		if (user != null) {
			holder.commentNickname.setText(user.getNick());
			imageLoadUtils.DisplayImage(user.getAvatar(),
					holder.commentItemHead);
		} else {
			holder.commentNickname.setText("");
			imageLoadUtils.DisplayImage(null, holder.commentItemHead, R.mipmap.bask_logo);
		}
		// The follow label and icon are reset on every bind, so a state toggled in onClick lasts
		// only until the row is bound again.
		holder.commentInterest.setText("关注");
		holder.commentInterestImg.setImageResource(R.mipmap.interest);

		holder.commentItemInterest.setOnClickListener(this);
		// The holder goes on the follow area's tag so onClick can reach the label and icon of the
		// tapped row.
		holder.commentItemInterest.setTag(holder);
		ArrayList<Comment> comments = comment.getComments();
		addreply(holder,comments,comment);
		return convertView;
	}

	/**
	 * Sums the measured height of every item, adds a divider between each pair, and writes the
	 * total as the ListView's height. With 3 items of 100 px and a 2 px divider that is 300 + 2 ×
	 * 2 = 304 px. A null adapter leaves the view unchanged, and the ListView must already have
	 * layout params.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Each item is built fresh, with no recycled view, and measured with unconstrained
				// specs.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		// v is the follow area, whose tag was set to the row's holder in getView.
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.commentInterest = (TextView) v
				.findViewById(R.id.comment_interest);
		holder.commentInterestImg = (ImageView) v
				.findViewById(R.id.comment_interest_img);
		switch (v.getId()) {
		case R.id.item:
			InputMethodManager m = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case R.id.comment_item_insterest:
			// The label text itself holds the state: "关注" switches to the followed icon and "已关注",
			// and any other text switches back.
			if (holder.commentInterest.getText().toString().equals("关注")) {
				holder.commentInterestImg.setImageResource(R.mipmap.interest_click);
				holder.commentInterest.setText("已关注");
			} else {
				holder.commentInterestImg.setImageResource(R.mipmap.interest);
				holder.commentInterest.setText("关注");
			}
			break;
		}
	}
	/**
	 * Builds one TextView per reply that reads "replier回复person:content", with the reply's jid and
	 * the parent comment's jid colored black. comments must not be null. For example, replier
	 * "abc" (r = 3) and person "xy" (p = 2) give "abc回复xy:...". The first span covers 0–3, and the
	 * second starts at r + 2 = 5, past the two characters "回复", and ends at 7, covering "xy".
	 */
	public void addreply(ViewHolder holder,ArrayList<Comment> comments,Comment comment) {
		// recycled rows still hold the replies of the previous item
		holder.replies.removeAllViews();
		for (int i = 0; i < comments.size(); i++) {
			Comment reply=comments.get(i);
			String replier=reply.getFormJid();
			String person=comment.getFormJid();
	        int r=replier.length(); 
	        int p = person.length();  
	        TextView textview = new TextView(context);
	        textview.setText(replier + "回复" + person + ":" + comments.get(i).getContent());
	        SpannableStringBuilder builder = new SpannableStringBuilder(textview.getText().toString());  
	        ForegroundColorSpan replierSpan = new ForegroundColorSpan(Color.BLACK);  
	        builder.setSpan(replierSpan, 0, r, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        builder.setSpan(new ForegroundColorSpan(Color.BLACK), r + 2, r + 2+p, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        textview.setText(builder);
			holder.replies.addView(textview);
			
		}
	
}}
