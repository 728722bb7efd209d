/*
 * Turns a list of IMMessage objects into chat rows for a ListView. getView inflates an incoming
 * row when msgType is 0 and an outgoing row otherwise, loads the avatar through ImageLoadUtils,
 * and fills the body by content type in msgType. setTimeView decides from the previous item
 * whether the row shows a timestamp, so the rows depend on the list order. refreshList swaps in a
 * new list, redraws, and scrolls to the newest entry, and the adapter receives clicks on every
 * avatar.
 */
package com.fenvalix.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.utils.DateUtils;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.utils.MessageIconUtils;
import com.fenvalix.lkbj.R;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<IMMessage> items;
	private ImageLoadUtils imageLoadUtils;
	private LayoutInflater inflater;
	private ListView adapterList;
	/**
	 * When true, incoming rows show the sender's nickname label and use the nickname as the avatar
	 * tag; when false (the default) the label stays hidden and the tag is the sender's sub-JID.
	 */
	private boolean showNickName=false;
	private VCard vCard;

	public MessageAdapter(Context context, List<IMMessage> items,ListView adapterList,ImageLoadUtils imageLoadUtils) {
		this.context = context;
		this.items = items;
		this.adapterList = adapterList;
		this.imageLoadUtils=imageLoadUtils;
	}

	public MessageAdapter(Context context, List<IMMessage> items,ListView adapterList,VCard vCard,ImageLoadUtils imageLoadUtils) {
		this.context = context;
		this.items = items;
		this.adapterList = adapterList;
		this.imageLoadUtils=imageLoadUtils;
		this.vCard=vCard;
	}

	public boolean isShowNickName() {
		return showNickName;
	}

	public void setShowNickName(boolean showNickName) {
		this.showNickName = showNickName;
	}

	/**
	 * A null argument is ignored, so the current list and scroll position stay as they are.
	 */
	public void refreshList(List<IMMessage> items) {
		if (items != null) {
			this.items = items;
			this.notifyDataSetChanged();
			// The selection moves to the last index so the newest message is visible after each
			// refresh.
			adapterList.setSelection(items.size() - 1);
		}

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of throwing.
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check here, so an out-of-range position throws the List's
		// IndexOutOfBoundsException.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * If the message time is blank, the date view is not touched at all and keeps whatever
	 * visibility the row's layout gives it.
	 */
	private void setTimeView(View convertView,IMMessage message,int position){
		String timeStr=message.getTime();
		if(!StringUtils.isBlank(timeStr)){
			// The time is parsed and formatted with the same pattern, so the first row shows it in
			// the form yyyy-MM-dd HH:mm.
			Date date=DateUtils.parseDateString(timeStr, "yyyy-MM-dd HH:mm");
			timeStr=DateUtils.formatDate(date, "yyyy-MM-dd HH:mm");
			TextView dateView=(TextView)convertView.findViewById(R.id.formclient_row_date);
			// The view is hidden before the checks run, so a parse failure that is caught below
			// leaves it hidden.
			dateView.setVisibility(View.GONE);
			if(position>0){
				IMMessage imMessage=items.get(position-1);
				Date time=DateUtils.parseDateString(imMessage.getTime(), "yyyy-MM-dd HH:mm");
				try {
					long timeLong=time.getTime();
					long dateLong=date.getTime();
					Long l=dateLong-timeLong;
					if(l<0){
						dateView.setVisibility(View.GONE);
					}else{
						// The view only shows when at least three whole minutes have passed since
						// the previous message: 10:00 to 10:02 gives 120000 ms, then 120 s, 2 min
						// and 2/3 = 0, so it stays hidden; 10:03 gives 3/3 = 1, so it shows.
						if(Long.valueOf(l/1000/60/3).intValue()>0){
							Long day=DateUtils.getDistanceDays(date,new Date());
							// Messages more than one day away from now also show month and day,
							// and closer ones show only the hour and minute.
							if(day>1) {
								dateView.setText(DateUtils.formatDate(date, "MM-dd HH:mm"));
							}else{
								dateView.setText(DateUtils.formatDate(date, "HH:mm"));
							}
							dateView.setVisibility(View.VISIBLE);
						}else{
							dateView.setVisibility(View.GONE);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}else{
				// The first row has no message before it, so it always shows its full timestamp.
				dateView.setText(timeStr);
				dateView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IMMessage message = this.items.get(position);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (items.size() - 1 == position) {
			System.out.println(position);
		}
		View view=null;
		ImageView fromHead=null;
		// Any msgType other than 0 is drawn as an outgoing row with the logged-in user's avatar.
		if (message.getMsgType() == 0) {
			view = inflater.inflate(R.layout.formclient_chat_in,null);
			String nickName=null;
			if(showNickName){
				TextView textView=(TextView)view.findViewById(R.id.user_name);
				textView.setText(message.getNickName());
				nickName=message.getNickName();
				textView.setVisibility(View.VISIBLE);
			}else{
				nickName=message.getFromSubJid();
			}
			fromHead=(ImageView)view.findViewById(R.id.from_head);
			// The tag stored here is the string that onClick reads back from the clicked avatar.
			fromHead.setTag(nickName);
			imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+message.getUserName()+".avatar",fromHead);
		}else{
			view = inflater.inflate(R.layout.formclient_chat_out,null);
			fromHead=(ImageView)view.findViewById(R.id.from_head);
			fromHead.setTag(ApplicationContext.getLoginConfig().getUname());
			imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="+ApplicationContext.getLoginConfig().getUname()+".avatar",fromHead);
		}
		TextView msgView = (TextView) view
				.findViewById(R.id.formclient_row_msg);
		this.msgType(view, message, msgView);
		setTimeView(view, message,position);
		fromHead.setOnClickListener(this);

		return view;
	}

	private void msgType(View convertView, IMMessage message, TextView msgView) {
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.msg_img_layout);
		LinearLayout voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
		// Content types other than 0, 1 and 2 leave msgView and both layouts as inflated.
		switch (message.getContentType()) {
		/**
		 * 文字消息
		 */
		case 0:
			MessageIconUtils.getInstance().setMsgText(context,
					message.getContent(), msgView);
			break;
		/**
		 * 图片消息
		 */
		case 1:
			MessageIconUtils.getInstance().setMessageImage(convertView,message,msgView,imageLoadUtils,layout);
			break;
		/**
		 * 语音消息
		 */
		case 2:
			MessageIconUtils.getInstance().setMsgVoice(convertView,msgView,message,voiceLayout,false,context);

			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The cast assumes every clicked view was tagged with a String in getView.
		String tag=(String)v.getTag();
		Intent intent=new Intent();
	}
}
