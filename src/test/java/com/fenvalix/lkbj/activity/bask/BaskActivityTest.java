/*
 * Drives the feed screen and the screens a feed row opens. Each test creates its posts on the
 * server through FeedServer, then checks the results both in the adapters and back on the server.
 * setUp makes a fresh author and viewer for every test, with a time-based suffix so nicks and
 * texts differ between runs, and signs the viewer in through preferences. Tests bring their post
 * onto the latest tab with feedWith or FeedServer.find. They click views of a row rebuilt by
 * FeedServer.row and wait with Jobs.waitFor for the asynchronous outcome.
 */
package com.fenvalix.lkbj.activity.bask;

import static com.fenvalix.lkbj.activity.bask.FeedServer.BASK;
import static com.fenvalix.lkbj.activity.bask.FeedServer.indexOf;
import static com.fenvalix.lkbj.activity.bask.FeedServer.row;
import static com.fenvalix.lkbj.activity.bask.FeedServer.tab;
import static com.fenvalix.lkbj.activity.bask.FeedServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.GuideActivity;
import com.fenvalix.lkbj.activity.setting.ReportActivity;
import com.fenvalix.lkbj.adapter.BaskAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.PhotoOrVideo;
import com.fenvalix.lkbj.manager.lableversionmanager.LableDbVersionManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the actions started from a feed row, against the real servers. */
@RunWith(RobolectricTestRunner.class)
public class BaskActivityTest {

    /**
     * Suffix made of the last eight decimal digits of the nanosecond clock, appended to nicks and
     * post texts; e.g. 1234567890123 % 100000000 gives 67890123.
     */
    private long n;
    /**
     * Server-generated account name of the signed-in viewer; it is sent as formjid in feed
     * queries, so per-viewer flags such as like and coll refer to it.
     */
    private String me;
    /**
     * Server-generated account name of the second user, who publishes the posts under test.
     */
    private String author;

    @Before
    public void setUp() {
        n = System.nanoTime() % 100000000L;
        author = FeedServer.user("作者" + n);
        me = FeedServer.user("我" + n);
        FeedServer.signIn(me, "我" + n);
    }

    /**
     * Opens the feed with the signed-in intent and returns only once post id is on the latest tab,
     * loading further pages if needed.
     */
    private BaskActivity feedWith(int id) {
        return FeedServer.feedShowing(FeedServer.feedIntent(), id);
    }

    @Test
    public void launchShowsTheServersPostsAndSyncsTheLabels() {
        int id = FeedServer.photoPost(author, "launch " + n);
        // The splash screen is built first to check that it hands over to the feed; the feed is
        // then built from the very intent the splash started.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // next is a one-element array because a lambda cannot assign a local variable; this wait
        // passes 10000 as its limit.
        Jobs.waitFor("the splash to open the feed", () -> (next[0] = shadowOf(guide).getNextStartedActivity()) != null, 10000);
        assertEquals(BaskActivity.class.getName(), next[0].getComponent().getClassName());

        BaskActivity feed = Robolectric.buildActivity(BaskActivity.class, next[0]).setup().get();
        BaskAdapter latest = tab(feed, 0);
        Jobs.waitFor("the latest posts", () -> latest.getCount() > 0);
        List<Integer> serverIds = new ArrayList<>(); // pages 1-3: other clients may post meanwhile
        // Collects the server's ids for pages 1 to 3. The test only asks that each shown post is
        // among them, not that the first pages match exactly.
        for (int page = 1; page <= 3; page++) {
            FeedServer.data(BASK + "?type=searchBask&stype=0&formjid=" + me + "&page=" + page)
                    .forEach(e -> serverIds.add(e.getAsJsonObject().get("id").getAsInt()));
        }
        // The tab must hold at most 10 rows: with 4 posts on pages 1 to 3 it expects 4, with 30 it
        // expects 10.
        assertEquals(Math.min(10, serverIds.size()), latest.getCount());
        for (Bask b : latest.getList()) assertTrue("post " + b.getId() + " is the server's", serverIds.contains(b.getId()));
        // Loads further pages until the new post appears, so the row checks below can find it.
        FeedServer.find(feed, id);

        // the label sync: the server's labels and version into BaskActivity.mTags and the local tables
        String labels = "/plugins/lableversion/lableversionServlet?type=";
        // Titles are kept in the server's order; the wait compares whole lists, so order and count
        // must match, not just membership.
        List<String> titles = new ArrayList<>();
        FeedServer.data(labels + "searchlable").forEach(e -> titles.add(e.getAsJsonObject().get("lablename").getAsString()));
        Jobs.waitFor("the labels", () -> titles.equals(titles(BaskActivity.mTags)));
        // The same titles must also be stored locally. The version stored under searchVersion(1)
        // must equal what the server answers when asked to compare against version 0.
        LableDbVersionManager db = LableDbVersionManager.getInstance(feed);
        assertEquals(titles, titles(db.searchTags()));
        assertEquals(FeedServer.json(Jobs.get(labels + "compareVersion&versionid=0")).get("data").getAsInt(), db.searchVersion(1));

        // row re-binds the view through the adapter's getView, so the values read from it reflect
        // the adapter's current item.
        View row = row(feed, 0, indexOf(latest, id));
        assertEquals("launch " + n, text(row, R.id.content_view));
        assertEquals("作者" + n, text(row, R.id.nick_txt_view));
        // The tag reads 书法 because photoPost always publishes with tag 2.
        assertEquals("书法", text(row, R.id.bask_tag_view));
        // A fresh post has no likes, collections or comments, and the new viewer does not follow
        // the author yet, hence 关注 on the follow button.
        assertEquals("0", text(row, R.id.like_view));
        assertEquals("0", text(row, R.id.coll_view));
        assertEquals("0", text(row, R.id.comment_view));
        assertEquals("关注", text(row, R.id.follow_txt_view));
    }

