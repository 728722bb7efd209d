/*
 * Binds a list of Bask posts to list rows, showing text, counters, avatar, topic tag, media and
 * follow, like, collect, report and share controls. getView builds or reuses a row through
 * initViewHolder, then setUIData fills it and setOnclick tags each control with its Bask, so the
 * one shared onClick can act by view id. A jid-keyed map, updated as lists or single items are
 * added, records which authors are followed; it drives the follow label and the attention flag
 * passed to the details screen. One VideoView is moved between rows: tapping a video row downloads
 * the file with a progress ring, plays it or pauses it.
 */
package com.fenvalix.lkbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.utils.StringUtil;
import com.fenvalix.lib.utils.download.DownLoadUtils;
import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;
import com.fenvalix.lib.view.pictureGallery.CircleImageView;
import com.fenvalix.lib.view.progressbar.RoundProgressBar;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.activity.setting.ReportActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.manager.bismanager.AttentionManager;
import com.fenvalix.lkbj.manager.bismanager.bask.CommentAndLikeAndCollManager;
import com.fenvalix.lkbj.utils.ShearUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaskAdapter extends BasicAdapter<Bask> implements View.OnClickListener{
	/**
	 * One player shared by all rows; it has no parent until the first video tap, then is moved
	 * into whichever row was tapped.
	 */
	private VideoView videoView;
	/**
	 * When set, like and collect calls report to this class instead of BaskActivity, and avatar
	 * taps are not wired, because setOnclick registers the avatar listener only while this is
	 * null.
	 */
	private Class clazz;
	/**
	 * A value of 2 makes every row show the followed label and sends follow taps down the remove
	 * branch.
	 */
	private int index;
	/**
	 * When true, the follow button is hidden on every row, ahead of all other follow rules.
	 */
	private boolean noAtt;
	/**
	 * Authors currently followed, keyed by jid; putFollAll adds a post whose isAttention is true
	 * and removes it otherwise, so the last post seen for a jid decides.
	 */
	private Map<String, Bask> foll = new HashMap<String, Bask>();
	public final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");
	private BasicActivity activity;
	/**
	 * Filled with the display width on the first getView and used as the height of every image and
	 * video cover, so media show as squares of screen width.
	 */
	private Integer height ;
	/**
	 * Image options: placeholders while loading, for an empty URI and on failure, plus memory and
	 * disk caching.
	 */
	private DisplayImageOptions options ;

	public BaskAdapter(Context context, ImageLoadUtils avatar) {
		super(context, avatar);
		this.context = context;
		// The context must be a BasicActivity; any other context fails this cast at construction.
		activity = (BasicActivity) context;
		videoView = new VideoView(context);
		videoView.setVisibility(View.GONE);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Walks two parents up, from video_view_layout to the video row, to show the cover
				// and play icon again; this relies on the player still sitting inside a row.
				ViewGroup v = (ViewGroup) videoView.getParent()
						.getParent();
				ImageView startView = (ImageView) v
						.findViewById(R.id.img_start);
				ImageView videoImg = (ImageView) v
						.findViewById(R.id.video_img);
				videoView.setVisibility(View.GONE);
				videoImg.setVisibility(View.VISIBLE);
				startView.setVisibility(View.VISIBLE);
			}
		});

		// The player is sized to the full display width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager()
						.getDefaultDisplay().getHeight());
		videoView.setLayoutParams(params);
		foll.clear();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.load_img_icon)
				.showImageForEmptyUri(R.mipmap.bask_logo)
				.showImageOnFail(R.mipmap.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				 .build();
	}
	
	public Class getClazz() {
		return clazz;
	}

	@Override
	public BasicAdapter<Bask> setList(List<Bask> list) {
		// Clears the follow map first, so follows from the replaced list do not linger.
		foll.clear();
		putFollAll(list);
		return super.setList(list);
	}

	@Override
	public BasicAdapter<Bask> addFirst(List<Bask> list) {
		// Unlike setList, prepending keeps existing follow entries and only updates the jids in
		// the new items.
		putFollAll(list);
		return super.addFirst(list);
	}

	@Override
	public BasicAdapter<Bask> addList(List<Bask> list) {
		super.addList(list);
        putFollAll(list);
		return this;
	}

    @Override
    public BasicAdapter<Bask> addT(Bask t) {
        // Keeps the follow map in step with the single item's attention flag before it is added.
        if (t.isAttention()) {
            foll.put(t.getJid(), t);
        } else {
            foll.remove(t.getJid());
        }
        return super.addT(t);
    }

	/**
	 * Only drops the author from the follow map; the post stays in the list.
	 */
	public void remove(Bask t) {
		foll.remove(t.getJid());
	}
	public void put(Bask bask) {
		foll.put(bask.getJid(), bask);
	}
	/**
	 * Example: two posts by jid A, the first followed and the second not; A is put, then removed,
	 * and ends unfollowed.
	 */
	private void putFollAll(List<Bask> basks) {
		for (Bask bask : basks) {
			if (bask.isAttention()) {
				foll.put(bask.getJid(), bask);
			}else {
				foll.remove(bask.getJid());
			}
		}
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

    public VideoView getVideoView() {
        return videoView;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bask bask = list.get(position);
		// The post learns its current row position on each bind, since positions shift as items
		// are added or removed.
		bask.setBaskIndex(position);
		if (height == null ) {
			height = ((BasicActivity) context).getWindowManager().getDefaultDisplay().getWidth();
		} 
		// Rows are reused; only a new row is inflated, and every field below is rewritten so no
		// value from the old post remains.
		if (convertView == null) {
			convertView = initViewHolder();
		} 
		ViewHolder holder = (ViewHolder)convertView.getTag();
		setUIData(holder, bask);
		setOnclick(holder, bask);
		return convertView;
	}

	private void setOnclick(ViewHolder holder, Bask bask) {
		// Tags are reset on every bind because a reused row's controls would otherwise still point
		// at the previous post.
		holder.reportView.setTag(bask);
		holder.commentView.setTag(bask);
		holder.avatarView.setTag(bask);
		holder.followTxtView.setTag(bask);
		holder.likeView.setTag(bask);
		holder.collView.setTag(bask);
		holder.shareView.setTag(bask);
		holder.followTxtView.setOnClickListener(this);
		holder.commentView.setOnClickListener(this);
		holder.likeView.setOnClickListener(this);
		holder.collView.setOnClickListener(this);
		holder.shareView.setOnClickListener(this);
		holder.reportView.setOnClickListener(this);
		if (clazz == null ) {
			holder.avatarView.setOnClickListener(this);
		}
	}

	private void setUIData(ViewHolder holder, Bask bask) {
		//加载内容
		holder.contentView.setText(bask.getContent());
		//加载点赞数
		String likeCount = String.format(context.getResources().getString(R.string.like_count_txt), bask.getLikeCount()+"");
		holder.likeView.setText(likeCount);
		String collCount = String.format(context.getResources().getString(R.string.coll_count_txt), bask.getCollCount()+"");
		holder.collView.setText(collCount);
		String commentCount = String.format(context.getResources().getString(R.string.comment_count_txt), bask.getCommentCount()+"");
		holder.commentView.setText(commentCount);
		//加载图片，视频
		List<PhotoOrVideo> photoOrVideos = bask.getPhotoOrVideos();
		holder.contentImgLayout.removeAllViews(); 
		addVideoOrImg(photoOrVideos, holder);
		//加载头像
		ApplicationContext.userAvatar.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
				+ bask.getUser().getAvatar(), holder.avatarView, R.mipmap.bask_logo);
		holder.nickTxtView.setText(bask.getUser().getNick());
		//加载发布时间
		setTime(holder.timeTxt,bask.getCreateTime());
		// Reset to visible because a reused row may have hidden it in the own-post branch below.
		holder.reportView.setVisibility(View.VISIBLE);
		//加载用户自己的话题标签
		holder.baskTagView.setText("");
		for (Tag tag : BaskActivity.mTags) {
			if (tag.getId() == bask.getTag().getId()) {
				holder.baskTagView.setText(tag.getTitle());
			}
		}
		//判断是否收藏
		Drawable drawable;
		if (bask.isColl()) {
			drawable = context.getResources().getDrawable(R.mipmap.collect_click);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.collView.setCompoundDrawables(drawable, null, null, null);
		}else {
			drawable = context.getResources().getDrawable(R.mipmap.collect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.collView.setCompoundDrawables(drawable, null, null, null);
		}
		//判断是否显示关注
		if(noAtt) {
			holder.followTxtView.setVisibility(View.GONE);
		} else if (index == 2) {
			holder.followTxtView.setVisibility(View.VISIBLE);
			holder.followTxtView.setText("已关注");
			Drawable attention = context.getResources().getDrawable(R.mipmap.interest_click);
			attention.setBounds(0, 0, attention.getMinimumWidth(), attention.getMinimumHeight());
			holder.followTxtView.setCompoundDrawables(attention, null, null, null);
		}else if (!activity.getUname().equals(StringUtil.getUserNameByJid(bask.getJid()))) {
			showAtt(bask, holder);
		}else {
			holder.followTxtView.setVisibility(View.GONE);
			holder.reportView.setVisibility(View.GONE);
		}
		//判断是否点赞
		if (bask.isLike()) {
			drawable = context.getResources().getDrawable(R.mipmap.like_click);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.likeView.setCompoundDrawables(drawable, null, null, null);
		}else {
			drawable = context.getResources().getDrawable(R.mipmap.like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.likeView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Inflates a row, caches its child views in a ViewHolder and stores that holder as the row's
	 * tag for getView to read.
	 */
	private View initViewHolder () {
		View convertView = inflater.inflate(R.layout.bask_item, null);
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar_img);
		holder.followTxtView = (TextView) convertView.findViewById(R.id.follow_txt_view);
		holder.nickTxtView = (TextView) convertView.findViewById(R.id.nick_txt_view);
		holder.contentView = (TextView) convertView.findViewById(R.id.content_view);
		holder.likeView = (TextView) convertView.findViewById(R.id.like_view);
		holder.collView = (TextView) convertView.findViewById(R.id.coll_view);
		holder.reportView = (TextView) convertView.findViewById(R.id.report_view);
		holder.shareView = (TextView) convertView.findViewById(R.id.share_view);
		holder.commentView = (TextView) convertView.findViewById(R.id.comment_view);
		holder.contentImgLayout = (LinearLayout) convertView.findViewById(R.id.content_img);
		holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
		holder.baskTagView = (TextView) convertView.findViewById(R.id.bask_tag_view);
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
			Bask bask;
			Intent intent;
			// Every click except share needs BaskActivity.loggedIn set; without it the login screen
			// opens instead.
			if (v.getId() != R.id.share_view && !BaskActivity.loggedIn) {
				activity.startLogin();
			} else {
				switch (v.getId()) {
				case R.id.avatar_img:
					bask = (Bask) v.getTag();
					intent = new Intent();
					// The user's own avatar opens their own profile; any other user is given the
					// post's attention flag before being passed on.
					if (activity.getUname().equals(bask.getUser().getName())) {
						intent.setClass(context, PersonInfoActivity.class);
					} else {
						intent.setClass(context, PersonalDataActivity.class);
						bask.getUser().setAtt(bask.isAttention());
						intent.putExtra("user", bask.getUser());
					}
					context.startActivity(intent);
					break;
				case R.id.follow_txt_view:
					bask = (Bask) v.getTag();
					// An unfollowed author, outside index 2, is followed; otherwise the author is
					// unfollowed. The flag set here is the one the manager receives with the post.
					if (!bask.isAttention() && index != 2) {
						bask.setAttention(false);
						AttentionManager.addAttention(BaskActivity.class, ((BasicActivity) context).getUname(), 
								StringUtil.getUserNameByJid(bask.getJid()), bask);
					} else {
						bask.setAttention(true);
						AttentionManager.removeAttention(BaskActivity.class, ((BasicActivity) context).getUname(),
								StringUtil.getUserNameByJid(bask.getJid()), bask);
					}
					// Blocks repeat taps while the request runs; the next bind calls
					// setOnClickListener, which makes the view clickable again.
					v.setClickable(false);
					break;
				case R.id.comment_view:
					intent = new Intent();
					bask = (Bask) v.getTag();
					intent.setClass(context, DynamicDetailsActivity.class);
					//判断是否关注
					if (foll.containsKey(bask.getJid())) {
						bask.setAttention(true);
					} else {
						bask.setAttention(false);
					}
					intent.putExtra("bask", bask);
					activity.startActivityForResult(intent, 17);
					break;
				case R.id.like_view:
					bask = (Bask) v.getTag();
					if (bask.isLike()) {
						// Code "1" picks the like action here and "2" the collect action below;
						// results go to clazz, or to BaskActivity when none is set.
						CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[]{clazz == null ? BaskActivity.class : clazz}, bask, "1", null, activity.getUname());
					} else {
						CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[]{clazz == null ? BaskActivity.class : clazz}, bask, "", ((BasicActivity) context).getUname(), null, "1");
					}
					v.setClickable(false);
					break;
				case R.id.coll_view:
					bask = (Bask) v.getTag();
					if (bask.isColl()) {
						CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[]{clazz == null ? BaskActivity.class : clazz}, bask, "2", null, activity.getUname());
					} else {
						CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[]{clazz == null ? BaskActivity.class : clazz}, bask, "", ((BasicActivity) context).getUname(), null, "2");
					}
					v.setClickable(false);
					break;
				case R.id.report_view:
					Intent reportIntent = new Intent();
					bask = (Bask) v.getTag();
					reportIntent.setClass(context, ReportActivity.class);
					reportIntent.putExtra("bask", bask);
					context.startActivity(reportIntent);
					break;
				case R.id.share_view:
					bask = (Bask) v.getTag();
					// Limits the panel to four platforms, opens it, then sets the shared content
					// for each platform from this post.
					mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
					mController.openShare(activity, false);
					ShearUtils.qqShare(bask, activity, mController);
					ShearUtils.qzShare(bask, activity, mController);
					ShearUtils.wxShare(bask, activity, mController);
					ShearUtils.fCShare(bask, activity, mController);
					break;
				case R.id.video_layout:
					// The video row's layout gets this adapter as its listener in addVideoOrImg,
					// with its PhotoOrVideo as tag.
					videoLoadStart(v);
					break;
				// Plain images from addVideoOrImg have no id and land here, so after login a tap
				// on them does nothing.
				default:
					break;
				}
			}
	}

	private void videoLoadStart(View v) {
		// v is the video row; its tag is the PhotoOrVideo set in addVideoOrImg.
		PhotoOrVideo photoOrVideo = (PhotoOrVideo) v.getTag();
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.video_view_layout);
		ImageView imgBack = (ImageView) v.findViewById(R.id.video_img);
		LinearLayout viewGroup = (LinearLayout) videoView.getParent();
		final ImageView imageView = (ImageView) v.findViewById(R.id.img_start);
		
		// Not yet attached: put it in this row. Attached to this row and playing: a tap pauses it.
		// Attached to another row: it moves here, which stops playback there, and that row shows its
		// cover and play icon again.
		if (viewGroup == null) {
			layout.addView(videoView);
		} else {
			if (viewGroup == layout) {
				if (videoView.isPlaying()) {
					videoView.pause();
					imageView.setVisibility(View.VISIBLE);
					return;
				}
			}else {
				ViewGroup row = (ViewGroup) viewGroup.getParent();
				row.findViewById(R.id.video_img).setVisibility(View.VISIBLE);
				row.findViewById(R.id.img_start).setVisibility(View.VISIBLE);
				viewGroup.removeView(videoView);
				layout.addView(videoView);
			}
		}
		// Status 2 means a local path is set, so the file plays or pauses. Status 1 means a
		// download is running. Any other value starts one: for example, status 0 hides the play
		// icon, shows the ring, is set to 1 and calls videoDown.
		if (photoOrVideo.getStatus() == 2) {
			if (videoView.isPlaying()) {
				videoView.pause();
				imageView.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
				imgBack.setVisibility(View.VISIBLE);
			}else {
				startVideo(photoOrVideo.getPath());
				imageView.setVisibility(View.GONE);
				imgBack.setVisibility(View.GONE);
			}
		}else if (photoOrVideo.getStatus() != 1) {
			// 状态 1 表示正在下载，不重复下载
			final RoundProgressBar roundProgressBar = (RoundProgressBar) v.findViewById(R.id.download_view);
			imageView.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.VISIBLE);
			photoOrVideo.setStatus(1);
			videoDown(photoOrVideo, roundProgressBar, imgBack);
		}
	}

	/**
	 * Downloads the video, updating the ring with each progress value; when done, it stores the
	 * local path and marks the item as downloaded.
	 */
	private void videoDown(final PhotoOrVideo photoOrVideo, final RoundProgressBar roundProgressBar, final View imgBack) {
		DownLoadUtils.download("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
				+ photoOrVideo.getUrl(), new DownloadUIRef<Integer>() {
			
			@Override
			public void refUI(Integer... t) {
				// The first value passed is the progress shown on the ring.
				roundProgressBar.setProgress(t[0]);
			}
			@Override
			public  void finish(Object... object) {
				roundProgressBar.setVisibility(View.GONE);
				imgBack.setVisibility(View.GONE);
				String path = (String) object[0];
				// On a null path the status stays 1, so later taps on this item start no new
				// download.
				if (path == null) return; // 下载未完成
				photoOrVideo.setPath(path);
				photoOrVideo.setStatus(2);
				// Plays only if the VideoView is still in this row; otherwise the row keeps its cover.
				if (videoView.getParent().getParent() == imgBack.getParent()) {
					startVideo(path);
				} else {
					imgBack.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Shows the player, points it at the local file, takes focus and starts playback.
	 */
	private void startVideo(String path) {
		videoView.setVisibility(View.VISIBLE);
		videoView.setBackgroundColor(Color.TRANSPARENT);
		videoView.setVideoPath(path);
		videoView.requestFocus();//获得焦点  
		videoView.start();
	}

	/**
	 * A single video layout is inflated per call and shared by every video entry of the post.
	 * Video entries with cover 0 add it and load the cover image; other video entries tag it and
	 * make it clickable. Each image entry gets its own ImageView.
	 */
	private void addVideoOrImg(List<PhotoOrVideo> photoOrVideos, ViewHolder holder) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.video_item_layout, null);
		holder.contentImgLayout.removeAllViews(); 
		for (PhotoOrVideo photoOrVideo : photoOrVideos) {
			if (photoOrVideo.getType() ==  1 ) {
				//视频
				if (photoOrVideo.getCover() == 0) {
					//视频封面图片
					ImageView imageView = (ImageView) layout.findViewById(R.id.video_img);
					// The layout is added to the row only when a cover entry is met; a video entry
					// without one leaves the layout tagged but not shown.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					layout.setLayoutParams(params);
					holder.contentImgLayout.addView(layout);
					ImageLoader.getInstance().displayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
							+ photoOrVideo.getUrl(), imageView, options);
					continue;
				}
				layout.setTag(photoOrVideo);
				layout.setOnClickListener(this);
			} else {
				//图片
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				imageView.setLayoutParams(params);
				// Images are stretched to fill the full width by height square.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.contentImgLayout.addView(imageView);
				ImageLoader.getInstance().displayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile=" 
						+ photoOrVideo.getUrl(), imageView, options);
				imageView.setOnClickListener(this);
			}
		}
	}

	/**
	 * Set before binding; it affects only rows bound after the change.
	 */
	public void setNoAtt(boolean noAtt) {
		this.noAtt = noAtt;
	}

	/**
	 * 
	 * @param bask
	 * @param holder
	 * 判断是否已关注
	 */
	private void showAtt(Bask bask, ViewHolder holder) {
		// Shows "已关注" with the followed icon when the author's jid is in the follow map, otherwise
		// "关注" with the follow icon; either way the button is made visible.
		if (foll.containsKey(bask.getJid())) {
			holder.followTxtView.setText("已关注");
			Drawable drawable = context.getResources().getDrawable(R.mipmap.interest_click);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.followTxtView.setText("关注");
			Drawable attention = context.getResources().getDrawable(R.mipmap.follow_click_icon);
			attention.setBounds(0, 0, attention.getMinimumWidth(), attention.getMinimumHeight());
			holder.followTxtView.setCompoundDrawables(attention, null, null, null);
		}
		holder.followTxtView.setVisibility(View.VISIBLE);
	}
	/**
	 * 删除关注用户
	 * @param jid
	 */
	public void removeAtt(String jid) {
		// Walks backwards, so removing an item does not shift the indices still to be visited;
		// every post by the jid is dropped from both the follow map and the list.
		for (int i = list.size() - 1; i >= 0 ; i--) {
			if (jid.equals(list.get(i).getJid())) {
				try {
					remove(list.get(i));
					list.remove(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Child views of one row, found once in initViewHolder and reused through the row's tag.
	 */
	private static class ViewHolder {
		private CircleImageView avatarView;
		private TextView followTxtView;
		private TextView nickTxtView;
		private TextView contentView;
		private LinearLayout contentImgLayout;
		private TextView commentView;
		private TextView timeTxt;
		private TextView reportView;
		private TextView shareView;
		private TextView likeView;
		private TextView collView;
		private TextView baskTagView;
	}

}
