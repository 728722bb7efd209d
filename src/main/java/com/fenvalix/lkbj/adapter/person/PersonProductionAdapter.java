/*
 * Binds posts (Bask entries) to rows of the bask_item layout and handles taps on their controls.
 * getView fills a row through setUIData and puts the post in each control's tag through
 * setOnclick, so onClick can read it back to open the detail, edit, report, share or delete flows.
 * One VideoView, created in the constructor, is shared by all rows. videoLoadStart moves it into
 * whichever video row is tapped, videoDown downloads the file first when needed, and startVideo
 * plays it. The height field, the index field and the shared VideoView are state that every row
 * reads.
 */
package com.fenvalix.lkbj.adapter.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.utils.StringUtil;
import com.fenvalix.lib.utils.download.DownLoadUtils;
import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;
import com.fenvalix.lib.view.dialog.ActionSheet;
import com.fenvalix.lib.view.pictureGallery.CircleImageView;
import com.fenvalix.lib.view.progressbar.RoundProgressBar;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.bask.ModifyBaskActivity;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.activity.setting.ReportActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.manager.modifybask.ModifyBask;
import com.fenvalix.lkbj.utils.ShearUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

@Refurbish
@SendHander
public class PersonProductionAdapter extends BasicAdapter<Bask> implements View.OnClickListener{
	/**
	 * Share controller held by this adapter. The share branch of onClick sets its platforms and
	 * opens its panel on each tap.
	 */
	public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Holds the display width, read once in getView and used as the height of every picture row.
	 */
	private Integer height;
	/**
	 * The context cast once to BasicActivity, so building the adapter with any other kind of
	 * context throws a ClassCastException in the constructor.
	 */
	private BasicActivity activity;
	/**
	 * Last tag title written by setUIData or by the edit branch of onClick. It is shared across
	 * rows, so its value belongs to whichever call wrote it last.
	 */
	private String tagTitle;
	private VideoView videoView;
	private Handler handler;
	/**
	 * Set from outside. The value 2 makes every row show the followed state, whatever the post's
	 * own attention flag says.
	 */
	private int index;
	public PersonProductionAdapter(Context context, ImageLoadUtils instanceUtils) {
		super(context, instanceUtils);
		this.context = context;
		activity = (BasicActivity) context;
		// A single VideoView serves every row, so only one video can play at a time. It starts
		// hidden and has no parent until videoLoadStart adds it.
		videoView = new VideoView(context);
		videoView.setVisibility(View.GONE);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends, the player's grandparent is the row it sits in, so that
				// row's own cover and play button can be found and shown again. This needs the
				// player to have been attached by videoLoadStart first.
				ViewGroup v = (ViewGroup) videoView.getParent().getParent();
				ImageView startView = (ImageView) v.findViewById(R.id.img_start);
				ImageView videoImg = (ImageView) v.findViewById(R.id.video_img);
				videoView.setVisibility(View.GONE);
				videoImg.setVisibility(View.VISIBLE);
				startView.setVisibility(View.VISIBLE);
				
			}
		});
		// The player is sized to the full display width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(),activity.getWindowManager().getDefaultDisplay().getHeight());
		videoView.setLayoutParams(params);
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
		// The post's index is rewritten on each bind to match the row being drawn.
		bask.setBaskIndex(position);
		// Read lazily through the activity's display and fixed after the first bind. addVideoOrImg
		// needs it set before setUIData runs.
		if (height == null) {
			height = ((BasicActivity) context).getWindowManager().getDefaultDisplay().getWidth();
		}
		if (convertView == null) {
			convertView = initViewHolder();
		}
		// Recycled rows keep their ViewHolder in the tag, so each holder field points to a child
		// of this row.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		setUIData(holder, bask);
		setOnclick(holder, bask);

		return convertView;
	}

	private void setOnclick(ViewHolder holder, Bask bask) {
		// Each control carries the post in its tag, and onClick casts that tag back to Bask, so
		// every control wired below must keep this tag.
		holder.reportView.setTag(bask);
		holder.commentView.setTag(bask);
		holder.avatarView.setTag(bask);
		holder.shareView.setTag(bask);
		holder.deleteView.setTag(bask);
		holder.editView.setTag(bask);
		
		holder.commentView.setOnClickListener(this);
		holder.shareView.setOnClickListener(this);
		holder.reportView.setOnClickListener(this);
		holder.avatarView.setOnClickListener(this);
		holder.deleteView.setOnClickListener(this);
		holder.editView.setOnClickListener(this);
	}

	private void setUIData(ViewHolder holder, Bask bask) {
		holder.contentView.setText(bask.getContent());
		// Counts are turned into strings before formatting, so the resource formats are filled
		// with text. For example, a like count of 12 puts the text 12 into the like label.
		String likeCount = String.format(context.getResources().getString(R.string.like_count_txt),bask.getLikeCount()+"");
		holder.likeView.setText(likeCount);
		String collCount = String.format(context.getResources().getString(R.string.coll_count_txt),bask.getCollCount()+"");
		holder.collView.setText(collCount);
		String commentCount = String.format(context.getResources().getString(R.string.comment_count_txt),bask.getCommentCount()+"");
		holder.commentView.setText(commentCount);
	
		List<PhotoOrVideo> photoOrVideos = bask.getPhotoOrVideos();
		// Old pictures are cleared because a recycled row still holds the previous post's images.
		holder.contentImgLayout.removeAllViews();
			addVideoOrImg(photoOrVideos, holder);
	
		// Avatars load through the shared userAvatar loader, with logo1 as the placeholder
		// picture.
		ApplicationContext.userAvatar.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
				+ bask.getUser().getAvatar(), holder.avatarView, R.mipmap.logo1);
		
		holder.nickTxtView.setText(bask.getUser().getNick());
	
		setTime(holder.timeTxt, bask.getCreateTime());
		
		Drawable drawable;
		// The tag list is scanned in full, so the last match wins. If nothing matches, the tag
		// view stays empty.
		holder.baskTagView.setText("");
		for (Tag tag : BaskActivity.mTags) {
			if (tag.getId() == bask.getTag().getId()) {
				holder.baskTagView.setText(tag.getTitle());
				tagTitle=tag.getTitle();
			}
		}
		if (bask.isColl()) {
			drawable = context.getResources().getDrawable(R.mipmap.collect_click);
			// setCompoundDrawables draws with the drawable's own bounds, so bounds must be set
			// first or the icon has zero size. Here they are the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.collView.setCompoundDrawables(drawable, null, null, null);
		}else {
			drawable = context.getResources().getDrawable(R.mipmap.collect);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.collView.setCompoundDrawables(drawable, null, null, null);
		}
		
		if (index == 2) {
			holder.followTxtView.setVisibility(View.VISIBLE) ;
			holder.followTxtView.setText("已关注") ;
			drawable = context.getResources().getDrawable(R.mipmap.interest_click);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
		} else if(!activity.getUname().equals(StringUtil.getUserNameByJid(bask.getJid()))){
			holder.followTxtView.setVisibility(View.VISIBLE) ;
			if (bask.isAttention()) {
				holder.followTxtView.setText("已关注") ;
				drawable = context.getResources().getDrawable(R.mipmap.interest_click);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
			}else {
				holder.followTxtView.setText("关注") ;
				drawable = context.getResources().getDrawable(R.mipmap.follow_click_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
			}
		}else{
			holder.followTxtView.setVisibility(View.GONE) ;
		}
		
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


	private View initViewHolder() {

		// The holder caches every child view once, so later binds skip the lookups.
		View convertView = inflater.inflate(R.layout.bask_item, null);
		ViewHolder holder = new ViewHolder();

		holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar_img);
		
		holder.followTxtView = (TextView) convertView.findViewById(R.id.follow_txt_view) ;
		holder.followTxtView.setVisibility(View.GONE);
	
		holder.nickTxtView = (TextView) convertView.findViewById(R.id.nick_txt_view);

		holder.contentView = (TextView) convertView.findViewById(R.id.content_view);

		holder.likeView = (TextView) convertView.findViewById(R.id.like_view);
		// In this adapter's rows, like, collect and report are hidden while edit and delete are
		// shown. setUIData still sets their text and icons.
		holder.likeView.setVisibility(View.GONE);//喜欢
		holder.collView = (TextView) convertView.findViewById(R.id.coll_view);
		holder.collView.setVisibility(View.GONE);//收藏

		holder.reportView = (TextView) convertView.findViewById(R.id.report_view);//举报
		holder.reportView.setVisibility(View.GONE);
	
		holder.shareView = (TextView) convertView.findViewById(R.id.share_view);//分享
		holder.shareView.setText("分享");
		
		holder.commentView = (TextView) convertView.findViewById(R.id.comment_view);

		holder.contentImgLayout = (LinearLayout) convertView.findViewById(R.id.content_img);

		holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
		
		holder.editView = (TextView) convertView.findViewById(R.id.edit_view);
		holder.editView.setVisibility(View.VISIBLE);
		
		holder.deleteView = (TextView) convertView.findViewById(R.id.delete_view);
		holder.deleteView.setVisibility(View.VISIBLE);
		
		holder.baskTagView = (TextView) convertView.findViewById(R.id.bask_tag_view);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the post's detail screen with request code 17. The post travels as an extra, which
		// compiles only because Bask is Serializable or Parcelable.
		case R.id.comment_view:
			Intent intent = new Intent();
			Bask bask = (Bask) v.getTag() ;
			intent.setClass(context, DynamicDetailsActivity.class) ;
			intent.putExtra("bask", bask) ;
			activity.startActivityForResult(intent, 17) ;
			break;
		// Video rows carry a PhotoOrVideo in their tag instead of a post. addVideoOrImg gives them
		// this listener.
		case R.id.video_layout:
			videoLoadStart(v);
			break;
		case R.id.edit_view:
			Intent intentModify = new Intent();
			Bask baskToEdit = (Bask) v.getTag() ;
			intentModify.setClass(context, ModifyBaskActivity.class) ;
			intentModify.putExtra("bask", baskToEdit) ;
			// Reset before the scan, so a post whose tag id matches nothing passes null as the tag
			// extra rather than the title from an earlier row.
			tagTitle = null;
			for (Tag tag : BaskActivity.mTags)
				if (tag.getId() == baskToEdit.getTag().getId())
					tagTitle = tag.getTitle();
			intentModify.putExtra("tag", tagTitle) ;
			activity.startActivity(intentModify) ;
			break;
		case R.id.report_view:
			Intent reportIntent = new Intent();
			Bask baskReport = (Bask) v.getTag() ;
			reportIntent.setClass(context, ReportActivity.class) ;
			reportIntent.putExtra("bask", baskReport) ;
			context.startActivity(reportIntent);
			break;
		case R.id.share_view:
			
			Bask baskToShare = (Bask) v.getTag() ;
			// Each tap sets the same four platforms and opens the share panel. It then hands the
			// post and the controller to one ShearUtils call per platform.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE);
			mController.openShare(activity, false);
			ShearUtils.qqShare(baskToShare,activity,mController);
			ShearUtils.qzShare(baskToShare,activity,mController);
			ShearUtils.wxShare(baskToShare,activity,mController);
			ShearUtils.fCShare(baskToShare,activity,mController);
			break;
		case R.id.delete_view:
			final Bask baskToDelete = (Bask) v.getTag();
			ActionSheet.showSheet(activity, new ActionSheet.OnActionSheetSelected() {

				@Override
				public void onClick(int whichButton) {
					// Only button 0 deletes, passing PersonInfoActivity.class along with the post
					// to ModifyBask. Other buttons do nothing here.
					switch (whichButton) {
					case 0:
						ModifyBask.getInstance().deleteBask(PersonInfoActivity.class,baskToDelete);
						break;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only closes the sheet.
					dialog.cancel();
				}
			}, "确定要删除吗？", "删除");
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping a video runs these steps. If the shared VideoView is unattached, it is attached
	 * here. If it is already in this row and playing, it is paused and nothing else happens. If it
	 * sits in another row, it is moved here and that row gets its cover back. Then the item's
	 * status decides the action: 2 toggles play or pause, 1 does nothing, and any other value
	 * starts a download.
	 */
	private void videoLoadStart(View v) {
		PhotoOrVideo photoOrVideo = (PhotoOrVideo) v.getTag();
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.video_view_layout);
		final ImageView imgBack = (ImageView) v.findViewById(R.id.video_img);
		// The player's current parent, or null before its first use. The cast assumes a
		// LinearLayout, which video_view_layout is here.
		LinearLayout  viewGroup  = (LinearLayout) videoView.getParent();
		final ImageView imageView = (ImageView) v.findViewById(R.id.img_start);
		if (viewGroup == null) {
			layout.addView(videoView);
		}else {
			if (viewGroup == layout) {
				if (videoView.isPlaying()) {
					videoView.pause();
					imageView.setVisibility(View.VISIBLE);
					return;
				}
			}else {
				// The row it leaves shows its cover and play button again.
				ViewGroup row = (ViewGroup) viewGroup.getParent();
				row.findViewById(R.id.video_img).setVisibility(View.VISIBLE);
				row.findViewById(R.id.img_start).setVisibility(View.VISIBLE);
				viewGroup.removeView(videoView);
				layout.addView(videoView);
			}
		}
		final RoundProgressBar roundProgressBar;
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
			roundProgressBar = (RoundProgressBar) v.findViewById(R.id.download_view);
			imageView.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.VISIBLE);
			// Marking the item 1 before the download means a second tap during the download falls
			// into the do-nothing case instead of starting another download.
			photoOrVideo.setStatus(1);
			videoDown(photoOrVideo, roundProgressBar, imgBack);
		}
	}

	private void videoDown(final PhotoOrVideo photoOrVideo, final RoundProgressBar roundProgressBar, final View  imgBack) {
		DownLoadUtils.download("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
				+ photoOrVideo.getUrl(), new DownloadUIRef<Integer>() {
			@Override
			public void refUI(Integer... t) {
				// The first value passed in is taken as the progress.
				roundProgressBar.setProgress(t[0]);
			}

			@Override
			public void finish(Object... object) {
				roundProgressBar.setVisibility(View.GONE);
				imgBack.setVisibility(View.GONE);
				// finish receives the local file path as its first value. Progress and cover are
				// hidden before the path is checked.
				String path = (String) object[0];
				if (path == null) return; // 下载未完成
				// Recording the path and status 2 makes the next tap on this item play or pause
				// without downloading again.
				photoOrVideo.setPath(path);
				photoOrVideo.setStatus(2);
				// Playback starts only if the shared VideoView is still in this row; otherwise the
				// row shows its cover again.
				if (videoView.getParent().getParent() == imgBack.getParent()) {
					startVideo(path);
				} else {
					imgBack.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void startVideo(String path) {
		// Callers hide the cover and play button themselves. This method only shows, loads and
		// starts the player.
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoPath(path);
		videoView.requestFocus();
		videoView.start();
	}
	
	/**
	 * Cached child views of one bask_item row, stored as the row's tag.
	 */
	private static class ViewHolder {
		private CircleImageView avatarView;
		private TextView followTxtView;
		private TextView nickTxtView;
		private TextView contentView;
		private TextView likeView;
		private TextView collView;
		private TextView reportView;
		private TextView shareView;
		private TextView editView;
		private TextView deleteView;
		private TextView commentView;
		private TextView timeTxt;
		private TextView baskTagView;
		private  LinearLayout contentImgLayout;
	}
	
	/**
	 * For video items (type 1), this method works with one video_item_layout inflated per call.
	 * Every other type gets its own full-width ImageView scaled with FIT_XY. For example, two
	 * photos on a 1080-pixel-wide screen add two ImageViews, each 1080 pixels tall.
	 */
	private void addVideoOrImg(List<PhotoOrVideo> photoOrVideos,ViewHolder holder){
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.video_item_layout, null);
		// Cleared again here, so the method keeps no old pictures even when called on its own.
		holder.contentImgLayout.removeAllViews();
		for (PhotoOrVideo photoOrVideo : photoOrVideos) {
			if (photoOrVideo.getType() == 1) {
				if (photoOrVideo.getCover() == 0) {
					if (photoOrVideo.getCover() == 0) {
						ImageView imageView = (ImageView) layout.findViewById(R.id.video_img);
						// The height is the height field, the display width. For example, on a
						// 1080-pixel-wide screen each picture is full width by 1080 pixels. height
						// must already be set here, or unboxing it fails; getView sets it before
						// setUIData runs.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
						layout.setLayoutParams(params);
						holder.contentImgLayout.addView(layout);
						// The cover picture loads through the universal ImageLoader singleton, not
						// through the adapter's imageLoadUtils.
						ImageLoader.getInstance().displayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="+ photoOrVideo.getUrl(), imageView);
						
					}else{
						layout.setTag(photoOrVideo);
						layout.setOnClickListener(this);
					}
				}else {
					// When cover is not 0, the layout is not added to the row. It only receives
					// the item as its tag and this adapter as its click listener.
					layout.setTag(photoOrVideo);
					layout.setOnClickListener(this);
				}
			}else {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.contentImgLayout.addView(imageView);
				// Non-video pictures load through the adapter's imageLoadUtils.
				imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="+ photoOrVideo.getUrl(), imageView);
			
			}
		}
	}
	
}