    /**
     * Reduces tags to their titles, so the in-memory mTags and the local table can be compared
     * with equals, in order.
     */
    private static List<String> titles(List<Tag> tags) {
        List<String> l = new ArrayList<>();
        tags.forEach(t -> l.add(t.getTitle()));
        return l;
    }

    @Test
    public void refreshPutsANewPostOnTopAndLoadMoreAddsThePage() {
        // Publishes fillers until page 2 of the viewer's feed is non-empty, so the first page can
        // hold 10 rows and load-more has a second page to return.
        while (FeedServer.data(BASK + "?type=searchBask&stype=0&page=2&formjid=" + me).size() == 0) {
            FeedServer.photoPost(author, "filler " + n);
        }
        BaskActivity feed = Robolectric.buildActivity(BaskActivity.class, FeedServer.feedIntent()).setup().get();
        BaskAdapter latest = tab(feed, 0);
        Jobs.waitFor("the first page", () -> latest.getCount() == 10);

        // Keeps the list reference: the refresh wait detects completion by the adapter holding a
        // different list object, not by changed contents.
        List<Bask> before = latest.getList();
        int id = FeedServer.photoPost(author, "fresh " + n);
        feed.onRefresh();
        Jobs.waitFor("the refresh", () -> latest.getList() != before);
        assertEquals(10, latest.getCount());
        // oldTop is -1 if the old top post dropped out of the refreshed first page; the check then
        // only requires the new post to be present.
        int fresh = indexOf(latest, id), oldTop = indexOf(latest, before.get(0).getId());
        assertTrue("the new post above the old top one", fresh >= 0 && (oldTop < 0 || fresh < oldTop));

        // onLoad appends the next page. Every appended row must have an id no greater than row
        // 9's, so ids fall from page 1 into page 2.
        feed.onLoad();
        Jobs.waitFor("the second page", () -> latest.getCount() > 10);
        for (int i = 10; i < latest.getCount(); i++) {
            assertTrue("page 2 follows page 1", latest.getItem(i).getId() <= latest.getItem(9).getId());
        }
    }

