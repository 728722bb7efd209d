package com.fenvalix.lkbj.activity.bask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.CacheUtils;
import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lib.view.tagview.TagListView;
import com.fenvalix.lib.view.tagview.TagView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.manager.bismanager.bask.VoideManager;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：视频播放<br/>
 */
@Refurbish
@SendHander
@OnClick(value = { R.id.relative, R.id.return_btn, R.id.push_btn})
public class VideoActivity extends BasicActivity implements View.OnClickListener, TagListView.OnTagClickListener, MediaPlayer.OnCompletionListener {

	@FindById(R.id.videoView)
	private VideoView videoview;
	@FindById(R.id.return_btn)
	private LinearLayout returnBtn;
	@FindById(R.id.push_btn)
	private LinearLayout pushBtn;
	@FindById(R.id.tagview)
	private TagListView mTagListView;
	@FindById(R.id.relative)
	private RelativeLayout relative;
	@FindById(R.id.img_start)
	private ImageView img_start;
	@FindById(R.id.video_img)
	private ImageView videoImgView;
	@FindById(R.id.tag_txt_view)
	private EditText tagTxtView;
	@FindById(R.id.video_describe_txt)
	private EditText videoDescribeTxt;


	private String path;
	private String imgPath;
	// Replaced in setUpData; the initial list only matters if that step is skipped.
	private List<Tag> mTags=new ArrayList<Tag>();
	private Tag tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only reads tags from the database, so it can run before the layout is set.
		setUpData();
		setContentView(R.layout.video);
		initView();
		// Must run before init and the thumbnail step, because both read path.
		initGetData();
		init();
		mTagListView.setTags(mTags);
		mTagListView.setOnTagClickListener(this); //设置监听
		// The returned file path is kept in imgPath and later sent along with the video.
		imgPath=getVideoThumbnail(path,1280,720, 3);
		// The thumbnail stays in place of the video until the first tap on the frame area.
		videoImgView.setVisibility(View.VISIBLE);
		videoview.setVisibility(View.GONE);
		videoview.setOnCompletionListener(this);
		imageLoadUtils.DisplayPath(imgPath,videoImgView);
	}

	private void setUpData() {
		mTags=LableDbVersionManager.getInstance(context).searchTags();
		if (mTags==null) {
			mTags=new ArrayList<Tag>();
		}
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
	}

	protected void initGetData() {
		// Without extras path stays null; the push check then stops the post.
		if (getIntent().getExtras() != null)
			path = getIntent().getExtras().getString("path");
	}

	protected void init() {
		videoview.setVideoPath(path);
		videoview.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.push_btn:
			// Checks run in this order: video path, tag, then description. The description is not
			// trimmed, so only an empty field is refused.
			if (StringUtils.isEmpty(path)) {
				T.showShort(context, "您还没有拍摄视频");
				return;
			}
			if (tag==null) {
				T.showShort(context, "您还没有选择标签");
				return;
			}
			String videoDescribe=videoDescribeTxt.getText().toString();
			if (StringUtils.isEmpty(videoDescribe)) {
				T.showShort(context, "您还没有添加描述");
				return;
			}
			boolean started=VoideManager.getInitVoideManager().pushVideo(getUname(), path,imgPath, tag.getId(), videoDescribe);
			if(started){
				startProgressDialog();
			}
			break;
		case R.id.relative:
			// The first tap swaps the thumbnail for the player, and every tap then toggles
			// playback.
			videoImgView.setVisibility(View.GONE);
			videoview.setVisibility(View.VISIBLE);
			if(videoview.isPlaying()){
				videoview.pause();
				img_start.setVisibility(View.VISIBLE);
			}else{
				videoview.start();
				img_start.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onTagClick(TagView tagView, Tag tag) {
		tagTxtView.setText(tag.getTitle().toString());
		this.tag=tag;
	}

	public void callBack(Map<String, Object> map) {
		OsMessage message = new OsMessage();
		Message msg = message.getMessage(getClass(), map.get("data"), ((Integer) map.get("code")).intValue());
		handler.sendMessage(msg);
	}

	public void todo(Message msg) {
		OsMessage message = (OsMessage) msg.obj;
		switch (msg.what) {
		case 0:
			// A null payload would throw when it is appended to the success text.
			T.showShort(context, "发布成功" + message.getObject().toString());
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
		// Runs for every code, so a started dialog is always closed.
		stopProgressDialog();
	}
	@SuppressLint("NewApi")
	private String getVideoThumbnail(String videoPath, int width, int height, int kind) {
		// A new UUID name under "tmpe/" gives each call its own cache file.
		String path = CacheUtils.getImagePath(context, "tmpe/" + TypeConverter.getUUID() + ".png");
		Bitmap bitMap = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(videoPath);
			File file = new File(path);
			String fileName = file.getName();
			// The duration is in milliseconds; a missing value leaves it 0, and no frame is then
			// taken.
			String metaDataStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int duration = 0;
			if (metaDataStr != null)
				duration = Integer.valueOf(metaDataStr);
			if (duration > 1) {
				// getFrameAtTime takes microseconds, so 1000L asks for the sync frame nearest to 1
				// ms.
				bitMap = mmr.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}
			FileUtils.compressAndWriteFile(bitMap, context, path);

		} catch (Exception e) {
			// Failures are only logged; the path is returned either way, whether or not a file was
			// written.
			e.printStackTrace();
		} finally {
			try {
				// Released in finally so the retriever's resources are freed on both paths.
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the start icon again once playback reaches the end.
		img_start.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
