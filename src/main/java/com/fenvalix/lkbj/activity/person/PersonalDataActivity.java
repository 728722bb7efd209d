package com.fenvalix.lkbj.activity.person;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.CircleImageView;
import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.chat.ChatActivity;
import com.fenvalix.lkbj.adapter.BaskAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Fans;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.manager.bismanager.AttentionManager;
import com.fenvalix.lkbj.manager.bismanager.bask.BaskManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

@Refurbish
@SendHander
@OnClick({R.id.attention, R.id.privateLetter, R.id.return_btn, R.id.avatarImg })
public class PersonalDataActivity extends BasicActivity implements View.OnClickListener, OnLoadListener, OnRefreshListener {

	@FindById(R.id.personalDataList)
	private LoadListViewRef personalDataList;

	@FindById(R.id.linearLayout1)
	private LinearLayout linearLayout1;

	@FindById(R.id.attention)
	private Button attention; //关注按钮

	@FindById(R.id.privateLetter)
	private LinearLayout privateLetter; // 私信按钮
	
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;//返回按钮

	@FindById(R.id.baskNickName)
	private TextView baskNickName; //昵称
	
	@FindById(R.id.baskNumber)
	private TextView baskNumber; //当前用户id

	@FindById(R.id.avatarImg)
	private CircleImageView avatarImg; //头像

	@FindById(R.id.fansCount)
	private TextView fansCountTxt; //粉丝个数
	
	public int index;

	private LayoutInflater inflater;
	private BaskAdapter adapter;// 晒吧列表适配器
	private int page = 1; // 当前页面
	private OfUserEntity user; //用户信息

	private Fans fans; //当前用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		inflater = LayoutInflater.from(this);
		setProgressDialog(true);
		initView();
		// 查询粉丝个数
		BaskManager.searchFansCount(getClass(), user.getName(), getUname());
		setProgressDialog(true);
		startProgressDialog();
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		// fans may be absent, in which case it stays null until a follower-count reply (code 21)
		// supplies one; user has no such fallback and must be present.
		fans = (Fans) getIntent().getSerializableExtra("fans");
		user = (OfUserEntity) getIntent().getSerializableExtra("user");
		
		baskNickName.setText(user.getNick());
		
		// Both cached copies of the avatar are evicted before DisplayImage below, so a changed
		// avatar is fetched again instead of served from disk or memory.
		ImageLoader.getInstance().getDiskCache().remove("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + user.getAvatar());
		ImageLoader.getInstance().getMemoryCache().remove("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + user.getAvatar());
		Drawable drawable;
		int rid;
		if (user.getSex() == 0) {
			rid = R.mipmap.man;
		} else {
			rid = R.mipmap.woman;
		}
		drawable = context.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		baskNickName.setCompoundDrawables(null, null, drawable, null);
		baskNumber.setText(user.getUsername());
		
		ApplicationContext.userAvatar.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + user.getAvatar(),avatarImg);
		
		fansCountTxt.setText("0");

		if (user.isAtt()) {
			rid = R.mipmap.interest_click;
			attention.setText("已关注");
		} else {
			rid = R.mipmap.follow_click_icon;
			attention.setText("关注");
		}
		drawable = context.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		attention.setCompoundDrawables(drawable, null, null, null);		
		adapter = new BaskAdapter(context, imageLoadUtils);
		adapter.setNoAtt(true);
		// 数据初始化
		initData();
		personalDataList.setView(linearLayout1, personalDataList);
		personalDataList.setOnRefreshListener(this);
		personalDataList.setOnLoadListener(this);
		adapter.setClazz(getClass());
	}	

	/**
	 * 
	 * 功能描述：
	 * 刷新加载
	 */
	private void initData() {
		BaskManager.searchUserBask(getClass(), user.getName(), getUname(), page);
	}

