package com.fenvalix.lkbj.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.adapter.person.PersonFansAdapter;
import com.fenvalix.lkbj.entity.Fans;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.manager.bismanager.bask.MyAttentionManager;
import com.fenvalix.lkbj.manager.db.FansDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Refurbish
@SendHander
@OnClick({R.id.return_btn})
public class MyAttentionActivity extends BasicActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,OnLoadListener,OnRefreshListener{
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.attentionlist)
	private LoadListViewRef listview;
	// Created in initView, so it exists before onCreate fills it from the cache.
	private PersonFansAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention);
		initView();
		// Cache type 1 is the same type callBack saves search results under, so the screen shows
		// the last saved list without waiting on the request initData started.
		List<Fans> fanslist = FansDbManager.getInstance(context).searchFansList(1);
		adapter.setList(fanslist);
		listview.setResultSize(fanslist.size());
		listview.onLoadComplete();
		listview.onRefreshComplete();
		adapter.notifyDataSetChanged();
		// Unregistered in onDestroy; both actions carry a serialized Fans under the "fans" extra,
		// which readFans unpacks.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("add_att");
		intentFilter.addAction("remove_att");
		registerReceiver(receiver, intentFilter);
	}
	@Override
	public void initView() {
		super.initView(); 
		AnalyzeAnnotate.onClick(this, this);
		adapter = new PersonFansAdapter(this, imageLoadUtils);
		listview.setOnItemClickListener(this);
		listview.setOnLoadListener(this);
		listview.setOnRefreshListener(this);
		listview.setAdapter(adapter);
		// Only sends the request; the reply comes back later through callBack.
		initData();
	}
	private void initData() {
		MyAttentionManager.searchMyAttention(MyAttentionActivity.class, getUname());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();

			break;
		}
	}
	@SuppressWarnings("unchecked")
	public void callBack(Map<String, Object> obj) {
		String type = (String) obj.get("type");
		OsMessage osMessage = new OsMessage();
		if ("searchMyFans".equals(type)) {
			int code = (Integer) obj.get("code");
			Message message = osMessage.getMessage(getClass(), obj, code);
			handler.sendMessage(message);
			ArrayList<Fans> list = (ArrayList<Fans>) obj.get("Fans");
			FansDbManager.getInstance(context).saveFansList(list,1);
		}else{
			//取消关注
			int code = (Integer) obj.get("code");
			// Code 0 is treated as success and becomes what 257, so the row leaves the cache and
			// the screen; any other code becomes 258.
			if (code==0) {
				Message message = osMessage.getMessage(getClass(), obj, 257);
				handler.sendMessage(message);
				Fans fans = (Fans) obj.get("bask");
				FansDbManager.getInstance(context).deleteFans(fans,1);
			}else{
				Message message = osMessage.getMessage(getClass(), obj, 258);
				handler.sendMessage(message);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void todo(Message message) {
		OsMessage osMessage = (OsMessage) message.obj;
		Map<String, Object> map = null;
		switch (message.what) {
		case 0:
			map = (Map<String, Object>) osMessage.getObject();
			ArrayList<Fans> list = (ArrayList<Fans>) map.get("Fans");
			adapter.setList(list);
			listview.setResultSize(list.size());
			adapter.notifyDataSetChanged();
			break;
		//取消关注成功后移除该用户
		case 257:
			map = (Map<String, Object>) osMessage.getObject();
			Fans fans = (Fans) map.get("bask");
			// Removes by object equality with the Fans from the reply, not by position.
			adapter.getList().remove(fans);
			adapter.notifyDataSetChanged();
			break;
		case 258:
			
			map = (Map<String, Object>) osMessage.getObject();
			Fans fans2 = (Fans) map.get("bask");
			// Sets the row's sub field to 231 and redraws, leaving the row in the list.
			fans2.setSub(231);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			// Result size 1 or 0 only tells the list whether any rows exist; for example, 5 cached
			// rows give 1, an empty or null list gives 0.
			if (adapter.getList()!=null&&adapter.getList().size()>0) {
				listview.setResultSize(1);
			}else{
				listview.setResultSize(0);
			}
			break;
		case -1:

			if (adapter.getList()!=null&&adapter.getList().size()>0) {
				listview.setResultSize(1);
			}else{
				listview.setResultSize(0);
			}
			T.showShort(context, "网络连接异常或服务器无响应");
			break;
		}
		listview.onLoadComplete();
		listview.onRefreshComplete();
		stopProgressDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action  = intent.getAction();
			if (adapter == null || adapter.getList() == null) {
				return;
			}
			if ("add_att".equals(action)) {
				Fans fans = readFans(intent);
				if (fans == null) {
					return;
				}
				int index = fans.getFansIndex();
				// Insert allows index equal to size, which appends: with 3 rows, index 3 adds at
				// the end and index 4 is ignored.
				if (index >= 0 && index <= adapter.getList().size()) {
					adapter.getList().add(index, fans);
					adapter.notifyDataSetChanged();
				}
			}else if("remove_att".equals(action)){
				Fans fans = readFans(intent);
				if (fans == null) {
					return;
				}
				int index = fans.getFansIndex();
				// Remove needs index strictly below size: with 3 rows, index 3 is ignored.
				if (index >= 0 && index < adapter.getList().size()) {
					adapter.getList().remove(index);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	// Returns null when the extra is missing, is not a Fans, or cannot be read, so the receiver
	// can just ignore the broadcast.
	private Fans readFans(Intent intent) {
		try {
			Object extra = intent.getSerializableExtra("fans");
			return extra instanceof Fans ? (Fans) extra : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// The list view's position is one ahead of the adapter's: position 1 opens item 0, and
		// position 0 matches no item, so nothing opens.
		position--;
		if (position>=0&&position<adapter.getCount()) {
			Fans fans = adapter.getItem(position);
			Intent intent = new Intent();
			intent.setClass(context, PersonalDataActivity.class);
			OfUserEntity entity = new OfUserEntity();
			entity.setAvatar(fans.getAvatar());
			entity.setName(fans.getName());
			entity.setUsername(fans.getUsername());
			entity.setNick(fans.getNick());
			// Every user on this list is marked as followed.
			entity.setAtt(true);
			entity.setSex(fans.getSex());
			intent.putExtra("user", entity);
			// The row goes along under the same "fans" key that the broadcasts read back.
			intent.putExtra("fans", fans);
			startActivity(intent);
		}
	}
	@Override
	public void onLoad() {
		MyAttentionManager.searchMyAttention(MyAttentionActivity.class, getUname());
	}
	@Override
	public void onRefresh() {
		MyAttentionManager.searchMyAttention(MyAttentionActivity.class, getUname());
	}
	
}
