package com.fenvalix.lkbj.activity.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.pojo.LatelyContacts;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.utils.StringUtil;
import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lib.view.slideview.ListViewonSingleTapUpListenner;
import com.fenvalix.lib.view.slideview.OnDeleteListioner;
import com.fenvalix.lib.view.slideview.SlideListView;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.chat.ChatActivity;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.adapter.notice.NoticeAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerChangeListener;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerManager;

import java.util.ArrayList;
import java.util.List;

@OnClick({R.id.return_btn})
@SendHander
@Refurbish
public class NoticeActivity extends BasicActivity implements View.OnClickListener, OnLoadListener, OnRefreshListener, ViewPagerChangeListener, AdapterView.OnItemClickListener {
	@FindById(R.id.return_btn)
	private LinearLayout returnBtn;//返回按钮

    /**
     * VIewpager 标题下滑线
     */
    @FindById(R.id.view_pager_title)
    private LinearLayout viewPagerTitle;
	@FindById(R.id.notice_viewPager)
	private ViewPager noticeViewPager;

    private ArrayList<String> titles = new ArrayList<String>();

    private ViewPagerManager pagerManager;

    /**
     * 各列表当前页码
     */
    private int[] page = new int[] {1, 1};

    /**
     * 消息列表适配器
     */
    private ArrayList<BasicAdapter> noticeAdapters = new ArrayList<BasicAdapter>();
    private ArrayList<View> views = new ArrayList<View>();
    private LayoutInflater inflater;
    private MessageManager messageManager;
    private NoticeManager noticeManager;
    private boolean isChatMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);

        inflater = LayoutInflater.from(this);
        initView();
        noticeManager = NoticeManager.getInstance(context);
        messageManager = MessageManager.getInstance(context);
      //获取消息
        final List<Notice> notices = noticeManager.getNoticeListByTypeAndPage(
          2, page[0], 10);
        noticeAdapters.get(0).setList(notices);
        LoadListViewRef lrv = (LoadListViewRef) views.get(0);
        lrv.onLoadComplete();
        lrv.setResultSize(notices.size());
      //注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_sys_msg");
		filter.addAction("roster.newmessage");
		registerReceiver(msgReceiver, filter);

		isChatMsg = getIntent().getBooleanExtra("flag", false);
		//聊天
        if (isChatMsg) {
            pagerManager.setCurrIndex(1);
        }

		isChatMsg = getIntent().getBooleanExtra("flag", false);
		if (isChatMsg) {
			pagerManager.setCurrIndex(1);
		}
	}

	@Override
	public void initView() {
		super.initView();
        AnalyzeAnnotate.onClick(this, this);
        String[] titleArray =  getResources().getStringArray(R.array.notice_title_strings);
        //循环创建多个listView
        for (String string : titleArray) {
            titles.add(string);
            SlideListView lrview = (SlideListView) inflater.inflate(R.layout.slide_list_view, null);
            NoticeAdapter adapter = new NoticeAdapter(context, imageLoadUtils);
            noticeAdapters.add(adapter);
            lrview.setAdapter(adapter);
			lrview.setOnRefreshListener(this);
			lrview.setOnLoadListener(this);
            lrview.setOnItemClickListener(this);
			lrview.setDeleteListener(onDeleteListener);
			lrview.setSingleTapUpListener(new ListViewonSingleTapUpListenner() {
				@Override
				public void onSingleTapUp() {
				}
			});
            views.add(lrview);
        }

		pagerManager = new ViewPagerManager(views, titles, context, noticeViewPager, viewPagerTitle);
		pagerManager.setChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRefresh();
		setTitleCount();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.return_btn://返回
				finish();
				break;

			case R.id.delete_action://删除按钮
				onDeleteListener.onDelete((Integer) v.getTag());
				break;

			default:
				break;
		}
	}

	/**
	 * 刷新监听
	 */
	public void onRefresh() {
		page[pagerManager.getCurrIndex()] = 1;
		if (pagerManager.getCurrIndex() == 0) {
			List<Notice> notices = noticeManager.getNoticeListByTypeAndPage(
                2, page[pagerManager.getCurrIndex()], 10);
			noticeAdapters.get(0).setList(notices);
			noticeAdapters.get(0).notifyDataSetChanged();
            LoadListViewRef lrv = (LoadListViewRef) views.get(0);
            lrv.onRefreshComplete();
            lrv.setResultSize(notices.size());
		} else {
            List<LatelyContacts> latelyContacts = MessageManager.getInstance(context).searchContacts();
            noticeAdapters.get(1).setList(latelyContacts);
            noticeAdapters.get(1).notifyDataSetChanged();
            LoadListViewRef lrv = (LoadListViewRef) views.get(1);
            lrv.onRefreshComplete();

            if (latelyContacts != null && latelyContacts.size() > 0) {
                lrv.setResultSize(1);
            } else {
                lrv.setResultSize(0);
            }
		}

	}


	/**
	 * 加载监听
	 */
	public void onLoad() {
		page[pagerManager.getCurrIndex()]++;
		if (pagerManager.getCurrIndex() == 0) {
			List<Notice> notices = noticeManager.getNoticeListByTypeAndPage(
                2, page[pagerManager.getCurrIndex()], 10);
			noticeAdapters.get(0).addList(notices);
			noticeAdapters.get(0).notifyDataSetChanged();
			LoadListViewRef lrv = (LoadListViewRef) views.get(0);
			lrv.onLoadComplete();
			lrv.setResultSize(notices.size());
		}
	}

	/**
	 * 页面切换监听
	 *
	 * @param index
	 */
	public void pageChange(int index) {
		BasicAdapter adapter = noticeAdapters.get(index);
		switch (index) {
			case 0:
				if (adapter.getList() == null || adapter.getList().size() == 0) {
					List<Notice> notices = noticeManager.getNoticeListByTypeAndPage(
                        2, page[0], 10);
					noticeAdapters.get(0).setList(notices);

					LoadListViewRef lrv = (LoadListViewRef) views.get(0);
					lrv.onLoadComplete();
					lrv.setResultSize(notices.size());
				}
				break;
            case 1:
                if (adapter.getList() == null || adapter.getList().size() == 0) {
                	//获取联系人
                    List<LatelyContacts> latelyContacts = MessageManager.getInstance(context).searchContacts();
                    noticeAdapters.get(1).setList(latelyContacts);
                    LoadListViewRef lrv = (LoadListViewRef) views.get(1);
                    lrv.onLoadComplete();
                    
                    if (latelyContacts != null && latelyContacts.size() > 0) {
                      lrv.setResultSize(1);
                    } else { lrv.setResultSize(0); }
                    
                }
                break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pos = position - 1;

		if (pos < 0 || pos >= noticeAdapters.get(pagerManager.getCurrIndex()).getCount()){
			return;
		}

		int index = pagerManager.getCurrIndex();
		if (index == 0) {
			Notice notice = (Notice) noticeAdapters.get(index).getList().get(pos);
			noticeManager.updateStatus(notice.getId(), 0);
			Intent intent = new Intent();
			switch (notice.getNoticeType()) {
				case 4:
				case 6://打开动态详情
					Bask bask = JsonUtil.GSONBUILDER.fromJson(notice.getContent(),Bask.class);
					bask.getUser().setUser(getLoginConfig());
					intent.setClass(context, DynamicDetailsActivity.class);
					intent.putExtra("bask", bask);
					intent.putExtra("is_check_delete", true);
					startActivity(intent);
              break;
          
          case 5://打开个人资料
            intent.setClass(context, PersonalDataActivity.class);
            OfUserEntity userEntity = new OfUserEntity();
            userEntity.setAvatar(notice.getName() + ".avatar");
            userEntity.setName(notice.getName());
            userEntity.setUsername(notice.getUsername());
            userEntity.setNick(notice.getNick());
            userEntity.setAtt(false);
            userEntity.setSex(0);
            intent.putExtra("user", userEntity);
            startActivity(intent);
            break;

				default:
				break;
			}

		} else {
			LatelyContacts contacts = (LatelyContacts) noticeAdapters.get(index)
				.getList().get(pos);
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			
			OfUserEntity user = new OfUserEntity();
			user.setAvatar(contacts.getUserName() + ".avatar");
			user.setNick(contacts.getContactsName());
			user.setUsername(StringUtil.getUserNameByJid(contacts.getFromJid()));
			user.setName(contacts.getUserName());
			intent.putExtra("user", user);
			startActivity(intent);
			messageManager.modifyUnread(contacts.getUserName(), 0, contacts.getContentType());
		}
	}

	/**
	 * 删除监听
	 */
	private OnDeleteListioner onDeleteListener = new OnDeleteListioner() {
		@Override
		public void onDelete(int position) {
			int index = pagerManager.getCurrIndex();
			NoticeAdapter adapter = (NoticeAdapter) noticeAdapters.get(index);
			Object obj = adapter.getList().get(position);
			if (index == 0) {
				Notice notice = (Notice) obj;
                noticeManager.delById(notice.getId());
			} else {
				LatelyContacts contacts = (LatelyContacts) obj;
				messageManager.delLatelyContacts(contacts.getUserName());
			}
			adapter.getList().remove(position);
			adapter.notifyDataSetChanged();
			SlideListView listView = (SlideListView) views.get(index);
			listView.deleteItem();
		}

		@Override
		public boolean isCandelete(int position) {
			return true;
		}

		@Override
		public void onBack() {

		}
	};

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action_sys_msg".equals(action)) { //Notice
				Notice notice = (Notice) intent.getSerializableExtra("notice");
				@SuppressWarnings("unchecked")
				List<Notice> notices = (List<Notice>) noticeAdapters.get(0).getList();
				notices.add(0, notice);
				noticeAdapters.get(0).notifyDataSetChanged();
			} else if ("roster.newmessage".equals(action)) { //IM
				List<LatelyContacts> latelyContacts = MessageManager.getInstance(context).searchContacts(); 
				
				noticeAdapters.get(1).setList(latelyContacts);
				noticeAdapters.get(1).notifyDataSetChanged();
				
				LoadListViewRef lrv = (LoadListViewRef) views.get(1);
				lrv.onRefreshComplete();
				if (latelyContacts != null && latelyContacts.size() > 0) {
				  lrv.setResultSize(1);
				} else { lrv.setResultSize(0); }
				
			} 

			setTitleCount();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 设置标题的消息数量
	 */
	private void setTitleCount() {
		int msgCount = noticeManager.getMessageCount();
		int noticeCount = noticeManager.getNoticeCount();
		if (msgCount > 0) {
			pagerManager.setLeftText(1, msgCount + "");
		} else {
			pagerManager.setLeftText(1, null);
		}
		if (noticeCount > 0) {
			pagerManager.setLeftText(0, noticeCount + "");
		} else {
			pagerManager.setLeftText(0, null);
		}
	}
}
