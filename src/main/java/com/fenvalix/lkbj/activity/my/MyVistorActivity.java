package com.fenvalix.lkbj.activity.my;

import android.content.Intent;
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
import java.util.Map;

@Refurbish
@SendHander
@OnClick({R.id.return_btn})
public class MyVistorActivity extends BasicActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnLoadListener,OnRefreshListener{
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.vistorlist)
	private LoadListViewRef listview;
	private PersonFansAdapter adapter;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vistor);
		initView();
		// The cast expects the cache to return an ArrayList; cache type 0 is the one callBack
		// saves into.
		ArrayList<Fans> fanslist = (ArrayList<Fans>) FansDbManager.getInstance(context).searchFansList(0);
		adapter.setList(fanslist);
		adapter.notifyDataSetChanged();
		listview.setResultSize(fanslist.size());
		listview.onLoadComplete();
	}
	@Override
	public void initView() {
		super.initView(); 
		AnalyzeAnnotate.onClick(this, this);
		adapter = new PersonFansAdapter(context, imageLoadUtils);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnLoadListener(this);
		listview.setOnRefreshListener(this);
		initData();
	}
	private void initData() {
		MyAttentionManager.searchMyVisitor(MyVistorActivity.class, getUname());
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
	public synchronized void callBack(Map<String, Object> obj) {
		int code = (Integer) obj.get("code");
		ArrayList<Fans> list = (ArrayList<Fans>) obj.get("Fans");
		OsMessage osMessage = new OsMessage();
		Message message = osMessage.getMessage(getClass(), list, code);
		handler.sendMessage(message);
		// The list is saved under type 0 whatever the code is.
		FansDbManager.getInstance(context).saveFansList(list,0);
	}

	@SuppressWarnings("unchecked")
	public synchronized void todo(Message message) {
		OsMessage osMessage = (OsMessage) message.obj;
		ArrayList<Fans> list = null;
		switch (message.what) {
		case 0:
			// Case 0 replaces the adapter's whole list with the reply.
			list = (ArrayList<Fans>) osMessage.getObject();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			listview.setResultSize(list.size());
			break;
		case 1:
			// 1 means rows are showing, 0 means none; for example, an empty or null list gives 0.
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
		// Runs after every case, including codes not listed.
		listview.onLoadComplete();
		listview.onRefreshComplete();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Position 1 maps to item 0; position 0 and positions past the last item open nothing.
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
			// The follow flag comes from the visitor row, since a visitor may or may not be
			// followed.
			entity.setAtt(fans.isAtt());
			entity.setSex(fans.getSex());
			intent.putExtra("user", entity);
			startActivity(intent);
		}
	}
	@Override
	public void onLoad() {
		MyAttentionManager.searchMyVisitor(MyVistorActivity.class, getUname());
	}
	@Override
	public void onRefresh() {
		MyAttentionManager.searchMyVisitor(MyVistorActivity.class, getUname());
	}
}
