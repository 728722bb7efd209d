package com.fenvalix.lkbj.activity.bask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lib.view.tagview.TagListView;
import com.fenvalix.lib.view.tagview.TagView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.manager.bismanager.bask.PhotoManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick(value = { R.id.return_btn, R.id.push_btn, R.id.img_two })
public class PhotoPushActivity extends BasicActivity implements TagListView.OnTagClickListener, View.OnClickListener {

	@FindById(R.id.tagview)
	private TagListView mTagListView;
	@FindById(R.id.img_one)
	private ImageView imgOne;
	@FindById(R.id.img_two)
	private ImageView imgTwo;
	@FindById(R.id.tag_txt_view)
	private TextView tagTxtView;
	@FindById(R.id.desc_txt_view)
	private EditText descTxtView;

	private List<Tag> mTags;
	private Tag tag;
	// Slot 0 is shown in imgOne and any later slot in imgTwo; the receiver only replaces an
	// existing slot or appends at the end, so the list never has gaps.
	private ArrayList<String> paths=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_push_activity);
		// Cleared before initView appends the intent's path, so that path always sits at index 0.
		paths.clear();
		initView();
		setUpData();
		// setUpData has already run, so mTags is never null here.
		mTagListView.setTags(mTags);
		//设置内容到TagListView 
		mTagListView.setOnTagClickListener(this); //设置监听
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.img.send");
		// The matching unregisterReceiver is in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		String path = getIntent().getStringExtra("imgPath");
		// A missing extra still adds a null entry, so the list has one element from the start.
		paths.add(path);
		imageLoadUtils.DisplayPath(paths.get(0), imgOne);
		imgOne.setOnClickListener(this);
		imgTwo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is caught and logged so teardown continues.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUpData() {
		mTags = LableDbVersionManager.getInstance(context).searchTags();
		// An empty list stands in for a null result, so the tag view simply shows no tags.
		if (mTags == null) {
			mTags = new ArrayList<Tag>();
		}
	}

	@Override
	public void onTagClick(TagView tagView, Tag tag) {
		tagTxtView.setText(tag.getTitle().toString());
		// Kept for the push check, which refuses to post until a tag is chosen.
		this.tag = tag;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.push_btn:
			String desc = descTxtView.getText().toString();
			// The trim only affects the check, so a blank description is rejected while the
			// untrimmed text is what gets stored.
			if (StringUtils.isEmpty(desc.trim())) {
				T.showShort(context, "请添加照片描述");
				return;
			}
			if (tag == null) {
				T.showShort(context, "您还没有选择标签");
				return;
			}
			Bask bask = new Bask();
			bask.setTag(tag);
			bask.setContent(desc);
			bask.setUserName(getUname());
			ArrayList<PhotoOrVideo> photoOrVideos=new ArrayList<>();
			for (String path:paths) {
				PhotoOrVideo photoOrVideo=new PhotoOrVideo();
				photoOrVideo.setPath(path);
				photoOrVideos.add(photoOrVideo);
			}
			bask.setPhotoOrVideos(photoOrVideos);
			startProgressDialog();
			PhotoManager.getInitPhotoManager().pushPhoto(bask);
			break;
		case R.id.img_one:
			intent.putExtra("two", true);
			// This index is the slot the receiver later fills when a "com.img.send" broadcast
			// carries the same index.
			intent.putExtra("index", 0);
			intent.setClass(context, PhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.img_two:
			intent.putExtra("two", true);
			intent.putExtra("index", 1);
			intent.setClass(context, PhotoActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void callBack(Map<String, Object> map) {
		OsMessage message = new OsMessage();
		// The map's "code" becomes the message's what value and "data" its payload; a missing code
		// throws on unboxing.
		Message msg = message.getMessage(getClass(), map.get("data"), ((Integer) map.get("code")).intValue());
		handler.sendMessage(msg);
	}

	public BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if ("com.img.send".equals(action)) {
				String path=intent.getStringExtra("imgPath");
				int index=intent.getIntExtra("index", 0);
				// Example with one path: index 0 replaces it, index 1 appends a second, and index
				// 2 is ignored.
				if (index < 0 || index > paths.size()) {
					return;
				}
				if (index < paths.size()) paths.set(index, path); else paths.add(path);
				if (index==0) {
					imageLoadUtils.DisplayPath(path, imgOne);
				}else {
					imageLoadUtils.DisplayPath(path, imgTwo);
				}
			}
		};
	};

	public void todo(Message message) {
		OsMessage msg = (OsMessage) message.obj;
		switch (message.what) {
		case 0:
			// The success text has the payload's string appended, so a null payload would throw
			// here.
			T.showShort(context, "发布成功" + msg.getObject().toString());
            Intent intent=new Intent("com.bask.pust.success");
			sendBroadcast(intent);
			finish();
			break;
		case 1:
			T.showShort(context, "操作失败");
			break;
		case -1:
			T.showShort(context, "网络连接异常或服务器无响应");
			break;

		default:
			break;
		}
		// Reached for every code, including unknown ones, so the dialog never stays open after a
		// reply.
		stopProgressDialog();
	}

}
