package com.fenvalix.lkbj.activity.bask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.my.MyAttentionActivity;
import com.fenvalix.lkbj.activity.my.MyVistorActivity;
import com.fenvalix.lkbj.activity.notice.NoticeActivity;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.activity.setting.SettingActivity;
import com.fenvalix.lkbj.adapter.BaskAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.manager.bismanager.bask.BaskManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableVersionManager;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerChangeListener;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 晒吧首页：最新、热门、关注三页动态
 */
@Refurbish
@SendHander
@OnClick({ R.id.bask_me_btn, R.id.bask_notice_btn, R.id.bask_photo_btn, R.id.bask_video_btn,
		R.id.bask_attention_btn, R.id.bask_vistor_btn, R.id.bask_setting_btn })
public class BaskActivity extends BasicActivity implements ViewPagerChangeListener,
		View.OnClickListener, OnRefreshListener, OnLoadListener {

	/**
	 * 话题标签，适配器按 id 查找标题
	 */
	public static List<Tag> mTags = new ArrayList<Tag>();

	/**
	 * 是否已登录
	 */
	public static boolean loggedIn;

	// 动态详情
	private static final int DETAILS_REQUEST = 17;
	// Result code the details page returns when its "bask" extra carries an updated item.
	private static final int DETAILS_RESULT = 257;
	// 录制视频
	private static final int VIDEO_REQUEST = 18;

	@FindById(R.id.bask_top_layout)
	private LinearLayout topLayout;
	@FindById(R.id.bask_titles_layout)
	private LinearLayout titlesLayout;
	@FindById(R.id.bask_view_pager)
	private ViewPager baskViewPager;

	// Its getCurrIndex is the position used to index titles, views, adapters and pages.
	private ViewPagerManager pageManager;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<View> views = new ArrayList<View>();
	// titles, views and adapters stay index-aligned: entry i of each belongs to the same page.
	private ArrayList<BaskAdapter> adapters = new ArrayList<BaskAdapter>();
	// 0:最新 1:热门 2:关注，每页的页码
	private int[] pages = { 1, 1, 1 };
	// 服务器的标签版本
	private int version;
	// 关注有变化，关注页再次显示时重新加载
	private boolean attChanged;
	// 详情页是从本页打开的
	private boolean detailsOpen;
	// Set by startVideo just before capture and read in onActivityResult to find the recording.
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bask_main);
		// The extra can only set the static flag to true; a missing extra never clears it.
		if (getIntent().getBooleanExtra("islogin", false)) {
			loggedIn = true;
		}
		// The stored tags replace the static list only when the read returns a list, so a null
		// result keeps the earlier tags.
		List<Tag> tags = LableDbVersionManager.getInstance(context).searchTags();
		if (tags != null) {
			mTags = tags;
		}
		// Runs before the receiver and the first request, because both index into adapters and
		// views.
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bask.pust.success");
		filter.addAction("com.bask.comment.success");
		registerReceiver(receiver, filter);
		// The server's answer returns through callBack as type "lableVersion".
		LableVersionManager.searchCheckVersion(context, BaskActivity.class);
		// First load of the latest page; pages[0] already starts at 1, so loadPage is not needed
		// here.
		BaskManager.getBaskList(BaskActivity.class, getUname(), pages[0], 0);
	}

	@Override
	public void initView() {
		super.initView();
		// Binds every id listed in the class @OnClick annotation to this activity's onClick.
		AnalyzeAnnotate.onClick(this, this);
		LayoutInflater inflater = getLayoutInflater();
		String[] titleArray = getResources().getStringArray(R.array.feed_title_strings);
		// One page per title string; later code reads adapters.get(2), so the array needs at least
		// three entries.
		for (int i = 0; i < titleArray.length; i++) {
			titles.add(titleArray[i]);
			LoadListViewRef slv = (LoadListViewRef) inflater.inflate(R.layout.person_listview, null);
			BaskAdapter adapter = new BaskAdapter(context, imageLoadUtils);
			// 2: 关注页，关注按钮显示 "已关注"
			adapter.setIndex(i);
			slv.setAdapter(adapter);
			slv.setOnRefreshListener(this);
			slv.setOnLoadListener(this);
			// Starts at 0 until a result sets the real count.
			slv.setResultSize(0);
			slv.setView(topLayout, titlesLayout);
			adapters.add(adapter);
			views.add(slv);
		}
		pageManager = new ViewPagerManager(views, titles, context, baskViewPager, titlesLayout);
		pageManager.setChangeListener(this);
	}

	@Override
	public void pageChange(int index) {
		pauseVideo();
		// Loads page 1 only when the page has no items yet, or when it is the followed page (index
		// 2) and follow state changed since its last load.
		if (adapters.get(index).getCount() == 0 || (index == 2 && attChanged)) {
			loadPage(index, 1);
		}
	}

	@Override
	public void onRefresh() {
		pauseVideo();
		// A pull to refresh always restarts the current page at page 1.
		loadPage(pageManager.getCurrIndex(), 1);
	}

	@Override
	public void onLoad() {
		int index = pageManager.getCurrIndex();
		// Asks for the page after the last one recorded, e.g. pages[1] = 3 requests page 4.
		loadPage(index, pages[index] + 1);
	}

	private void loadPage(int index, int page) {
		if (index == 2) {
			attChanged = false;
		}
		pages[index] = page;
		BaskManager.getBaskList(BaskActivity.class, getUname(), page, index);
	}

	@Override
	public void onClick(View v) {
		// 设置以外的入口都需要登录
		if (!loggedIn && v.getId() != R.id.bask_setting_btn) {
			startLogin();
			return;
		}
		// One Intent is reused; each case only sets its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bask_photo_btn:
			intent.setClass(context, PhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.bask_video_btn:
			// Recording starts with startActivityForResult so onActivityResult can open the
			// publish screen.
			startVideo();
			break;
		case R.id.bask_notice_btn:
			intent.setClass(context, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.bask_me_btn:
			intent.setClass(context, PersonInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.bask_setting_btn:
			intent.setClass(context, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.bask_attention_btn:
			intent.setClass(context, MyAttentionActivity.class);
			startActivity(intent);
			break;
		case R.id.bask_vistor_btn:
			intent.setClass(context, MyVistorActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 录制视频，完成后进入视频发布页
	 */
	private void startVideo() {
		// Uses the app's external files directory, falling back to the internal cache when that
		// returns null.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		// A UUID name gives each recording a new file.
		File file = new File(dir, TypeConverter.getUUID() + ".mp4");
		videoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// The capture app is asked to write into this file Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, VIDEO_REQUEST);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (requestCode == DETAILS_REQUEST) {
			detailsOpen = true;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// detailsOpen is cleared whatever the result code.
		if (requestCode == DETAILS_REQUEST) {
			detailsOpen = false;
			if (resultCode == DETAILS_RESULT && data != null) {
				Bask bask = (Bask) data.getSerializableExtra("bask");
				if (bask != null) {
					setDetailsBask(bask);
				}
			}
		} else if (requestCode == VIDEO_REQUEST && resultCode == RESULT_OK) {
			String path = videoPath;
			// Falls back to the Uri the capture app returns when no path was prepared or the
			// prepared file was not written.
			if ((path == null || !new File(path).exists()) && data != null && data.getData() != null) {
				path = getVideoPath(data.getData());
			}
			// When neither way gives a path, no publish screen opens.
			if (path != null) {
				Intent intent = new Intent();
				intent.setClass(context, VideoActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
			}
		}
	}

	/**
	 * 详情页返回的动态放回当前页的原位置
	 */
	private void setDetailsBask(Bask bask) {
		// The returned item goes into the current page's adapter, at the position stored in its
		// baskIndex.
		BaskAdapter adapter = adapters.get(pageManager.getCurrIndex());
		int index = bask.getBaskIndex();
		// An out-of-range index skips the replacement, but follow state is still synced and all
		// adapters redrawn.
		if (index >= 0 && index < adapter.getCount()) {
			Bask old = adapter.getItem(index);
			// 评论数已由广播加过，取较大的值
			bask.setCommentCount(Math.max(old.getCommentCount(), bask.getCommentCount()));
			// A changed follow flag marks the followed page for reload on its next display.
			if (!old.isAttention().equals(bask.isAttention())) {
				attChanged = true;
			}
			// Replaces the item in place through the adapter's list, keeping its position.
			adapter.getList().set(index, bask);
		}
		setAttention(bask);
		notifyAdapters();
	}

	private String getVideoPath(Uri uri) {
		// A file Uri already holds the path; otherwise the MediaStore DATA column of the first row
		// is read. The result is null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 同一作者的关注状态同步到三页
	 */
	private void setAttention(Bask bask) {
		// Every item with the same non-null jid on all three pages takes the new follow flag; a
		// null jid matches no item.
		for (BaskAdapter adapter : adapters) {
			for (Bask b : adapter.getList()) {
				if (bask.getJid() != null && bask.getJid().equals(b.getJid())) {
					b.setAttention(bask.isAttention());
				}
			}
			if (bask.isAttention()) {
				adapter.put(bask);
			} else {
				adapter.remove(bask);
			}
		}
		// An unfollow also calls removeAtt with the author's jid on the followed page's adapter.
		if (!bask.isAttention()) {
			adapters.get(2).removeAtt(bask.getJid());
		}
	}

	private void notifyAdapters() {
		for (BaskAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
	}

	private void pauseVideo() {
		for (BaskAdapter adapter : adapters) {
			// Only a video view that is playing is paused.
			if (adapter.getVideoView().isPlaying()) {
				adapter.getVideoView().pause();
			}
		}
	}

	// Maps each result to a message number: "login" with code 20150813 to 20150813; "lableVersion"
	// with code 1 to 33; "lableData" with code 0 to 34; "baskRun" with code 0, 1 or other to 17, 1
	// or -1; "AddFocus" to 18 or 20; "addCollection" and "removeCollection" to 19 or 20. Any other
	// type or code sends no message.
	public synchronized void callBack(Map<String, Object> map) {
		String type = (String) map.get("type");
		// 标签的回调在非服务器数据时没有 code
		Integer code = (Integer) map.get("code");
		// A missing code becomes -1 so the int comparisons below can unbox it; -1 matches no
		// success code, so "baskRun" without a code is sent as failure (-1).
		if (code == null) {
			code = -1;
		}
		OsMessage omsg = new OsMessage();
		Message msg = null;
		if ("login".equals(type)) {
			// 掉线后保存了密码时 onResume 会重新登录，失败不提示
			if (code == 20150813) {
				msg = omsg.getMessage(getClass(), map.get("loginConfig"), 20150813);
			}
		} else if ("lableVersion".equals(type)) {
			if (code == 1) {
				msg = omsg.getMessage(getClass(), map.get("version"), 33);
			}
		} else if ("lableData".equals(type)) {
			if (code == 0) {
				msg = omsg.getMessage(getClass(), map.get("data"), 34);
			}
		} else if ("baskRun".equals(type)) {
			msg = omsg.getMessage(getClass(), map, code == 0 ? 17 : (code == 1 ? 1 : -1));
		} else if ("AddFocus".equals(type)) {
			msg = omsg.getMessage(getClass(), map.get("bask"), code == 0 ? 18 : 20);
		} else if ("addCollection".equals(type) || "removeCollection".equals(type)) {
			msg = omsg.getMessage(getClass(), map, code == 0 ? 19 : 20);
		}
		if (msg != null) {
			handler.sendMessage(msg);
		}
	}

	@SuppressWarnings("unchecked")
	public void todo(Message msg) {
		// getObject returns the value passed to getMessage in callBack: the whole map for the list
		// and collection results, or the single value otherwise.
		OsMessage osMessage = (OsMessage) msg.obj;
		switch (msg.what) {
		case -1: {
			// 动态列表请求失败
			int stype = (Integer) ((Map<String, Object>) osMessage.getObject()).get("stype");
			T.showShort(context, "请求网络失败");
			// Stepping back means the next load-more asks for the failed page again: pages[0] = 3
			// fails, drops to 2, and onLoad then requests 3 again. Page 1 stays 1.
			if (pages[stype] > 1) {
				pages[stype]--;
			}
			endLoad(stype);
			break;
		}
		case 1: {
			// 没有更多动态
			int stype = (Integer) ((Map<String, Object>) osMessage.getObject()).get("stype");
			// With no more items, a load-more steps back as on failure; on page 1 the page is
			// emptied instead.
			if (pages[stype] > 1) {
				pages[stype]--;
			} else {
				adapters.get(stype).setList(new ArrayList<Bask>());
			}
			endLoad(stype);
			break;
		}
		case 17: {
			Map<String, Object> map = (Map<String, Object>) osMessage.getObject();
			int stype = (Integer) map.get("stype");
			List<Bask> list = (List<Bask>) map.get("data");
			if (list == null) {
				list = new ArrayList<Bask>();
			}
			BaskAdapter adapter = adapters.get(stype);
			// Page 1 replaces the list and later pages append. The list view then receives the
			// number of items returned.
			if (pages[stype] == 1) {
				adapter.setList(list);
			} else {
				adapter.addList(list);
			}
			LoadListViewRef lvf = (LoadListViewRef) views.get(stype);
			lvf.setResultSize(list.size());
			lvf.onRefreshComplete();
			lvf.onLoadComplete();
			adapter.notifyDataSetChanged();
			break;
		}
		case 18: {
			// 关注、取消关注成功，翻转关注状态
			Bask bask = (Bask) osMessage.getObject();
			// The item still holds its state from before the request, so success flips it, then
			// syncs all pages and marks the followed page for reload.
			bask.setAttention(!bask.isAttention());
			setAttention(bask);
			attChanged = true;
			notifyAdapters();
			break;
		}
		case 19: {
			// 点赞、收藏成功 ctype 1:赞 2:收藏
			Map<String, Object> map = (Map<String, Object>) osMessage.getObject();
			Bask bask = (Bask) map.get("bask");
			// The callBack map still holds "type", which decides add or remove; ctype 1 changes
			// like state and count, 2 changes collect state and count, by +1 or -1. Other ctype
			// values change nothing, but the adapters are still redrawn.
			boolean add = "addCollection".equals(map.get("type"));
			switch ((Integer) map.get("ctype")) {
			case 1:
				bask.setLike(add);
				bask.setLikeCount(bask.getLikeCount() + (add ? 1 : -1));
				break;
			case 2:
				bask.setColl(add);
				bask.setCollCount(bask.getCollCount() + (add ? 1 : -1));
				break;
			}
			notifyAdapters();
			break;
		}
		case 20:
			// 失败也要刷新，按钮才能再次点击
			T.showShort(context, "操作失败");
			notifyAdapters();
			break;
		case 33:
			// Kept until the tag data arrives in case 34, which writes it to the database;
			// searchLables is called only here, so 34 follows 33 in this flow.
			version = (Integer) osMessage.getObject();
			LableVersionManager.searchLables();
			break;
		case 34: {
			ArrayList<Tag> tags = (ArrayList<Tag>) osMessage.getObject();
			// Replaces the static tag list the adapters read titles from, then stores it and
			// redraws.
			mTags = tags;
			LableDbVersionManager lableDb = LableDbVersionManager.getInstance(context);
			lableDb.insertTagList(tags);
			lableDb.modifyVersion(1, version);
			notifyAdapters();
			break;
		}
		case 20150813: {
			// Marks the user logged in and saves the returned config and user name.
			LoginConfig loginConfig = (LoginConfig) osMessage.getObject();
			loggedIn = true;
			saveLoginConfig(loginConfig);
			setUname(loginConfig.getUname());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 结束刷新和加载，有数据时结果数为 1，否则为 0
	 */
	private void endLoad(int stype) {
		LoadListViewRef lvf = (LoadListViewRef) views.get(stype);
		lvf.setResultSize(adapters.get(stype).getCount() > 0 ? 1 : 0);
		lvf.onRefreshComplete();
		lvf.onLoadComplete();
		adapters.get(stype).notifyDataSetChanged();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new post reloads the latest page from page 1, which also resets pages[0].
			if ("com.bask.pust.success".equals(action)) {
				// 新发布的动态在最新页
				loadPage(0, 1);
			} else if ("com.bask.comment.success".equals(action)) {
				BaskAdapter adapter = adapters.get(pageManager.getCurrIndex());
				int index = intent.getIntExtra("index", -1);
				// Counts a comment only while the details page is open and the index fits the
				// current page. setDetailsBask later keeps the larger count, e.g. 5 here becomes 6
				// and a returned 6 stays 6 instead of 7.
				if (detailsOpen && index >= 0 && index < adapter.getCount()) {
					Bask bask = adapter.getItem(index);
					bask.setCommentCount(bask.getCommentCount() + 1);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the activity leaves the foreground.
		pauseVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from unregistering is printed instead of thrown.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