	/**
	 * 
	 * 功能描述：
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		// The follow branch uses the current user.isAtt() to choose add or remove; the flag itself
		// is only flipped later, in setAtt, once the reply reports success.
		switch (v.getId()) {
		case R.id.return_btn: 
			finish();
			break;
		case R.id.privateLetter:
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.attention:
			startProgressDialog();
			// 关注or取消关注
			if (!user.isAtt()) {
				AttentionManager.addAttention(PersonalDataActivity.class, getUname(), user.getName(), null);
			} else {
				AttentionManager.removeAttention(PersonalDataActivity.class, getUname(), user.getName(), null);
			}
			break;
		default:
			break;
		}
	}

	public void callBack(Map<String, Object> map) {
		String type = (String) map.get("type");
		int code = (Integer) map.get("code");
		if ("searchMyBask".equals(type)) {
			ArrayList<Bask> baskList = (ArrayList<Bask>) map.get("bask");// 返回的用户的有料
			Message msg;
			OsMessage os = new OsMessage();
			msg = os.getMessage(getClass(), baskList, code);
			handler.sendMessage(msg);
		} else if ("AddFocus".equals(type)) {
			OsMessage os = new OsMessage();
			// Any nonzero result is treated as failure: 0 becomes 18 (toggle the follow state),
			// anything else becomes 19 (toast only).
			if (code == 0) {
				code = 18;
			} else {
				code = 19;
			}
			Message msg = os.getMessage(getClass(), code);
			handler.sendMessage(msg);
		} else if ("addCollection".equals(type)) {
			// 添加赞/收藏成功
			Bask bask = (Bask) map.get("bask");
			int ctype = (Integer) map.get("ctype");// 赞类型
			// ctype 1 is a like and 2 a collection; another ctype or a nonzero code leaves the
			// post unchanged, yet message 20 is still sent, so the row is simply redrawn as it
			// was.
			if (code == 0) switch (ctype) {
			case 1:
				bask.setLike(true);
				bask.setLikeCount(bask.getLikeCount() + 1);
				break;
			case 2:
				bask.setColl(true);
				bask.setCollCount(bask.getCollCount() + 1);
				break;
			}
			Message msg;
			OsMessage omsg = new OsMessage();
			msg = omsg.getMessage(getClass(), bask, 20);
			handler.sendMessage(msg);
		} else if ("removeCollection".equals(type)) {
			int ctype = (Integer) map.get("ctype");
			Bask bask = (Bask) map.get("bask");
			if (code == 0) switch (ctype) {
			case 1:
				bask.setLike(false);
				bask.setLikeCount(bask.getLikeCount() - 1);
				break;
			case 2:
				bask.setColl(false);
				bask.setCollCount(bask.getCollCount() - 1);
				break;
			}
			Message msg;
			OsMessage omsg = new OsMessage();
			msg = omsg.getMessage(getClass(), bask, 20);
			handler.sendMessage(msg);
		} else if ("fansCount".equals(type)) {
			// A failed count query sends nothing, so the header keeps its earlier values.
			if (code == 0) {
				Fans fans = (Fans) map.get("data");
				OsMessage osMessage = new OsMessage();
				Message message = osMessage.getMessage(PersonalDataActivity.class, fans,
						21);
				handler.sendMessage(message);
			}
		}

	}

	public void todo(Message msg) {
		Drawable drawable;
		int rid;
		OsMessage osMessage = (OsMessage) msg.obj;
		switch (msg.what) {
		case 0:
			// 查询返回用户的有趣数据成功
			ArrayList<Bask> baskList = (ArrayList<Bask>) osMessage.getObject();// 返回的用户的有料
			// Page 1 replaces the adapter's contents and attaches it; later pages are appended.
			// For example, after onLoad moves page from 1 to 2, the reply is added below the first
			// page.
			if (page == 1) {
				this.adapter.setList(baskList);
				personalDataList.setAdapter(this.adapter);
			} else {
				this.adapter.addList(baskList);
				this.adapter.notifyDataSetChanged();
			}
			personalDataList.setResultSize(baskList.size());
			personalDataList.onRefreshComplete();
			personalDataList.onLoadComplete();			
			stopProgressDialog();
			break;
		case 1:
			// 查询返回用户的有料数据失败
			if (this.adapter.getCount() > 0) {
				personalDataList.setResultSize(1);
			} else {
				personalDataList.setResultSize(0);
			}
			personalDataList.onRefreshComplete();
			personalDataList.onLoadComplete();	
			break;
		case 18:
			// 关注/取消关注成功
			setAtt();
			Intent action = new Intent();
			// Only a screen opened with a fans extra, or one that has since received a count
			// reply, broadcasts "add_att" or "remove_att". The action follows the state setAtt has
			// just set.
			if (fans != null) {
				if (user.isAtt()) {
					action.setAction("add_att");
				} else {
					action.setAction("remove_att");
				}
				action.putExtra("fans", fans);
				sendBroadcast(action);
			}
			break;
		case 19:
			T.showShort(context, "操作失败，请稍后再试");
			break;
		case 20:
			Bask bask = (Bask) osMessage.getObject();
			// The post carries its own row position, and the reply overwrites that slot. The index
			// must still point at the same row, because a refresh in between clears the list.
			this.adapter.getList().set(bask.getBaskIndex(), bask);
			this.adapter.notifyDataSetChanged();	
			personalDataList.onRefreshComplete();
			personalDataList.onLoadComplete();	
			break;
		case 21:
			Fans afans = (Fans) osMessage.getObject();
			// Merging into the existing fans object keeps the instance passed in by the caller,
			// now with the server's count, follow flag and sex, so later broadcasts carry current
			// values. For example, a count of 5 shows "(5)".
			if (fans == null) {
				fans = afans;
			} else {
				fans.setCount(afans.getCount());
				fans.setIsAtt(afans.getIsAtt());
				fans.setSex(afans.getSex());
			}
			fansCountTxt.setText("(" + fans.getCount() + ")");
			user.setSex(fans.getSex());
			
			if (user.getSex() == 0) {
				rid = R.mipmap.man;
			} else {
				rid = R.mipmap.woman;
			}
			drawable = context.getResources().getDrawable(rid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			baskNickName.setCompoundDrawables(null, null, drawable, null);
			// Copying the server's flag into user keeps the next click choosing add or remove
			// correctly.
			user.setAtt(fans.isAtt());
			if (user.isAtt()) {
				rid = R.mipmap.interest_click;
				attention.setText("已关注");
			} else {
				rid = R.mipmap.follow_click_icon;
				attention.setText("关注");
			}
			drawable = context.getResources().getDrawable(rid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			attention.setCompoundDrawables(drawable, null, null, null);
			break;
		case -1:
			// The page that failed is asked for again by the next load.
			if (page > 1) page--;
			personalDataList.onRefreshComplete();
			personalDataList.onLoadComplete();
			showToast("网络连接异常");
			break;
		default:
			break;
		}
		// Runs after every case, so the dialog started in onCreate or by a follow click is
		// dismissed whatever reply came back.
		stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 更改按钮的图片
	 */
	private void setAtt() {
		Drawable drawable;
		int rid;
		// Flips the local follow flag and the button's text and icon together; it is called only
		// on a successful reply (code 18).
		if (user.isAtt()) {
			user.setAtt(false);
			rid = R.mipmap.follow_click_icon;
			attention.setText("关注");
		} else {
			user.setAtt(true);
			rid = R.mipmap.interest_click;
			attention.setText("已关注");
		}
		drawable = context.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		attention.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onRefresh() {
		page = 1;
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		BaskManager.searchUserBask(getClass(), user.getName(), getUname(), page);
	}

	@Override
	public void onLoad() {
		// The page is advanced before the request, so the reply is appended as page 2 or later. A
		// failed request (-1) steps it back.
		page++;
		BaskManager.searchUserBask(getClass(), user.getName(), getUname(), page);
	}
}
