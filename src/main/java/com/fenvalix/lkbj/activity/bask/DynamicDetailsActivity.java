package com.fenvalix.lkbj.activity.bask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.StringUtil;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.utils.download.DownLoadUtils;
import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;
import com.fenvalix.lib.view.dialog.ActionSheet;
import com.fenvalix.lib.view.listview.ScrollListView;
import com.fenvalix.lib.view.pictureGallery.CircleImageView;
import com.fenvalix.lib.view.progressbar.RoundProgressBar;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.setting.ReportActivity;
import com.fenvalix.lkbj.adapter.BaskCommentAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Comment;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.entity.UserInfo;
import com.fenvalix.lkbj.manager.bismanager.AttentionManager;
import com.fenvalix.lkbj.manager.bismanager.bask.BaskManager;
import com.fenvalix.lkbj.manager.bismanager.bask.CommentAndLikeAndCollManager;
import com.fenvalix.lkbj.manager.modifybask.ModifyBask;
import com.fenvalix.lkbj.utils.ShearUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 晒详情
 */
@Refurbish
@SendHander
@OnClick({
        // These ids are wired to this activity by the AnalyzeAnnotate.onClick call in initView.
        // send_btn is not listed here and is wired in onCreate, and video layouts get their
        // listener in addVideoOrImg.
        R.id.return_btn, R.id.follow_txt_view, R.id.like_view, R.id.coll_view, R.id.report_view,
        R.id.share_view
})
public class DynamicDetailsActivity extends BasicActivity implements View.OnClickListener {

    @FindById(R.id.return_btn)
    private LinearLayout returnBtn;

    @FindById(R.id.avatar_img)
    private CircleImageView avatarView;

    @FindById(R.id.nick_txt_view)
    private TextView nickTxtView;

    @FindById(R.id.follow_txt_view)
    private TextView followTxtView;

    @FindById(R.id.content_view)
    private TextView contentView;

    @FindById(R.id.content_img)
    private LinearLayout contentImgLayout;

    @FindById(R.id.like_view)
    private TextView likeView;

    @FindById(R.id.coll_view)
    private TextView collView;

    @FindById(R.id.share_view)
    private TextView shareView;

    @FindById(R.id.report_view)
    private TextView reportView;

    @FindById(R.id.content_scrollView)
    private ScrollView contentScrollView;

    @FindById(R.id.dle_msg_layout)
    private LinearLayout dleMsgLayout;

    private LayoutInflater inflater;

    private Bask bask;

    // Found in onCreate before initView runs, because initView sets the adapter on it.
    private ScrollListView commentItemList;

    private BaskCommentAdapter commentItemAdapter;

    @FindById(R.id.send_btn)
    private Button send_btn;

    @FindById(R.id.comment_layout)
    private RelativeLayout comment_layout;

    @FindById(R.id.comment_edit_txt)
    private EditText comment_edit_txt;

    // Author of new comments built in onClick, filled from the login config by initUser.
    private OfUserEntity user;

    private UserInfo userInfo;

    private VideoView videoView;

    private String mainid;

    // Read from the intent with a default of false. When true, checkIsDle hides the content until
    // the server answers.
    private Boolean isCheckDelete;

    private int rowIndex;

    // Built by the send branch of onClick and kept until message 68 gives it its server id and
    // appends it to comments. A second send before that answer replaces it.
    private Comment pendingComment;

    // Length of the reply prefix text, used to cut the reply body out of the input. For a nick
    // "Ann" the prefix " 回复 Ann:" is 8 characters, so the body starts at index 8.
    private int replyPrefixLength;

    // The row that a tap chose to reply to; its prefix ends at replyPrefixLength.
    private Comment replyTo;

    // Share service used by the share button. Its platform list is set on every tap before the
    // panel opens.
    public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private ArrayList<Comment> comments = new ArrayList<Comment>();

    ArrayList<Comment> commentss = new ArrayList<>();

    /**
     * 当前页数
     */
    private int page = 1;