    @Test
    public void likeAndCollectFromARow() {
        int id = FeedServer.photoPost(author, "like me " + n);
        BaskActivity feed = feedWith(id);
        BaskAdapter latest = tab(feed, 0);
        int p = indexOf(latest, id);
        Bask bask = latest.getItem(p);

        // The row is rebuilt after every change, so each assertion reads the adapter's current
        // state rather than a view bound before the click.
        row(feed, 0, p).findViewById(R.id.like_view).performClick();
        Jobs.waitFor("the like", bask::isLike);
        TextView like = (TextView) row(feed, 0, p).findViewById(R.id.like_view);
        assertEquals("1", like.getText().toString());
        // Index 0 of the compound drawables is the left one; its source resource id shows the
        // clicked icon.
        assertEquals(R.mipmap.like_click, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        // The server must agree: likeCount 1 and the like flag set for this viewer.
        assertServer(me, id, "likeCount", 1, "like", true);

        // A second click undoes the like: the count returns to 0 and the flag clears, both in the
        // app and on the server.
        row(feed, 0, p).findViewById(R.id.like_view).performClick();
        Jobs.waitFor("the like undone", () -> !bask.isLike());
        assertEquals("0", text(row(feed, 0, p), R.id.like_view));
        assertServer(me, id, "likeCount", 0, "like", false);

        row(feed, 0, p).findViewById(R.id.coll_view).performClick();
        Jobs.waitFor("the collect", bask::isColl);
        TextView coll = (TextView) row(feed, 0, p).findViewById(R.id.coll_view);
        assertEquals("1", coll.getText().toString());
        assertEquals(R.mipmap.collect_click, shadowOf(coll.getCompoundDrawables()[0]).getCreatedFromResId());
        assertServer(me, id, "collCount", 1, "coll", true);

        row(feed, 0, p).findViewById(R.id.coll_view).performClick();
        Jobs.waitFor("the collect undone", () -> !bask.isColl());
        assertEquals("0", text(row(feed, 0, p), R.id.coll_view));
        assertServer(me, id, "collCount", 0, "coll", false);

        Jobs.get(BASK + "?type=removeBask&id=" + id); // a like that the server refuses
        row(feed, 0, p).findViewById(R.id.like_view).performClick();
        // Once the post has been removed, the click must end in the failure toast and leave the
        // item's flag and count as they were.
        Jobs.waitFor("the failed like", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bask.isLike());
        assertEquals("0", text(row(feed, 0, p), R.id.like_view));
    }

    @Test
    public void fansRowsLikeAndCollectEachOnTheirOwn() {
        // The fans screen only needs two rows here. Each row must keep its own icons: row 0 liked
        // and collected, row 1 liked.
        BaskFansActivity fans = Robolectric.buildActivity(BaskFansActivity.class).setup().get();
        ListView list = fans.findViewById(R.id.fans_listView);
        // Both rows are made with a null convertView, so they are separate views, not one view
        // rebound.
        View a = list.getAdapter().getView(0, null, list), b = list.getAdapter().getView(1, null, list);
        a.findViewById(R.id.likeLayout).performClick();
        a.findViewById(R.id.collectLayout).performClick();
        b.findViewById(R.id.likeLayout).performClick();
        assertEquals(R.mipmap.like_click, icon(a, R.id.imageViewLike));
        assertEquals(R.mipmap.collect_click, icon(a, R.id.imageViewCollect));
        assertEquals(R.mipmap.like_click, icon(b, R.id.imageViewLike));
    }

    /**
     * Returns the resource id the image's drawable was created from, so icons compare as R.mipmap
     * ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks one counter and one per-viewer flag on the post as the server shows it to viewer.
     * serverPost returns null when no page holds the post, and s.get then throws.
     */
    private static void assertServer(String viewer, int id, String count, int expected, String flag, boolean set) {
        JsonObject s = FeedServer.serverPost(viewer, id);
        assertEquals(expected, s.get(count).getAsInt());
        assertEquals(set, s.get(flag).getAsBoolean());
    }

    @Test
    public void followFillsTheFollowingTabAndUnfollowInDetailsEmptiesIt() {
        int id = FeedServer.photoPost(author, "follow me " + n);
        BaskActivity feed = feedWith(id);
        int p = indexOf(tab(feed, 0), id);
        row(feed, 0, p).findViewById(R.id.follow_txt_view).performClick();
        // Re-reads the item at p from the tab on each poll, because its isAttention flag is the
        // sign that the follow went through.
        Jobs.waitFor("the follow", () -> tab(feed, 0).getItem(p).isAttention());
        assertEquals("已关注", text(row(feed, 0, p), R.id.follow_txt_view));
        // The viewer is new in every test, so the following list must hold exactly one entry, the
        // author.
        String following = "/plugins/attention/attentionServlet?type=searchMyAttention&username=" + me;
        assertEquals(author, FeedServer.data(following).get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, FeedServer.data(following).size());

        ((ViewGroup) feed.findViewById(R.id.bask_titles_layout)).getChildAt(2).performClick();
        // The third title was clicked to switch to tab 2. Every post there must come from the
        // author's jid, the name plus "@lkbj".
        BaskAdapter followed = tab(feed, 2);
        Jobs.waitFor("the following tab", () -> indexOf(followed, id) >= 0);
        for (Bask b : followed.getList()) assertEquals(author + "@lkbj", b.getJid());

        row(feed, 2, indexOf(followed, id)).findViewById(R.id.comment_view).performClick();
        // The comment button starts details for a result. Its bask extra is replaced by a
        // serialized copy, so details works on its own object, as it would on a device.
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        open.putExtra("bask", FeedServer.copy((Bask) open.getSerializableExtra("bask")));
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        TextView follow = details.findViewById(R.id.follow_txt_view);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        Jobs.waitFor("the unfollow", () -> "关注".equals(follow.getText().toString()));
        assertEquals(0, FeedServer.data(following).size());
        details.findViewById(R.id.return_btn).performClick();
        // Details returns code 257. The test hands that result back to the feed by hand, and the
        // feed must then drop the unfollowed author's post, leaving the following tab empty.
        assertEquals(257, shadowOf(details).getResultCode());
        shadowOf(feed).receiveResult(open, 257, shadowOf(details).getResultIntent());
        assertEquals(-1, indexOf(followed, id));
        assertEquals(0, followed.getCount());
    }

    @Test
    public void reportAnothersPostAndRefuseOwnPost() {
        int id = FeedServer.photoPost(author, "report me " + n);
        int own = FeedServer.photoPost(me, "mine " + n);
        BaskActivity feed = feedWith(id);
        FeedServer.find(feed, own);
        // The report button is hidden on the viewer's own post.
        assertEquals(View.GONE, row(feed, 0, indexOf(tab(feed, 0), own)).findViewById(R.id.report_view).getVisibility());
        row(feed, 0, indexOf(tab(feed, 0), id)).findViewById(R.id.report_view).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), open.getComponent().getClassName());

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        ListView reasons = report.findViewById(R.id.report_lvt);
        String servlet = "/plugins/reportversion/reportversionServlet?type=";
        List<String> server = new ArrayList<>();
        FeedServer.data(servlet + "searchReport").forEach(e -> server.add(e.getAsJsonObject().get("reportName").getAsString()));
        // The reason list fills asynchronously; the wait ends when it has as many rows as the
        // server's searchReport answer.
        Jobs.waitFor("the report reasons", () -> reasons.getAdapter().getCount() == server.size());
        LableDbVersionManager db = LableDbVersionManager.getInstance(report);
        List<String> stored = new ArrayList<>();
        // Reasons stored locally must equal the server's, in order. The version read through
        // searchVersion(2) must match the server's answer to compareVersion against 0.
        db.searchReports().forEach(r -> stored.add(r.getReportName()));
        assertEquals(server, stored);
        assertEquals(FeedServer.json(Jobs.get(servlet + "compareVersion&versionid=0")).get("data").getAsInt(), db.searchVersion(2));
        // Submitting with no reason chosen only shows a toast; the screen stays open.
        report.findViewById(R.id.submit).performClick();
        assertEquals("您还没有选择举报原因。", ShadowToast.getTextOfLatestToast());
        // Chooses the reason at position 1 before submitting again.
        reasons.performItemClick(null, 1, 1);
        report.findViewById(R.id.submit).performClick();
        Jobs.waitFor("the report to be taken", report::isFinishing);
        assertEquals("举报我们已经收到", ShadowToast.getTextOfLatestToast());

