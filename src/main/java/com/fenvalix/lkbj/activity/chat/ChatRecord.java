/*
 * Shows the stored chat history with one contact, named by the "username" and "nick" intent
 * extras, and lets the user narrow it by keyword or by a picked date and time. onCreate reads the
 * extras and runs initView, which binds click handlers and may show a first batch of messages from
 * MessageManager. onCreate then installs a keyword-driven adapter that the text watcher refreshes
 * on each edit. The calendar icon opens a wheel picker, and a confirmed choice replaces the
 * adapter with messages for that time. Rows render text, image or voice content through
 * MessageIconUtils, and onPause and onDestroy stop its player.
 */
package com.fenvalix.lkbj.activity.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.utils.MessageIconUtils;
import com.fenvalix.lib.view.time.ScreenInfo;
import com.fenvalix.lib.view.time.WheelMain;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lkbj.R;

import java.util.Calendar;
import java.util.List;

/**
 * These ids are the ones AnalyzeAnnotate wires to this activity as click listener; onClick
 * switches on exactly these three.
 */
@OnClick({R.id.return_btn,R.id.calendar,R.id.empty})
public class ChatRecord extends BasicActivity implements View.OnClickListener{

	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.calendar)
	private ImageView calendar;
	@FindById(R.id.listView)
	private ListView listview;
	@FindById(R.id.chatname)
	private TextView chatname;
	@FindById(R.id.dateview)
	private LinearLayout dateview;
	@FindById(R.id.search_content)
	private EditText chat_content;
	@FindById(R.id.empty)
	private ImageButton empty;
	@FindById(R.id.datesearch)
	private TextView search;
	
	// Replaced wholesale by initView, onCreate and the time picker; the text watcher only calls
	// refreshList on whichever instance is current at that moment.
	private MsgHisListAdapter adapter;
	private MessageManager messageManager;
	private MyTextWatch myTextWatch;
	private String username,nick;
	private InputMethodManager imm;
	private WheelMain wheelMain;
	private View timepickerview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_record);
		
		// Both extras are read before initView, which uses nick for the title and username for its
		// first query.
		username = getIntent().getStringExtra("username");
		nick = getIntent().getStringExtra("nick");
		
		initView();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 0);  
        
        // The watcher is attached before the adapter below is created; it reacts only to later
        // edits, by which time adapter is set.
        myTextWatch = new MyTextWatch();
        chat_content.addTextChangedListener(myTextWatch);
		
        // Queries with an empty keyword and replaces any adapter initView set, so this result is
        // what the list shows on entry.
        List<IMMessage> msglist = messageManager.getMessageListByContent(username, "");
        adapter = new MsgHisListAdapter(context, msglist);
		listview.setAdapter(adapter);
        
        // Hides the keyboard as soon as the user starts dragging the list; other scroll states are
        // ignored.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				 switch (scrollState){
		                
		                case SCROLL_STATE_TOUCH_SCROLL:
		                   
		                    imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 0);  
		                    
		                    break ;
		                
				 }
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
        
	}
	
	@Override
	public void initView() {
		super.initView();
		// Registers this activity as the listener for the ids named in the class's @OnClick
		// annotation.
		AnalyzeAnnotate.onClick(this, this);
		
		chatname.setText("我与"+nick+"的聊天记录");
		
		// messageManager is created here, so the searches in onCreate and in the text watcher
		// depend on initView having run first.
		messageManager = MessageManager.getInstance(context);
		// Fetches messages by sender with arguments 1 and 10; a null or empty result leaves the
		// list without an adapter until onCreate sets one.
		List<IMMessage> msgList = messageManager.getMessageListByFrom(username, 1, 10);
		if (msgList != null && msgList.size() > 0) {
			
			adapter = new MsgHisListAdapter(context, msgList);
			listview.setAdapter(adapter);
			
		}
		
	}
	
	//选 择时间
	private void selectTime() {
		// Inflated fresh on each call, so each dialog gets its own picker and wheelMain refers to
		// the latest one.
		timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based (January = 0) and Calendar.HOUR_OF_DAY is the 24-hour field
		// (0–23); both go to the picker unchanged.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, h, m);
		new AlertDialog.Builder(this).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// Reads the picker's value only when the user confirms; a match
								// swaps in a new adapter, otherwise the current list stays and a
								// toast is shown.
								List<IMMessage> msglist = messageManager.getMessageListByTime(username, wheelMain.getTime());
								if (msglist != null && msglist.size() > 0) {
									
									adapter = new MsgHisListAdapter(context, msglist);
									listview.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									
								} else {
									showToast("这一天没有聊天哦");
								}
								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
			
		case R.id.calendar:
			selectTime();
			break;
		case R.id.empty:
			// Clearing the box also fires the text watcher, which re-runs the search with an empty
			// keyword.
			chat_content.setText("");
			break;

		}
		
	}
	
	private class MyTextWatch implements TextWatcher{

		@Override
		public void afterTextChanged(Editable e) {
			
			// Re-runs the content search on every edit using the full current text, not just the
			// changed characters.
			List<IMMessage> msglist = messageManager.getMessageListByContent(username, e.toString());
			// With no match the previous results stay on screen and only a toast appears.
			if (msglist!=null&&msglist.size()>0) {
				
				adapter.refreshList(msglist);
				
			} else {
				showToast("没有搜索到该关键字");
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		

	}
	
	
	private class MsgHisListAdapter extends BaseAdapter {
		private List<IMMessage> items;
		private Context context;
		private LayoutInflater inflater;

		public MsgHisListAdapter(Context context, List<IMMessage> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Keeps a reference to the given list instead of copying it, then asks the list view to
		 * redraw.
		 */
		public void refreshList(List<IMMessage> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as empty, so the list view shows no rows rather than failing.
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(context);
			final IMMessage message = items.get(position);
			Holder holder = null;
			// Recycled rows reuse the Holder stored in their tag; new rows inflate chathistoryitem
			// and cache its three TextViews.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chathistoryitem,
						null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.tvHistoryName);
				holder.time = (TextView) convertView.findViewById(R.id.tvHistoryTime);
				holder.content = (TextView) convertView.findViewById(R.id.tvMsgItem);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// message type 0: received from the other side
			if (message.getMsgType() == 0) {
				holder.name.setText(nick);
				holder.name.setTextColor(getResources().getColor(R.color.chat_nick_title));
				holder.time.setTextColor(getResources().getColor(R.color.chat_nick_title));
			} else {
				
				holder.name.setText("我");
				holder.name.setTextColor(getResources().getColor(R.color.chat_my_nick_title));
				holder.time.setTextColor(getResources().getColor(R.color.chat_my_nick_title));
			}
			// Shows only the first 19 characters of the stored time string.
			holder.time.setText(message.getTime().substring(0, 19));
			
			// These two containers are looked up on every bind; each content branch hides the one
			// it does not use, so a recycled row does not keep the previous message's image or
			// voice area.
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.msg_img_layout);
			LinearLayout voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			// content type 0: text, 1: image, 2: voice
			if(message.getContentType() == 0) {
				layout.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.GONE);
				
				MessageIconUtils.getInstance().setMsgText(context, message.getContent(), holder.content);
				holder.content.setVisibility(View.VISIBLE);
				
			} else if(message.getContentType() == 1) {
				// The image branch hands the image container to MessageIconUtils and only hides
				// the voice container itself.
				MessageIconUtils.getInstance().setMessageImage(convertView, message, holder.content, imageLoadUtils, layout);
				
				voiceLayout.setVisibility(View.GONE);
			} else if(message.getContentType() == 2) {
				layout.setVisibility(View.GONE);
				
				MessageIconUtils.getInstance().setMsgVoice(convertView, holder.content, message, voiceLayout, true, context);
			}
			
			return convertView;
		}

		class Holder {
			TextView name,time,content;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice playback started from a row when the screen leaves the foreground;
		// onDestroy repeats the call.
		MessageIconUtils.getInstance().stopPlayer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageIconUtils.getInstance().stopPlayer();
	}
	
}