    // Set by the send branch to say whether the pending comment was a reply.
    private boolean isReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initUser runs first, and the list view is found before initView uses
        // it. bask and inflater must be set before setUIData, which reads both through
        // addVideoOrImg.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_details_activity);
        initUser();
        commentItemList = (ScrollListView)findViewById(R.id.comment_item_list);
        initView();
        inflater = getLayoutInflater();
        bask = (Bask)getIntent().getSerializableExtra("bask");
        isCheckDelete = getIntent().getBooleanExtra("is_check_delete", false);
        mainid = bask.getId() + "";
        String uname = bask.getUser().getName();
        // The report button is hidden when the author name is empty or is the current user's own
        // name, so users cannot report their own posts.
        if (StringUtils.isEmpty(uname) || uname.equals(getUname())) {
            reportView.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
        // Asks for the post's comments. The answer comes back as type "commentlist" and fills the
        // list through message 17.
        ModifyBask.getInstance().commentList("" + bask.getId());
        send_btn.setOnClickListener(this);
        initComment();
        checkIsDle();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setUIData();
    }

    // When the intent asked for a deletion check, hides the content, comment box and deleted
    // notice behind a progress dialog. Message 152 or 153 later decides what to show.
    private void checkIsDle() {
        if (isCheckDelete) {
            setProgressDialog(true);
            startProgressDialog();
            dleMsgLayout.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
            comment_layout.setVisibility(View.GONE);
            BaskManager.checkIsDle(getClass(), bask.getId());
        }
    }