        // The refusal path opens ReportActivity directly, with the viewer's own post from the tab
        // as the bask extra.
        Intent mine = new Intent(feed, ReportActivity.class).putExtra("bask", tab(feed, 0).getItem(indexOf(tab(feed, 0), own)));
        ReportActivity refuse = Robolectric.buildActivity(ReportActivity.class, mine).setup().get();
        ListView list = refuse.findViewById(R.id.report_lvt);
        // Checked right after setup, without a wait.
        assertEquals("reasons from the local table", server.size(), list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        refuse.findViewById(R.id.submit).performClick();
        assertEquals("自己不能举报自己", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the report screen open.
        assertFalse(refuse.isFinishing());
    }

    @Test
    public void aRowShowsThePostsImageAndSharesItThroughUmeng() {
        int id = FeedServer.photoPost(author, "share me " + n);
        BaskActivity feed = feedWith(id);
        BaskAdapter latest = tab(feed, 0);
        Bask bask = latest.getItem(indexOf(latest, id));
        View row = row(feed, 0, indexOf(latest, id));
        // The post's first image view is the first child of the content_img group.
        ImageView image = (ImageView) ((ViewGroup) row.findViewById(R.id.content_img)).getChildAt(0);
        // Waits until the view holds a bitmap whose width is 1.
        Jobs.waitFor("the post's image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1); // the served 1x1 PNG

        row.findViewById(R.id.share_view).performClick();
        // The adapter's mController records the share. Exactly one share must be opened, with the
        // post's text as content and a media URL ending in curfile= followed by the first media
        // item's url.
        assertEquals(1, latest.mController.getOpenShareCount());
        assertEquals("share me " + n, latest.mController.getShareContent());
        assertTrue(latest.mController.getShareMedia().toUrl()
                .endsWith("curfile=" + bask.getPhotoOrVideos().get(0).getUrl()));
    }

    @Test
    public void videoDownloadsAndPlaysInTheRowAndInDetails() throws Exception {
        // 300000 random bytes, seeded with n, so the downloaded file can be compared byte for byte
        // with what was uploaded.
        byte[] video = new byte[300000];
        new java.util.Random(n).nextBytes(video);
        int id = FeedServer.videoPost(author, "video " + n, video);
        BaskActivity feed = feedWith(id);
        BaskAdapter latest = tab(feed, 0);
        Bask bask = latest.getItem(indexOf(latest, id));
        // The copy is taken before the row plays. The details screen therefore starts from the
        // post as first loaded, not from the media object the row's download updates.
        Bask copy = FeedServer.copy(bask);

        View row = row(feed, 0, indexOf(latest, id));
        played(row.findViewById(R.id.video_layout), latest.getVideoView(), video);

        Intent open = new Intent(feed, DynamicDetailsActivity.class).putExtra("bask", copy);
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        // Details keeps its player in the private field videoView, which is read by reflection.
        played(details.findViewById(R.id.video_layout), FeedServer.field(details, "videoView"), video);
    }

    /**
     * The tile's tag is its media item. The item must have cover 1 before the click. After the
     * click, the test waits for status 2 with the download ring hidden, then checks that the saved
     * file equals the served bytes and that the player is visible and set to that path.
     */
    private static void played(View tile, VideoView player, byte[] served) throws Exception {
        PhotoOrVideo media = (PhotoOrVideo) tile.getTag();
        assertEquals(1, media.getCover());
        tile.performClick();
        View ring = tile.findViewById(R.id.download_view);
        Jobs.waitFor("the video download", () -> media.getStatus() == 2 && ring.getVisibility() == View.GONE);
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(new File(media.getPath()).toPath())));
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(media.getPath(), shadowOf(player).getVideoPath());
    }

    @Test
    public void guestsAreAskedToSignInAndAnUnreachableServerIsReported() {
        int id = FeedServer.photoPost(author, "guest " + n);
        // Before building the feed, the static loggedIn flag is cleared and the intent carries no
        // islogin extra.
        BaskActivity.loggedIn = false;
        BaskActivity feed = FeedServer.feedShowing(new Intent(Jobs.app(), BaskActivity.class), id);
        row(feed, 0, indexOf(tab(feed, 0), id)).findViewById(R.id.like_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还没有登录，请先登录", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        // The like that asked for sign-in left the server's count at 0.
        assertServer(me, id, "likeCount", 0, "like", false);

        // After pointNowhere, a newly built feed must show the network failure toast and an empty
        // latest tab.
        Jobs.pointNowhere();
        BaskActivity offline = Robolectric.buildActivity(BaskActivity.class, FeedServer.feedIntent()).setup().get();
        Jobs.waitFor("the network toast", () -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tab(offline, 0).getCount());
    }
}
