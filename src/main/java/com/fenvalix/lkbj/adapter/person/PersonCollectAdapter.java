/*
 * Feeds a list of Bask posts into bask_item rows that show the text, author, topic tag, like,
 * collect and comment counts, follow state and media. getView has setUIData fill the row and
 * setOnclick tag each clickable view with its Bask. The single onClick then finds the post by view
 * id and passes it to the attention or like/collect managers, the share panel or another activity.
 * addVideoOrImg builds the media tiles, and all video tiles play through one VideoView owned by
 * the adapter: videoLoadStart moves it between rows, and videoDown feeds it once a file is
 * downloaded. The host context is cast to BasicActivity, and the follow action also casts it to
 * PersonInfoActivity.
 */
package com.fenvalix.lkbj.adapter.person;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

public class PersonCollectAdapter extends BasicAdapter<Bask> implements View.OnClickListener{


    //分享
    public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Set by the host. When it is 2, every row is shown and handled as already followed.
     */
    private int index;

    private BasicActivity  activity;
    /**
     * The single player for all rows. It is moved into whichever video tile was tapped, so only
     * one video plays at a time.
     */
    private VideoView videoView;
    /**
     * Screen width in pixels, read on the first getView and used as the height of media tiles so
     * they come out square.
     */
    private  Integer height;
    private Handler handler ;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public PersonCollectAdapter(Context context, ImageLoadUtils imageLoadUtils) {
        super(context, imageLoadUtils);
        this.context = context;
        // The context must be a BasicActivity or this cast fails. It supplies the window size and
        // the current user name.
        activity = (BasicActivity)context;
        videoView = new VideoView(context);
        videoView.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
          
            public void onCompletion(MediaPlayer mp) {
                // The VideoView sits in the tile's video_view_layout, so its grandparent is the
                // tile that holds the cover and the play icon. On completion the player hides and
                // those two show again.
                ViewGroup v = (ViewGroup) videoView.getParent().getParent();
                ImageView startView = (ImageView)v.findViewById(R.id.img_start);
                ImageView videoImg = (ImageView)v.findViewById(R.id.video_img);
                videoView.setVisibility(View.GONE);
                videoImg.setVisibility(View.VISIBLE);
                startView.setVisibility(View.VISIBLE);
            }
        });
         // The player is sized to the full display, width by height, before it is ever added to a
         // row.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(),activity.getWindowManager().getDefaultDisplay().getHeight());
        videoView.setLayoutParams(params);



    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bask bask = list.get(position);
        // The post records its list position on every bind.
        bask.setBaskIndex(position);
        if (height == null) {
            height = ((BasicActivity)context).getWindowManager().getDefaultDisplay().getWidth();
        }
        if(convertView == null){
            convertView = initViewHolder();

        }
        // Fresh and recycled rows both carry their ViewHolder as the tag, set in initViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        setUIData(holder,bask);
        setOnclick(holder,bask);

        return convertView;
    }

    /**
     * Tags every clickable view with the post bound now, so a recycled row's clicks act on its new
     * post. The like view is made clickable again here because onClick disables it after a tap
     * until the row is bound again.
     */
    private void setOnclick(final ViewHolder holder, Bask bask) {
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
        holder.likeView.setClickable(true);
        holder.collView.setOnClickListener(this);
        holder.shareView.setOnClickListener(this);
        holder.reportView.setOnClickListener(this);
        holder.avatarView.setOnClickListener(this);
    }

    private void setUIData(ViewHolder holder, Bask bask) {
        // Report is made visible first because the own-post branch below hides it. Without this, a
        // recycled row could keep it hidden for someone else's post.
        holder.reportView.setVisibility(View.VISIBLE);
        holder.contentView.setText(bask.getContent());
        // Each count is turned into text and formatted into its string resource. For example, 12
        // likes become "12" placed into the like_count_txt pattern.
        String likeCount = String.format(context.getResources().getString(R.string.like_count_txt),""+ bask.getLikeCount());
        holder.likeView.setText(likeCount);
        String collCount = String.format(context.getResources().getString(R.string.coll_count_txt), ""+bask.getCollCount());
        holder.collView.setText(collCount);
        String commentCount = String.format(context.getResources().getString(R.string.comment_count_txt),""+bask.getCommentCount());
        holder.commentView.setText(commentCount);
        List<PhotoOrVideo> photoOrVideos = bask.getPhotoOrVideos();
        holder.contentImgLayout.removeAllViews();
        addVideoOrImg(photoOrVideos,holder);
        // The avatar is fetched from the user-info servlet, with the avatar value as the curfile
        // parameter and the logo as fallback.
        ApplicationContext.userAvatar.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + bask.getUser().getAvatar(),holder.avatarView,R.mipmap.logo1);
        holder.nickTxtView.setText(bask.getUser().getNick());

        setTime(holder.timeTxt,bask.getCreateTime());
        // The tag title is found by id in BaskActivity.mTags. If no id matches, the label stays
        // empty.
        holder.baskTagView.setText("");
        for (Tag tag:BaskActivity.mTags) {
            if(tag.getId() == bask.getTag().getId()){
                holder.baskTagView.setText(tag.getTitle());
            }
        }
        // The collect icon follows isColl. Bounds are set from the drawable's minimum size because
        // setCompoundDrawables draws only within the bounds it is given.
        if(bask.isColl()){
            Drawable drawable= context.getResources().getDrawable(R.mipmap.collect_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collView.setCompoundDrawables(drawable, null, null, null);
        }else {
            Drawable drawable= context.getResources().getDrawable(R.mipmap.collect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.collView.setCompoundDrawables(drawable, null, null, null);
        }
        // There are three follow cases. Index 2 always shows followed. A post by someone other
        // than the signed-in user shows its isAttention state. The user's own post hides both
        // follow and report.
        if (index == 2) {
            holder.followTxtView.setVisibility(View.VISIBLE);
            holder.followTxtView.setText("已关注");
            Drawable drawable= context.getResources().getDrawable(R.mipmap.interest_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
        }  else if (!activity.getUname().equals(StringUtil.getUserNameByJid(bask.getJid()))){
            holder.followTxtView.setVisibility(View.VISIBLE);
            if(bask.isAttention()){
                holder.followTxtView.setText("已关注");
                Drawable drawable= context.getResources().getDrawable(R.mipmap.interest_click);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
            }else {
                holder.followTxtView.setText("关注");
                Drawable drawable= context.getResources().getDrawable(R.mipmap.follow_click_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.followTxtView.setCompoundDrawables(drawable, null, null, null);
            }

        }else{

            holder.followTxtView.setVisibility(View.GONE);
            holder.reportView.setVisibility(View.GONE);
        }
        // The like icon follows isLike and is sized the same way as the collect icon.
        if (bask.isLike()) {

            Drawable drawable= context.getResources().getDrawable(R.mipmap.like_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeView.setCompoundDrawables(drawable, null, null, null);        }else {

            Drawable drawable= context.getResources().getDrawable(R.mipmap.like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Inflates one bask_item row and stores its views in a new ViewHolder as the row's tag.
     */
    private View initViewHolder() {
        View convertView = inflater.inflate(R.layout.bask_item,null);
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
        holder.baskTagView= (TextView) convertView.findViewById(R.id.bask_tag_view);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_view:
                // Sets the platform list and opens the panel, then four ShearUtils calls fill in
                // this post's content for sharing.
                Bask bask = (Bask) v.getTag();
                mController
                        .getConfig()
                        .setPlatforms(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE
                        );
                mController.openShare(activity, false);
                ShearUtils.qqShare(bask, activity, mController);
                ShearUtils.qzShare(bask,activity,mController);
                ShearUtils.wxShare(bask,activity,mController);
                ShearUtils.fCShare(bask,activity,mController);
                break;
            case R.id.follow_txt_view:
                 bask = (Bask) v.getTag();
                // The tapped post's current attention flag decides between unfollow and follow; on
                // index 2, where every row shows followed, it always unfollows. Here the context is
                // cast to PersonInfoActivity, so this branch needs that host.
                if (bask.isAttention() || index == 2){
                    AttentionManager.removeAttention(PersonInfoActivity.class,((PersonInfoActivity)context).getUname(),StringUtil.getUserNameByJid(bask.getJid()),bask);
                }  else {
                    AttentionManager.addAttention(PersonInfoActivity.class,((PersonInfoActivity)context).getUname(),StringUtil.getUserNameByJid(bask.getJid()),bask);
                }
                break;
            case R.id.like_view:
                bask = (Bask) v.getTag();
                // isLike chooses between remove and add. Likes pass type "1" to these manager
                // calls and collects pass "2" below.
                if (bask.isLike()){
                    CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[]{PersonInfoActivity.class},bask,"1",null, activity.getUname());
                }else {
                    CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[]{PersonInfoActivity.class}, bask, "", activity.getUname(), null, "1");
                }
                // Blocks repeat taps on this view until setOnclick runs for the row again.
                v.setClickable(false);
                break;
            case R.id.coll_view:
                bask = (Bask) v.getTag();
                if(bask.isColl()){
                    CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[]{PersonInfoActivity.class},bask,"2",null, activity.getUname());
                }else {
                    CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[]{PersonInfoActivity.class}, bask, "", activity.getUname(), null, "2");
                }
                break;
            case R.id.comment_view:
                Intent intent = new Intent();
                bask = (Bask) v.getTag();
                intent.setClass(context, DynamicDetailsActivity.class);
                intent.putExtra("bask", bask);
                // Started for a result with request code 17, so the host activity's result handler
                // receives it.
                activity.startActivityForResult(intent, 17);
                break;
            case R.id.report_view:
                intent = new Intent();
                bask = (Bask) v.getTag();
                intent.setClass(context, ReportActivity.class);
                intent.putExtra("bask", bask);
                context.startActivity(intent);
                break;
            case R.id.avatar_img:
                bask = (Bask) v.getTag();
                intent = new Intent();
                intent.setClass(context,PersonalDataActivity.class);
                // The post's attention flag is copied into its user before the user is passed on.
                bask.getUser().setAtt(bask.isAttention());
                intent.putExtra("user",bask.getUser());
                context.startActivity(intent);
                break;
            case R.id.video_layout:
                // Reached from video tiles, whose click listener and PhotoOrVideo tag are set in
                // addVideoOrImg.
                videoLoadStart(v);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on a video tile in two steps. First it places the shared VideoView: with no
     * parent it is added here; if it is already here and playing, the tap only pauses it and
     * stops; if it sits in another row it moves here and that row's cover returns. Then the item's
     * status decides: 2 toggles playback of the stored path, 1 does nothing, and any other value
     * starts a download.
     */
    private void videoLoadStart(View v) {
        final PhotoOrVideo photoOrVideo = (PhotoOrVideo) v.getTag();
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.video_view_layout);
        final ImageView imgBack = (ImageView) v.findViewById(R.id.video_img);
        LinearLayout viewGroup = (LinearLayout) videoView.getParent();
        final ImageView imageView = (ImageView) v.findViewById(R.id.img_start);
        if (viewGroup == null) {
            layout.addView(videoView);
        }else if(viewGroup == layout){
            if (videoView.isPlaying()) {
                videoView.pause();
                imageView.setVisibility(View.VISIBLE);
                return;
            }
        }
        else {
            // The row it leaves shows its cover and play icon again.
            ViewGroup row = (ViewGroup) viewGroup.getParent();
            row.findViewById(R.id.video_img).setVisibility(View.VISIBLE);
            row.findViewById(R.id.img_start).setVisibility(View.VISIBLE);
            viewGroup.removeView(videoView);
            layout.addView(videoView);
        }
        if(photoOrVideo.getStatus() == 2){
            if (videoView.isPlaying()) {
                videoView.pause();
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
            }else{
                startVideo(photoOrVideo.getPath());
                imageView.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
            }

        }else if(photoOrVideo.getStatus() != 1){
            final RoundProgressBar roundProgressBar = (RoundProgressBar) v.findViewById(R.id.download_view);
            imageView.setVisibility(View.GONE);
            roundProgressBar.setVisibility(View.VISIBLE);
            // Status becomes 1 before the download begins, so a second tap during the download
            // matches neither branch.
            photoOrVideo.setStatus(1);
            videoDown(photoOrVideo, roundProgressBar, imgBack);

        }

    }

    /**
     * refUI receives the progress in t[0]. finish receives the local file path in object[0],
     * stores it with status 2 and starts playback if the VideoView is still in this row.
     */
    private void videoDown(final PhotoOrVideo photoOrVideo, final RoundProgressBar roundProgressBar, final View imgBack) {
        DownLoadUtils.download("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="+photoOrVideo.getUrl(), new DownloadUIRef<Integer>() {
            @Override
            public void refUI(Integer... t) {
                roundProgressBar.setProgress(t[0]);
            }

            @Override
            public void finish(Object... object) {
                // The progress ring and cover are hidden before the path is checked, whatever the
                // outcome.
                roundProgressBar.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
                String path = (String) object[0];
                if (path == null) return; // 下载未完成
                photoOrVideo.setPath(path);
                photoOrVideo.setStatus(2);
                // The player's grandparent is the tile it sits in. If that is no longer this tile,
                // the cover shows again and the file waits for the next tap, which then finds
                // status 2.
                if (videoView.getParent().getParent() == imgBack.getParent()) {
                    startVideo(path);
                } else {
                    imgBack.setVisibility(View.VISIBLE);
                }
            }


        });
    }

    /**
     * Shows the shared player, points it at the local file and starts it.
     */
    private void startVideo(String path) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Fills the row's media area. Items of type 1 share one video_item_layout tile, inflated once
     * per call: the entry with cover 0 adds the tile and loads its image into video_img, and any
     * other type-1 entry makes the tile clickable with itself as the tag. Every other item gets
     * its own full-width ImageView, stretched with FIT_XY to a height equal to the screen width.
     */
    private void addVideoOrImg(List<PhotoOrVideo> photoOrVideos,ViewHolder holder) {

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.video_item_layout,null);
        // Cleared here as well as in setUIData, so a rebind never stacks media from a previous
        // post.
        holder.contentImgLayout.removeAllViews();
        for (PhotoOrVideo photoOrVideo:photoOrVideos) {
            if(photoOrVideo.getType() == 1){
                if(photoOrVideo.getCover() ==0){
                    ImageView imageView = (ImageView) layout.findViewById(R.id.video_img);
                    // Full width. On a 1080px-wide screen each tile is 1080 x 1080.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    layout.setLayoutParams(params);
                    holder.contentImgLayout.addView(layout);
                    ImageLoader.getInstance().displayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="+photoOrVideo.getUrl(),imageView);
                    continue;
                }
                layout.setTag(photoOrVideo);
                layout.setOnClickListener(this);
            }else{
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                imageView.setLayoutParams(params);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.contentImgLayout.addView(imageView);
                imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="+photoOrVideo.getUrl(),imageView);
            }
        }
    }

    /**
     * The views of one bask_item row, looked up once in initViewHolder.
     */
    private static class ViewHolder{
        private CircleImageView avatarView;
        private TextView followTxtView;
        private TextView nickTxtView;
        private TextView contentView;
        private TextView likeView;
        private TextView collView;
        private TextView reportView;
        private TextView shareView;
        private TextView commentView;
        private LinearLayout contentImgLayout;
        private TextView timeTxt;
        private TextView baskTagView;
    }
}
