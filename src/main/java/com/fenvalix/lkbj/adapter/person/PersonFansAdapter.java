/*
 * Binds fan entries to rows of the fans_item layout for a list view. getView records each fan's
 * position on the entity and reuses a recycled row, or builds one through initViewHolder, whose
 * ViewHolder caches the three child views in the row's tag. It then fills in the gender icon, the
 * nickname and the avatar.
 */
package com.fenvalix.lkbj.adapter.person;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Fans;

public class PersonFansAdapter extends BasicAdapter<Fans> implements View.OnClickListener {
	
	public PersonFansAdapter(Context context, ImageLoadUtils instanceUtils) {
		super(context, instanceUtils);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Fans fans = list.get(position);
		// The fan's index is rewritten on every bind, so it matches the row position last drawn.
		fans.setFansIndex(position);
		if (convertView == null) {
			convertView = initViewHolder();
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.fansItemNickname.setOnClickListener(this);
		// Sex 0 selects the man icon. Any other value, including unexpected ones, shows the woman
		// icon.
		if( fans.getSex() == 0){
			holder.sexTxt.setBackgroundResource(R.mipmap.man);
		}else{
			holder.sexTxt.setBackgroundResource(R.mipmap.woman);
		}
		
		String nick = fans.getNick();
		holder.fansItemNickname.setText(nick);
		imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
				+ fans.getAvatar(), holder.fansItemHead);
		return convertView;
	}

	private View initViewHolder() {
		// Rows are inflated without a parent. The holder is stored as the row's tag, so getView
		// can read it back on reuse.
		View convertView = inflater.inflate(R.layout.fans_item, null);
		ViewHolder holder = new ViewHolder();
		holder.fansItemHead = (ImageView) convertView.findViewById(R.id.fans_item_head);
		holder.fansItemNickname = (TextView) convertView.findViewById(R.id.fans_item_nickname);
		holder.sexTxt = (TextView) convertView.findViewById(R.id.sex_txt);
		convertView.setTag(holder);
		return convertView;
	}

	
	@Override
	public void onClick(View v) {
	}

	private static class ViewHolder {
		ImageView fansItemHead;
		TextView fansItemNickname;
		TextView sexTxt;
	}
}