    private void initComment() {
        commentItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the reply prefix from the tapped row's user nick. The send branch later
                // checks for this same text to tell a reply from a plain comment.
                OfUserEntity user = comments.get(position).getUserInfo();
                comment_edit_txt.setFocusable(true);
                comment_edit_txt.setText(" 回复 " + user.getNick() + ":");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(comment_edit_txt, 0);
                // Places the cursor after the prefix; replyPrefixLength records where the reply text
                // starts.
                comment_edit_txt.setSelection(comment_edit_txt.length());
                // rowIndex is shared with a delete (set in the long-click), which uses it as the row to
                // remove when message 85 arrives. The later of the two wins. A reply keeps its row
                // in replyTo.
                rowIndex = position;
                replyPrefixLength = comment_edit_txt.length();
                replyTo = comments.get(position);
            }
        });

        commentItemList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(comment_edit_txt.getWindowToken(), 0);
                ActionSheet.showSheet(context, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Button 0 is the sheet's "删除" action. Only a comment whose sender
                                // jid equals the current user's name is deleted; any other comment
                                // gets a toast.
                                String fromjid = comments.get(i).getFormJid();
                                String uname = getUname();
                                String username = getUsername();
                                if (fromjid.equals(uname)) {
                                    ModifyBask.getInstance().deleteComment("" + comments.get(i).getId());
                                    // Remembered so message 85 can remove this row from comments
                                    // once the server confirms the deletion.
                                    rowIndex = i;

                                } else {
                                    T.showShort(DynamicDetailsActivity.this.context, "不能删除他人的评论");
                                }
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, "你确定要删除这条评论？", "删除");
                return true;
            }
        });
    }

    private void initUser() {
        // Copies the login config into the OfUserEntity attached to each new comment, so an
        // appended comment can show its author before the list is reloaded.
        LoginConfig config = getLoginConfig();
        user = new OfUserEntity();
        user.setName(getUname());
        user.setNick(config.getNick());
        user.setAvatar(config.getAvatar());
        user.setUsername(config.getUsername());
        user.setSex(config.getSex());

        userInfo = new UserInfo();
        userInfo.setAvatar(ApplicationContext.getLoginConfig().getAvatar());
        userInfo.setUsername(ApplicationContext.getLoginConfig().getUname());
        userInfo.setNick(ApplicationContext.getLoginConfig().getNick());

    }

    /**
     * 初始化
     */
    @Override
    public void initView() {
        super.initView();
        // Passes this activity as both target and listener, linking the ids named in the class's
        // @OnClick annotation to onClick.
        AnalyzeAnnotate.onClick(this, this);
        commentItemAdapter = new BaskCommentAdapter(context, imageLoadUtils);
        commentItemAdapter.setList(comments);
        commentItemList.setAdapter(commentItemAdapter);
        // One VideoView is shared by every video item. It starts hidden and detached, and
        // videoLoadStart moves it into whichever item is tapped.
        videoView = new VideoView(context);
        videoView.setVisibility(View.GONE);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The VideoView sits inside the item's video_view_layout, so going up two parents
                // reaches the item layout that holds the cover and play icons. Both are shown
                // again when playback ends.
                ViewGroup v = (ViewGroup)videoView.getParent().getParent();
                ImageView startView = (ImageView)v.findViewById(R.id.img_start);
                ImageView videoImg = (ImageView)v.findViewById(R.id.video_img);
                videoView.setVisibility(View.GONE);
                videoImg.setVisibility(View.VISIBLE);
                startView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 设置数据
     */
    private void setUIData() {
        contentView.setText(bask.getContent());
        List<PhotoOrVideo> photoOrVideos = bask.getPhotoOrVideos();
        // Clears earlier media so calling this again does not duplicate items.
        contentImgLayout.removeAllViews();
        addVideoOrImg(photoOrVideos);
        imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
            + bask.getUser().getAvatar(), avatarView);
        nickTxtView.setText(bask.getUser().getNick());
        // The follow control has three states: "已关注" when already followed, "关注" when the author
        // is someone else, and hidden on the user's own post. The user is matched by comparing the
        // login name with the name taken from the post's jid.
        if (bask.isAttention()) {
            followTxtView.setText("已关注");
            Drawable drawable = context.getResources().getDrawable(R.mipmap.interest_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            followTxtView.setCompoundDrawables(drawable, null, null, null);
        } else if (!getUname().equals(StringUtil.getUserNameByJid(bask.getJid()))) {
            followTxtView.setText("关注");
            Drawable drawable = context.getResources().getDrawable(R.mipmap.follow_click_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            followTxtView.setCompoundDrawables(drawable, null, null, null);
        } else {
            followTxtView.setVisibility(View.GONE);
        }
        // setLikeAndColl sets the follow text and icon again from the same flag. Visibility is not
        // changed, so a hidden control stays hidden.
        setLikeAndColl();
    }

    /**
     * 喜欢和收藏
     */
    private void setLikeAndColl() {
        String data = context.getResources().getString(R.string.like_count_txt);
        // The count is turned into a string before formatting. For example, a like count of 5
        // fills the resource template's placeholder with "5".
        String likeCount = String.format(data, bask.getLikeCount() + "");
        likeView.setText(likeCount);

        String collCount = String.format(context.getResources().getString(R.string.coll_count_txt), bask.getCollCount()
            + "");
        collView.setText(collCount);

        int rid;

        if (bask.isColl()) {
            rid = R.mipmap.collect_click;
        } else {
            rid = R.mipmap.collect;
        }

        Drawable drawable = context.getResources().getDrawable(rid);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its natural size first or it would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        collView.setCompoundDrawables(drawable, null, null, null);

        if (bask.isLike()) {
            rid = R.mipmap.like_click;
        } else {
            rid = R.mipmap.like;
        }

        drawable = getResources().getDrawable(rid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeView.setCompoundDrawables(drawable, null, null, null);

        if (bask.isAttention()) {
            rid = R.mipmap.interest_click;
            followTxtView.setText("已关注");
        } else {
            rid = R.mipmap.follow_click_icon;
            followTxtView.setText("关注");
        }

        drawable = getResources().getDrawable(rid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        followTxtView.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * 添加晒图片、视频
     * 
     * @param photoOrVideos
     */
    private void addVideoOrImg(List<PhotoOrVideo> photoOrVideos) {
        RelativeLayout layout;
        LinearLayout.LayoutParams params;
        // Video entries use this inflated layout. Any other type gets a new ImageView.
        layout = (RelativeLayout)inflater.inflate(R.layout.video_item_layout, null);

        contentImgLayout.removeAllViews();
        for (PhotoOrVideo photoOrVideo : photoOrVideos) {
            // Type 1 is treated as video. A cover value of 0 adds the layout with its cover image
            // loaded; any other cover value only tags the layout with its entry and makes it
            // clickable, so videoLoadStart can read the entry.
            if (photoOrVideo.getType() == 1) {
                if (photoOrVideo.getCover() == 0) {
                    ImageView imageView = (ImageView)layout.findViewById(R.id.video_img);
                    // Width matches the parent and height equals the screen width, so each item is
                    // square. On a 1080-pixel-wide screen, for example, it is 1080 by 1080.
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager()
                        .getDefaultDisplay().getWidth());
                    layout.setLayoutParams(params);
                    contentImgLayout.addView(layout);
                    imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
                        + photoOrVideo.getUrl(), imageView);
                } else {
                    layout.setTag(photoOrVideo);
                    layout.setOnClickListener(this);
                }
            } else {
                ImageView imageView = new ImageView(context);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindowManager()
                    .getDefaultDisplay().getWidth());
                imageView.setLayoutParams(params);
                // FIT_XY stretches the image to fill the square whatever its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                contentImgLayout.addView(imageView);
                imageLoadUtils.DisplayImage("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
                    + photoOrVideo.getUrl(), imageView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn: {
                Intent intent = new Intent();
                intent.setAction("com.bask.comment.success");
                // The broadcast is sent before the extra is added, so only the result intent with
                // code 257 carries the updated post back to the caller.
                sendBroadcast(intent);
                intent.putExtra("bask", bask);
                setResult(257, intent);
                finish();
                break;
            }
            case R.id.follow_txt_view: {
                // The request depends on the current flag, but the flag itself only changes when
                // the result arrives as message 18.
                if (bask.isAttention()) {
                    AttentionManager.removeAttention(DynamicDetailsActivity.class, getUname(),
                        StringUtil.getUserNameByJid(bask.getJid()), bask);
                } else {
                    AttentionManager.addAttention(DynamicDetailsActivity.class, getUname(),
                        StringUtil.getUserNameByJid(bask.getJid()), bask);
                }
                break;
            }
            case R.id.like_view: {
                if (bask.isLike()) {
                    // "1" marks a like and "2" a collect. These match the ctype values that
                    // message 4112 uses to choose which flag and count to flip.
                    CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[] {
                        DynamicDetailsActivity.class
                    }, bask, "1", null, getUname());
                } else {
                    CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[] {
                        DynamicDetailsActivity.class
                    }, bask, "", getUname(), null, "1");
                }
                break;
            }
            case R.id.coll_view: {
                if (bask.isColl()) {
                    CommentAndLikeAndCollManager.removeLikeOrCommentOrColl(new Class[] {
                        DynamicDetailsActivity.class
                    }, bask, "2", null, getUname());
                } else {
                    CommentAndLikeAndCollManager.addLikeOrCommentOrColl(new Class[] {
                        DynamicDetailsActivity.class
                    }, bask, "", getUname(), null, "2");
                }
                break;
            }
            case R.id.report_view: {
                Intent intent = new Intent();
                intent.setClass(this.context, ReportActivity.class);
                intent.putExtra("bask", bask);
                this.context.startActivity(intent);
                break;
            }
            case R.id.share_view: {
                // Restricts the share panel to four platforms, then gives each one the post's
                // content through ShearUtils.
                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE);
                mController.openShare(this, false);
                ShearUtils.qqShare(bask, this, mController);
                ShearUtils.qzShare(bask, this, mController);
                ShearUtils.wxShare(bask, this, mController);
                ShearUtils.fCShare(bask, this, mController);
                break;
            }

            case R.id.send_btn:

                String input = comment_edit_txt.getText().toString();
                Date date = new Date();
                // Gives the comment a local creation time in year-month-day hours:minutes:seconds
                // form.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(date);
                // An empty input sends nothing and only shows a toast. Whitespace-only text is not
                // empty and is sent.
                if (input.isEmpty()) {
                    T.showShort(this.context, "评论不能为空");
                } else {
                    // Text that still starts with the prefix a tapped row put there is a reply to
                    // that row; any other text is a comment.
                    if (replyTo != null && input.startsWith(" 回复 " + replyTo.getUserInfo().getNick() + ":")) {
                        // 这是为回复
                        String content = input.substring(replyPrefixLength, input.length());
                        // The reply is linked to the tapped comment through its id as paterId. A
                        // plain comment uses paterId 0.
                        int paterId = replyTo.getId();
                        pendingComment = new Comment();
                        pendingComment.setContent(content);
                        pendingComment.setCreateTime(time);
                        pendingComment.setBask(bask);
                        pendingComment.setState(0);
                        pendingComment.setPaterId(paterId);
                        pendingComment.setUserInfo(user);
                        pendingComment.setFormJid(getUname());
                        startProgressDialog();
                        isReply = true;
                        ModifyBask.getInstance().addComment(pendingComment);
                    } else {
                        // 这是评论

                        pendingComment = new Comment();
                        pendingComment.setUserInfo(user);
                        pendingComment.setContent(input);
                        pendingComment.setFormJid(getUname());
                        pendingComment.setCreateTime(time);
                        pendingComment.setPaterId(0);
                        pendingComment.setBask(bask);
                        startProgressDialog();
                        isReply = false;
                        ModifyBask.getInstance().addComment(pendingComment);
                    }
                    // The box is cleared and the keyboard hidden right after the request, before
                    // any answer arrives.
                    comment_edit_txt.setText("");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;

            case R.id.video_layout: {
                videoLoadStart(v);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 视频播放
     * 
     * @param path
     */
    private void startVideo(final String path) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * 启动视频下载线程
     * 
     * @param v
     */
    private void videoLoadStart(View v) {
        // The tag is the PhotoOrVideo entry set in addVideoOrImg.
        final PhotoOrVideo photoOrVideo = (PhotoOrVideo)v.getTag();
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.video_view_layout);
        final ImageView imgBack = (ImageView)v.findViewById(R.id.video_img);

        LinearLayout viewGroup = (LinearLayout)videoView.getParent();
        final ImageView imageView = (ImageView)v.findViewById(R.id.img_start);

        // Three cases for the shared VideoView. If it is detached, it is attached here. If it is
        // already in this item and playing, a tap pauses it, shows the play icon and returns. If
        // it is in another item, it is moved to this one.
        if (viewGroup == null) {
            layout.addView(videoView);
        } else if (viewGroup == layout) {
            if (videoView.isPlaying()) {
                videoView.pause();
                imageView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            viewGroup.removeView(videoView);
            layout.addView(videoView);
        }

        // Status 2 means the file is already downloaded, so a tap toggles between playing and
        // paused. Status 1 means a download is running, so the tap does nothing. Any other status
        // starts a download.
        if (photoOrVideo.getStatus() == 2) {// 判断是否下载完成
            if (videoView.isPlaying()) {
                videoView.pause();
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
            } else {
                startVideo(photoOrVideo.getPath());
                imageView.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
            }
        } else if (photoOrVideo.getStatus() != 1) {
            // 判断是否开始下载
            final RoundProgressBar roundProgressBar = (RoundProgressBar)v.findViewById(R.id.download_view);
            imageView.setVisibility(View.GONE);
            roundProgressBar.setVisibility(View.VISIBLE);
            // Set before the download starts, so repeated taps while it runs fall into the
            // status-1 case and start no second download.
            photoOrVideo.setStatus(1);// 设置开始下载
            videoDown(photoOrVideo, roundProgressBar, imgBack);
        }
    }

    private void videoDown(final PhotoOrVideo photoOrVideo, final RoundProgressBar roundProgressBar,
        final View imgBack) {
        DownLoadUtils.download("http://203.0.113.10:9090/plugins/bask/baskServlet?type=downFile&curfile="
            + photoOrVideo.getUrl(),
            new DownloadUIRef<Integer>() {
                @Override
                public void refUI(Integer... t) {
                    // The first value passed in is taken as the progress for the round bar.
                    roundProgressBar.setProgress(t[0]);
                }

                @Override
                public void finish(Object... object) {
                    roundProgressBar.setVisibility(View.GONE);
                    imgBack.setVisibility(View.GONE);
                    // A null path means the download did not finish. Bar and cover are hidden
                    // already, and the status is left unchanged.
                    String path = (String)object[0];
                    if (path == null) return; // 下载未完成
                    photoOrVideo.setPath(path);
                    // Storing the local path and status 2 lets later taps play from the file
                    // instead of downloading again.
                    photoOrVideo.setStatus(2);
                    startVideo(path);
                }
            });
    }

    /**
     * 回调
     */
    public synchronized void callBack(Map<String, Object> map) {
        int code = ((Integer)map.get("code"));
        String type = (String)map.get("type");
        // The deletion check is handled whatever the code: 0 sends 152 with the whole map, and
        // anything else sends 153.
        if ("isDle".equals(type)) {
            OsMessage message = new OsMessage();
            android.os.Message msg;
            if (code == 0) {
                msg = message.getMessage(getClass(), map, 152);
            } else {
                msg = message.getMessage(getClass(), map, 153);
            }
            handler.sendMessage(msg);
        } else if (code == 0) {
            if (type.equals("addcomment")) {
                // On success the server's id for the new comment is in "data" and is passed on
                // with message 68.
                int id = (Integer)(map.get("data"));
                OsMessage message = new OsMessage();
                android.os.Message msg = message.getMessage(getClass(), id, 68);
                handler.sendMessage(msg);

            } else if (type.equals("DeleteComment")) {
                OsMessage message = new OsMessage();
                android.os.Message msg = message.getMessage(getClass(), 85);
                handler.sendMessage(msg);
            } else if (type.equals("commentlist")) {
                ArrayList<Comment> comment = (ArrayList<Comment>)(map.get("comment"));

                OsMessage message = new OsMessage();
                android.os.Message msg = message.getMessage(getClass(), comment, 17);
                handler.sendMessage(msg);
            } else if ("addCollection".equals(type) || "removeCollection".equals(type)) {
                OsMessage omsg = new OsMessage();
                android.os.Message msg = omsg.getMessage(getClass(), map, 4112);
                handler.sendMessage(msg);
            } else if ("AddFocus".equals(type)) {
                OsMessage omsg = new OsMessage();
                android.os.Message msg = omsg.getMessage(getClass(), 18);
                handler.sendMessage(msg);
            }
        } else if (code == 1) {
            OsMessage message = new OsMessage();
            android.os.Message msg = message.getMessage(getClass(), 1);
            handler.sendMessage(msg);
        } else if (code == -1) {
            OsMessage message = new OsMessage();
            android.os.Message msg = message.getMessage(getClass(), 51);
            handler.sendMessage(msg);
        }

    }

    /**
     * 处理消息
     */
    public void todo(Message msg) {
        OsMessage osMessage = (OsMessage)msg.obj;
        switch (msg.what) {
            case 17: {
                // Replaces the local list with the server's list, dropping anything appended
                // locally.
                comments = (ArrayList<Comment>)osMessage.getObject();
                commentItemAdapter.setList(comments);
                commentItemAdapter.notifyDataSetChanged();
                break;
            }

            case -1:
                T.showShort(context, "网络连接异常或服务器无响应");
                break;

            case 1:
                T.showShort(context, "操作失败");
                break;
            case 18: {
                // Flips the attention flag and redraws the follow control through setLikeAndColl.
                if (bask.isAttention()) {
                    bask.setAttention(false);
                } else {
                    bask.setAttention(true);
                }
                setLikeAndColl();
                break;
            }

            case 51:
                T.showShort(context, "请求网络失败");
                break;

            case 68: {
                stopProgressDialog();
                int id = (Integer)osMessage.getObject();
                // Gives the pending comment its server id so a later long-click can delete it. The
                // broadcast sends the post's index so listeners can refresh that post.
                pendingComment.setId(id);
                comments.add(pendingComment);
                T.showShort(context, "评论成功");
                commentItemAdapter.setList(comments);
                commentItemAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.setAction("com.bask.comment.success");
                intent.putExtra("index", bask.getBaskIndex());
                sendBroadcast(intent);

                break;
            }
            case 85: {
                T.showShort(context, "删除成功");
                // Removes the row chosen by the most recent long-click or tap, taken from
                // rowIndex.
                comments.remove(rowIndex);
                commentItemAdapter.setList(comments);
                commentItemAdapter.notifyDataSetChanged();
                break;
            }
            case 4112: {
                Map map = (Map)osMessage.getObject();
                int ctype = (Integer)map.get("ctype");

                switch (ctype) {
                    case 1: {
                        // Flips the flag first, then moves the count the matching way. For
                        // example, an unliked post with 5 likes becomes liked with 6, and the next
                        // toggle brings it back to 5.
                        bask.setLike(!bask.isLike());
                        bask.setLikeCount(bask.isLike() ? bask.getLikeCount() + 1 : bask.getLikeCount() - 1);
                        break;
                    }
                    case 2: {
                        bask.setColl(!bask.isColl());
                        bask.setCollCount(bask.isColl() ? bask.getCollCount() + 1 : bask.getCollCount() - 1);
                        break;
                    }
                }
                setLikeAndColl();
                break;
            }

            case 152: {
                Map map = (Map)osMessage.getObject();
                Integer data = (Integer)map.get("data");
                // A non-null value other than 1 shows the post. A value of 1, or none at all,
                // shows the deleted notice instead.
                if (data != null && data != 1) {
                    dleMsgLayout.setVisibility(View.GONE);
                    contentScrollView.setVisibility(View.VISIBLE);
                    comment_layout.setVisibility(View.VISIBLE);
                } else {
                    dleMsgLayout.setVisibility(View.VISIBLE);
                    contentScrollView.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.GONE);
                }
                stopProgressDialog();
                break;
            }
            case 153:
                T.showShort(context, "网络连接异常或服务器无响应");
                // On a network failure the post and comment box are shown anyway, since the check
                // could not be done.
                contentScrollView.setVisibility(View.VISIBLE);
                comment_layout.setVisibility(View.VISIBLE);
                break;

        }
        // Runs after every message code, so a progress dialog started by a send or by the deletion
        // check always closes.
        stopProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return button: the broadcast is sent, then the result intent with
        // code 257 carries the updated post.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction("com.bask.comment.success");
            sendBroadcast(intent);
            intent.putExtra("bask", bask);
            setResult(257, intent);
            finish();
        }
        return false;
    }

}
