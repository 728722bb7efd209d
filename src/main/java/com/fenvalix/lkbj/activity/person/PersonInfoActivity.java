package com.fenvalix.lkbj.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.RoundImageView;
import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.personcenter.PersonCenterActivity;
import com.fenvalix.lkbj.adapter.person.PersonCollectAdapter;
import com.fenvalix.lkbj.adapter.person.PersonFansAdapter;
import com.fenvalix.lkbj.adapter.person.PersonProductionAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Fans;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.manager.bismanager.bask.BaskManager;
import com.fenvalix.lkbj.manager.bismanager.bask.MyAttentionManager;
import com.fenvalix.lkbj.manager.modifybask.ModifyBask;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerChangeListener;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Refurbish
@SendHander
@OnClick({ R.id.return_btn, R.id.person_head })
public class PersonInfoActivity extends BasicActivity implements
		ViewPagerChangeListener, View.OnClickListener, OnRefreshListener,
		OnLoadListener, AdapterView.OnItemClickListener {

	@FindById(R.id.return_btn)
	private LinearLayout returnBtn;
	@FindById(R.id.personViewPager)
	private ViewPager personViewPager;
	@FindById(R.id.top_layout)
	private LinearLayout topLayout;
	@FindById(R.id.view_pager_title)
	private LinearLayout titlesLayout;
	@FindById(R.id.idnumber)
	private TextView baskNumberTxt;
	@FindById(R.id.person_head)
	private RoundImageView personHead;
	@FindById(R.id.nickname)
	private TextView nickname;

	@FindById(R.id.return_btn)
	private LinearLayout return_btn;

	// Counts shown in the tab titles; set together from the dynamicNum reply (code 51) and lowered
	// locally when a collection (19) or fan (85) is removed.
	private int baskCount;
	private int collCount;
	private int fansCount;

	private ViewPagerManager pageManager;
	private LayoutInflater inflater;
	// Formatted tab titles, index-aligned with views and adapters; after each change the list is
	// passed to pageManager.setTitles again.
	private ArrayList<String> titles = new ArrayList<String>();// 顶部文字
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<BasicAdapter> adapters = new ArrayList<BasicAdapter>();
	// Format patterns from the string array; each is given one int count through String.format, so
	// each must accept one integer argument.
	private String[] titleArray;
	// Instantiated by position in getAdapter, so the order must match the title array: 0 posts, 1
	// collections, 2 fans (cast to PersonFansAdapter in setFansAtt).
	private Class<?>[] adapterClasses = { PersonProductionAdapter.class,
			PersonCollectAdapter.class, PersonFansAdapter.class };
	// Next page number for posts (0) and collections (1), starting at 1. There is no slot for the
	// fans tab, so lookups with index 2 throw and are caught where they occur, or are skipped by
	// the length check in onLoad.
	private int[] pages = { 1, 1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		// Must be set before initView, which inflates one list layout per tab.
		this.inflater = getLayoutInflater();
		initView();
		// The count request is answered as dynamicNum (code 51), which replaces the zero counts
		// set in initView.
		BaskManager.getMyBask(getClass(), getUname(), pages[0]);
		BaskManager.getMyCount(getClass(), getUname());

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats the header fill from initView, so avatar, nick or username changes made on
		// another screen show after returning.
		imageLoadUtils
				.DisplayImage(
						"http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
								+ ApplicationContext.getLoginConfig().getAvatar(),
						personHead);
		nickname.setText(ApplicationContext.getLoginConfig().getNick());
		baskNumberTxt.setText("晒号："
				+ ApplicationContext.getLoginConfig().getUsername());
	}

	@Override
	public void initView() {
		super.initView();

		AnalyzeAnnotate.onClick(this, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("modify");
		filter.addAction("add_att");
		filter.addAction("remove_att");
		// receiver is a field initialized with the instance, so it already exists here; it stays
		// registered until onDestroy.
		registerReceiver(receiver, filter);

		imageLoadUtils
				.DisplayImage(
						"http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
								+ ApplicationContext.getLoginConfig().getAvatar(),
						personHead);
		personHead.setOnClickListener(this);
		nickname.setText(ApplicationContext.getLoginConfig().getNick());
		baskNumberTxt.setText("晒号："
				+ ApplicationContext.getLoginConfig().getUsername());
		titleArray = getResources().getStringArray(
				R.array.persion_title_strings);

		// i indexes both titleArray and adapterClasses, so the title array must not have more
		// entries than adapterClasses.
		int i = 0;
		for (String string : titleArray) {
			// Every title starts with count 0 until the count reply arrives.
			String title = String.format(string, 0);
			titles.add(title);

			LoadListViewRef slv = (LoadListViewRef) inflater.inflate(
					R.layout.person_listview, null);

			BasicAdapter<?> adapter = getAdapter(i);
			slv.setAdapter(adapter);
			slv.setOnRefreshListener(this);
			slv.setOnLoadListener(this);
			slv.setResultSize(0);
			slv.setView(topLayout, titlesLayout);

			adapters.add(adapter);
			views.add(slv);
			i++;
		}

		// Built after the loop so it receives the complete views and titles lists.
		pageManager = new ViewPagerManager(views, titles, context,
				personViewPager, titlesLayout, R.mipmap.per_select,
				R.mipmap.per_no_select);
		pageManager.setChangeListener(this);
		((LoadListViewRef) views.get(2)).setOnItemClickListener(this);

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void pageChange(int index) {
		// Fetches a tab's data only when its adapter has no list or no items, so returning to a
		// loaded tab does not reload it. The replies come back as codes 34 (posts), 68
		// (collections) and 17 (fans).
		BasicAdapter adapter = adapters.get(index);
		switch (index) {
		case 0:
			if (adapter.getList() == null || adapter.getCount() == 0)
				BaskManager.getMyBask(getClass(), getUname(), pages[0]);
			break;
		case 1:
			if (adapter.getList() == null || adapter.getCount() == 0)
				ModifyBask.getInstance()
						.collectList(getUname(), pages[index]);
			break;
		case 2:
			if (adapter.getList() == null || adapter.getCount() == 0)
				MyAttentionManager.searchMyVisitor(getClass(), getUname());
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		// Opens the profile center with the current avatar path under the imgPath extra.
		case R.id.person_head:
			Intent intent = new Intent();
			intent.setClass(context, PersonCenterActivity.class);
			intent.putExtra("imgPath", ApplicationContext.getLoginConfig().getAvatar());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops all queued messages, so results posted by callBack are not handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		// unregisterReceiver throws if the receiver was never registered, for example when
		// initView stopped early; the exception is only printed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BasicAdapter<?> getAdapter(int i) {
		// The last public constructor with at least one parameter is chosen. It must accept
		// (context, imageLoadUtils), because those are the only arguments passed. A class with
		// only a no-argument constructor leaves constructor null.
		Constructor<?>[] constructors = adapterClasses[i].getConstructors();

		Constructor<?> constructor = null;
		int paramsLength;
		for (int j = 0; j < constructors.length; j++) {
			Annotation[][] annotations = constructors[j]
					.getParameterAnnotations();
			// The parameter annotation array has one entry per parameter, so this length is the
			// parameter count.
			paramsLength = annotations.length;
			if (paramsLength > 0)
				constructor = constructors[j];
		}
		Class<?>[] types = constructor.getParameterTypes();// 得到构造方法参数类型
		try {
			return (BasicAdapter) adapterClasses[i].getConstructor(types).newInstance(
					context, imageLoadUtils);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Every caught reflection failure ends here, so the tab gets a null adapter.
		return null;
	}

	// Keeps the lists in step with changes made on other screens: modify reloads the first page of
	// posts, and add_att and remove_att change the follow flag of one fan.
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("modify")) {
				// Resetting to page 1 makes setLoadOrRefresh replace the post list instead of
				// appending to it.
				pages[0] = 1;
				BaskManager
						.getMyBask(PersonInfoActivity.class, getUname(), pages[0]);
			} else if ("add_att".equals(action)) { // 添加关注
				// The flag stored is 0 for add_att and 1 for remove_att.
				setFansAtt(intent, 0);
			} else if ("remove_att".equals(action)) { // 取消关注
				setFansAtt(intent, 1);
			}
		}
	};

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setFansAtt(Intent intent, int isAtt) {
		// The incoming Fans carries its own list position through getFansIndex and replaces the
		// entry at that position.
		Object extra = intent.getSerializableExtra("fans");
		if (!(extra instanceof Fans))
			return;
		Fans fans = (Fans) extra;
		PersonFansAdapter adapter = (PersonFansAdapter) adapters.get(2);
		List list = adapter.getList();
		int index = fans.getFansIndex();
		// Returns without change when the fans list is not loaded or the index is out of range,
		// e.g. index 5 with 3 loaded fans.
		if (list == null || index < 0 || index >= list.size())
			return;
		fans.setIsAtt(isAtt);
		list.set(index, fans);
	}

	public synchronized void callBack(Map<String, Object> map) {

		// Unboxed, so a map without a code entry throws NullPointerException.
		int code = (Integer) map.get("code");
		// Successful replies (code 0) are dispatched by type; deleteBask also passes on failure so
		// it can post 21.
		if (code == 0 || "deleteBask".equals(map.get("type"))) {
			String type = (String) map.get("type");
			// 我的晒吧
			if (type == "searchMyBask") {

				@SuppressWarnings("unchecked")
				ArrayList<Bask> baskArray = (ArrayList<Bask>) map.get("bask");
				OsMessage message = new OsMessage();
				Message msg = message.getMessage(getClass(), baskArray, 34);
				handler.sendMessage(msg);
			} else if(type == "dynamicNum"){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> dynamicNumMap = (HashMap<String, Object>) map;
				OsMessage message = new OsMessage();
				Message msg = message.getMessage(getClass(), dynamicNumMap, 51);
				handler.sendMessage(msg);
			}else if (type == "searchMyFans") { // 搜索粉丝
				@SuppressWarnings("unchecked")
				ArrayList<Fans> fansList = (ArrayList<Fans>) map.get("Fans");
				OsMessage message = new OsMessage();
				Message msg = message.getMessage(getClass(), fansList, 17);
				handler.sendMessage(msg);
			} else if (type == "collectstate") {
				@SuppressWarnings("unchecked")
				ArrayList<Bask> collectList = (ArrayList<Bask>) map
						.get("collectList");
				OsMessage message = new OsMessage();
				Message msg = message.getMessage(getClass(), collectList, 68);
				handler.sendMessage(msg);
			}

			// ctype 1 undoes a like and posts 18; ctype 2 undoes a collection and posts 19, e.g.
			// collCount 4 becomes 3 on the Bask. Any other ctype leaves code -1 and posts the
			// unchanged bask with it.
			if ("removeCollection".equals(type)) {// 取消赞
				code = -1;
				int ctype;
				Bask bask = (Bask) map.get("bask");
				ctype = (Integer) map.get("ctype");
				switch (ctype) {
				case 1:
					bask.setLike(false);
					bask.setLikeCount(bask.getLikeCount() - 1);
					code = 18;
					break;
				case 2:
					bask.setColl(false);
					bask.setCollCount(bask.getCollCount() - 1);
					code = 19;
					break;
				}
				OsMessage omsg = new OsMessage();
				Message msg = omsg.getMessage(getClass(), bask, code);
				handler.sendMessage(msg);
			}

			else if (type.equals("AddFocus")) {
				Bask bask = (Bask) map.get("bask");
				if (bask.isAttention()) {
					bask.setAttention(false);
				} else {
					bask.setAttention(true);
				}
				OsMessage omsg = new OsMessage();
				Message msg = omsg.getMessage(getClass(), bask, 18);
				handler.sendMessage(msg);
			}

			else if ("deleteBask".equals(type)) {
				Bask bask = (Bask) map.get("bask");
				if (code == 0)
					code = 20;
				else
					code = 21;
				OsMessage omsg = new OsMessage();
				Message msg = omsg.getMessage(getClass(), bask, code);
				handler.sendMessage(msg);
			} else if ("addCollection".equals(type)) {// 加赞

				code = -1;
				int ctype;
				Bask bask = (Bask) map.get("bask");
				ctype = (Integer) map.get("ctype");
				switch (ctype) {
				case 1:
					bask.setLike(true);
					bask.setLikeCount(bask.getLikeCount() + 1);
					code = 18;
					break;
				case 2:
					bask.setColl(true);
					bask.setCollCount(bask.getCollCount() + 1);
					code = 18;
					break;
				}
				OsMessage omsg = new OsMessage();
				Message msg = omsg.getMessage(getClass(), bask, code);
				handler.sendMessage(msg);
			}
		} else if (code == 1) {
			OsMessage message = new OsMessage();
			Message msg = message.getMessage(getClass(), code);
			handler.sendMessage(msg);
		}

		else if (code == -1) {
			OsMessage message = new OsMessage();
			Message msg = message.getMessage(getClass(), code);
			handler.sendMessage(msg);
		}
	}

	// Handles one posted result by msg.what; msg.obj is the OsMessage wrapper whose getObject
	// returns the payload.
	public void todo(Message msg) {
		OsMessage osMessage = (OsMessage) msg.obj;
		switch (msg.what) {
		case -1:
			T.showShort(context, "请求网络失败");
			break;
		// Ends the current tab's refresh and load states; result size is 1 if its adapter has
		// items, else 0.
		case 1:
			LoadListViewRef lvf = (LoadListViewRef) views.get(pageManager
					.getCurrIndex());
			if (adapters.get(pageManager.getCurrIndex()).getCount() > 0)
				lvf.setResultSize(1);
			else
				lvf.setResultSize(0);
			lvf.onLoadComplete();
			lvf.onRefreshComplete();
			break;
		case 17:
			List<Fans> fansList =(List<Fans>) osMessage.getObject();
			setLoadOrRefresh(2, fansList);
			
			break;
		// Always targets the collection adapter (index 1), replacing the item at the Bask's own
		// getBaskIndex position.
		case 18:
			Bask bask = (Bask) osMessage.getObject();
			BasicAdapter adapter2 = adapters.get(1);
			adapter2.getList().set(bask.getBaskIndex(), bask);
			adapter2.notifyDataSetChanged();
			break;
		// Removes the Bask by equality, then lowers collCount and reformats that title, e.g. 7
		// becomes a title formatted with 6.
		case 19:
			Bask bask1 = (Bask) osMessage.getObject();
			BasicAdapter adapter3 = adapters.get(1);
			adapter3.getList().remove(bask1);
			collCount--;
			titles.set(1, String.format(titleArray[1], collCount));
			pageManager.setTitles(titles, pageManager.getCurrIndex());
			adapter3.notifyDataSetChanged();
			break;
		// Removes the deleted Bask and asks for fresh counts, which come back as 51 and rebuild
		// all titles.
		case 20:
			adapters.get(0).getList().remove(osMessage.getObject());
			adapters.get(0).notifyDataSetChanged();
			BaskManager.getMyCount(getClass(), getUname());
			break;
		case 21:
			T.showShort(context, "删除失败，请稍后再试");
			break;
		case 34:
			// 我的晒吧数据
			ArrayList<Bask> baskArray = (ArrayList<Bask>) osMessage.getObject();
			setLoadOrRefresh(0, baskArray);
			break;
		// Removes a fan by equality, lowers fansCount and reformats the fans title.
		case 85:
			Fans fans = (Fans) osMessage.getObject();
			  BasicAdapter adapter = adapters.get(2); // 粉丝adapter
			  adapter.getList().remove(fans);
			  // 根据操作对计数递减并更新标题
			  fansCount--; // 改变计数
			  String fansc = String.format(titleArray[2], fansCount);
			  titles.set(2, fansc);
			  pageManager.setTitles(titles, pageManager.getCurrIndex());
			 
			break;
		// Rebuilds all three titles from one reply; each count is unboxed, so baskCount, collCount
		// and fansCount must all be present.
		case 51:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dynamicNumMap = (HashMap<String, Object>) osMessage.getObject();
			baskCount = (Integer) dynamicNumMap.get("baskCount");
			collCount = (Integer) dynamicNumMap.get("collCount");
			fansCount= (Integer) dynamicNumMap.get("fansCount");
			titles.clear(); //先清空数组
			String title = String.format(titleArray[0], baskCount);
			String title1 = String.format(titleArray[1], collCount);
			String title2 = String.format(titleArray[2], fansCount);
			      titles.add(title);
			      titles.add(title1);
			      titles.add(title2);
			    pageManager.setTitles(titles, pageManager.getCurrIndex());
			break;
		// Collection page reply, routed to adapter 1.
		case 68:
			ArrayList<Bask> collectList = (ArrayList<Bask>) osMessage
					.getObject();
			setLoadOrRefresh(1, collectList);
			break;
		}
	}

	@Override
	public void onRefresh() {
		try {
			pages[pageManager.getCurrIndex()] = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapters.get(pageManager.getCurrIndex()).getList()
				.clear();
		adapters.get(pageManager.getCurrIndex()).notifyDataSetChanged();
		switch (pageManager.getCurrIndex()) {
		case 0:
			BaskManager.getMyBask(PersonInfoActivity.class, getUname(), pages[0]);
			break;
		case 1:
			ModifyBask.getInstance().collectList(
					getUname(), pages[1]);
			break;
		case 2:
			MyAttentionManager.searchMyVisitor(getClass(), getUname());// 搜索粉丝数据
			break;
		}
		LoadListViewRef lvf = ((LoadListViewRef) views.get(pageManager
				.getCurrIndex()));
		// Runs right away, before the reply arrives. setLoadOrRefresh ends it again when data comes
		// back.
		lvf.onRefreshComplete();
	}

	@Override
	public void onLoad() {
		// the fans page has no paging counter
		if (pageManager.getCurrIndex() < pages.length)
			pages[pageManager.getCurrIndex()]++;
		switch (pageManager.getCurrIndex()) {
		case 0:
			BaskManager.getMyBask(getClass(), getUname(), pages[0]);
			break;
		case 1:
			ModifyBask.getInstance().collectList(
					getUname(), pages[1]);
			break;
		}
	}

	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private synchronized void setLoadOrRefresh(int index, List list) {

		int page = -1;
		try {
			page = pages[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicAdapter adapter = adapters.get(index);
		if (page != 1 && index != 2) {
			adapter.addList(list);
		} else {
			adapter.setList(list);
		}
		LoadListViewRef lvf = ((LoadListViewRef) views.get(index));
		lvf.setResultSize(list.size());
		lvf.onRefreshComplete();
		lvf.onLoadComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of fan positions: position 1 opens fan 0, and position 0 or
		// rows past the list are ignored.
		int i = position - 1;
		if (i < 0 || i >= adapters.get(2).getCount())
			return;
		Fans fans = (Fans) adapters.get(2).getItem(i);
		Intent intent = new Intent();
		intent.setClass(context, PersonalDataActivity.class);
		// Copies the fan's fields into a user entity for the profile screen and also passes the
		// Fans itself under the fans extra.
		OfUserEntity userEntity = new OfUserEntity();
		userEntity.setAvatar(fans.getAvatar());
		userEntity.setName(fans.getName());
		userEntity.setUsername(fans.getUsername());
		userEntity.setNick(fans.getNick());
		userEntity.setAtt(fans.isAtt());
		userEntity.setSex(fans.getSex());
		intent.putExtra("user", userEntity);
		intent.putExtra("fans", fans);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 257 with a bask extra is handled; the returned Bask replaces the entry
		// at its getBaskIndex in the current tab, except on the fans tab.
		if (resultCode == 257) {
			Bask bask = (Bask) data.getSerializableExtra("bask");
			if (bask != null) {
				int index = pageManager.getCurrIndex();
				if (index == 2)
					return;
				adapters.get(index).getList().set(bask.getBaskIndex(), bask);
				adapters.get(index).notifyDataSetChanged();
			}
		}
	}
}
