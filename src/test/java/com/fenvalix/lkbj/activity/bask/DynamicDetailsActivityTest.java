/*
 * Exercises the post details screen against the server: the comment list, commenting, replies,
 * deleting, liking, collecting and the deleted-post notice. setUp creates an author, a second user
 * and the viewer, and publishes one photo post. It then adds one comment by the second user
 * through the collection servlet, so each test starts with exactly one comment. Tests open details
 * either from a feed row, capturing the intent it starts, or directly from the server's JSON of
 * the post converted to a Bask.
 */
package com.fenvalix.lkbj.activity.bask;

import static com.fenvalix.lkbj.activity.bask.FeedServer.indexOf;
import static com.fenvalix.lkbj.activity.bask.FeedServer.row;
import static com.fenvalix.lkbj.activity.bask.FeedServer.tab;
import static com.fenvalix.lkbj.activity.bask.FeedServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.entity.Bask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post details screen: comments, replies, likes, the deleted notice, against the real servers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsActivityTest {

    private long n;
    private String me;
    private String author;
    private String other;
    /**
     * Id of the post published in setUp, which every test opens.
     */
    private int id;

    @Before
    public void setUp() {
        n = System.nanoTime() % 100000000L;
        author = FeedServer.user("作者" + n);
        other = FeedServer.user("路人" + n);
        me = FeedServer.user("我" + n);
        FeedServer.signIn(me, "我" + n);
        id = FeedServer.photoPost(author, "details " + n);
        // This first comment is sent with paterId 0. Later tests expect 0 for top-level comments
        // and the parent comment's id for replies.
        Jobs.post("/plugins/collection/collectionServlet", "type", "addCollection", "mainid", "" + id, "content",
                "好看 " + n, "formjid", other, "paterId", "0", "state", "0");
    }

    private DynamicDetailsActivity details() {
        // The Bask given to details is built from the post as the server shows it to the viewer,
        // so its per-viewer flags and counts are current.
        Bask bask = new Gson().fromJson(FeedServer.serverPost(me, id), Bask.class);
        Intent open = new Intent(Jobs.app(), DynamicDetailsActivity.class).putExtra("bask", bask);
        return Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
    }

    private static ListView comments(DynamicDetailsActivity a) {
        return a.findViewById(R.id.comment_item_list);
    }

    /**
     * Binds row i through the list's adapter with a null convertView.
     */
    private static View commentRow(DynamicDetailsActivity a, int i) {
        ListView list = comments(a);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Every comment the server holds for the post.
     */
    private JsonArray serverComments() {
        return FeedServer.data(FeedServer.BASK + "?type=searchComment&mainid=" + id);
    }

    @Test
    public void openedFromTheFeedShowsPostAndCommentsThenTheDeletedNotice() {
        BaskActivity feed = FeedServer.feedShowing(FeedServer.feedIntent(), id);
        row(feed, 0, indexOf(tab(feed, 0), id)).findViewById(R.id.comment_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
        // The comment button must start details for a result, with request code 17.
        assertEquals(17, started.requestCode);
        assertEquals(DynamicDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The captured intent gets is_check_delete. The same intent is then used twice: once while
        // the post exists and once after it is removed.
        Intent open = new Intent(started.intent).putExtra("is_check_delete", true);

        DynamicDetailsActivity live = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        // Two separate waits: one for the comment list to reach one row, one for the content view
        // to become visible.
        Jobs.waitFor("the comments", () -> comments(live).getAdapter().getCount() == 1);
        Jobs.waitFor("the check", () -> live.findViewById(R.id.content_scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, live.findViewById(R.id.dle_msg_layout).getVisibility());
        assertEquals("details " + n, text(live.getWindow().getDecorView(), R.id.content_view));
        assertEquals("作者" + n, text(live.getWindow().getDecorView(), R.id.nick_txt_view));
        View row = commentRow(live, 0);
        assertEquals("路人" + n, text(row, R.id.replayperson));
        assertEquals("好看 " + n, text(row, R.id.comment_content));

        // After the post is removed, a second screen opened from the same intent must show the
        // deleted notice and hide the content.
        Jobs.get(FeedServer.BASK + "?type=removeBask&id=" + id);
        DynamicDetailsActivity gone = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        Jobs.waitFor("the deleted notice", () -> gone.findViewById(R.id.dle_msg_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gone.findViewById(R.id.content_scrollView).getVisibility());
    }

    @Test
    public void likeCollectAndCommentInDetailsComeBackToTheFeedRow() {
        BaskActivity feed = FeedServer.feedShowing(FeedServer.feedIntent(), id);
        row(feed, 0, indexOf(tab(feed, 0), id)).findViewById(R.id.comment_view).performClick();
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        // A serialized copy replaces the extra, so details does not share the feed's Bask object.
        open.putExtra("bask", FeedServer.copy((Bask) open.getSerializableExtra("bask")));
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        TextView like = details.findViewById(R.id.like_view);
        TextView coll = details.findViewById(R.id.coll_view);
        like.performClick();
        Jobs.waitFor("the like", () -> "1".equals(like.getText().toString()));
        coll.performClick();
        Jobs.waitFor("the collect", () -> "1".equals(coll.getText().toString()));
        ((EditText) details.findViewById(R.id.comment_edit_txt)).setText("赞 " + n);
        details.findViewById(R.id.send_btn).performClick();
        // Two rows means setUp's comment plus this one, which matches commentCount 2 on the
        // server.
        Jobs.waitFor("the comment", () -> comments(details).getAdapter().getCount() == 2);
        JsonObject s = FeedServer.serverPost(me, id);
        assertEquals(1, s.get("likeCount").getAsInt());
        assertEquals(1, s.get("collCount").getAsInt());
        assertEquals(2, s.get("commentCount").getAsInt());

        details.findViewById(R.id.return_btn).performClick();
        assertTrue(details.isFinishing());
        // The return button finishes with code 257. That result, handed back to the feed, must set
        // the item's like and coll flags and the row's three counters.
        assertEquals(257, shadowOf(details).getResultCode());
        shadowOf(feed).receiveResult(open, 257, shadowOf(details).getResultIntent());
        Bask b = tab(feed, 0).getItem(indexOf(tab(feed, 0), id));
        assertTrue(b.isLike() && b.isColl());
        View row = row(feed, 0, indexOf(tab(feed, 0), id));
        assertEquals("1", text(row, R.id.like_view));
        assertEquals("1", text(row, R.id.coll_view));
        assertEquals("2", text(row, R.id.comment_view));
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        DynamicDetailsActivity details = details();
        ListView list = comments(details);
        Jobs.waitFor("the comments", () -> list.getAdapter().getCount() == 1);
        EditText field = details.findViewById(R.id.comment_edit_txt);
        View send = details.findViewById(R.id.send_btn);

        field.setText("不错 " + n);
        send.performClick();
        Jobs.waitFor("the comment", () -> list.getAdapter().getCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("不错 " + n, text(commentRow(details, 1), R.id.comment_content));
        // A comment typed without tapping a row is stored with formJid set to the viewer and
        // paterId 0.
        JsonObject mine = find(serverComments(), "不错 " + n);
        assertEquals(me, mine.get("formJid").getAsString());
        assertEquals(0, mine.get("paterId").getAsInt());

        list.performItemClick(commentRow(details, 0), 0, 0);
        // Tapping row 0 fills the field with " 回复 ", the row's commenter and ":"; text appended
        // after that prefix is sent as a reply.
        assertEquals(" 回复 路人" + n + ":", field.getText().toString());
        field.append("谢谢");
        send.performClick();
        Jobs.waitFor("the reply", () -> list.getAdapter().getCount() == 3);
        View reply = commentRow(details, 2);
        // The reply row's replier, joining word, replied-to person and text are checked together
        // as one concatenated string.
        assertEquals("我" + n + "回复路人" + n + "谢谢", text(reply, R.id.replayperson) + text(reply, R.id.corn)
                + text(reply, R.id.person) + text(reply, R.id.comment_content));
        JsonArray server = serverComments();
        // On the server, the reply's paterId is the id of the comment it answers.
        assertEquals(find(server, "好看 " + n).get("id").getAsInt(), find(server, "谢谢").get("paterId").getAsInt());

        // The long-click listener is called directly. The sheet action on someone else's comment
        // only shows a refusal toast.
        list.getOnItemLongClickListener().onItemLongClick(list, commentRow(details, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        assertEquals("不能删除他人的评论", ShadowToast.getTextOfLatestToast());

        // Row 1 is the viewer's own comment. Deleting it leaves two rows, with the reply moving up
        // to row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, commentRow(details, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        Jobs.waitFor("the delete", () -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢", text(commentRow(details, 1), R.id.comment_content));
        assertEquals(2, serverComments().size());
        // find returns null, so the deleted comment is absent from the server.
        assertEquals(null, find(serverComments(), "不错 " + n));
    }

    @Test
    public void onlyTextStartingWithTheTappedRowsPrefixIsAReply() {
        DynamicDetailsActivity details = details();
        ListView list = comments(details);
        Jobs.waitFor("the comments", () -> list.getAdapter().getCount() == 1);
        EditText field = details.findViewById(R.id.comment_edit_txt);
        field.setText("等你回复 " + n); // typed by hand, no row tapped
        details.findViewById(R.id.send_btn).performClick();
        Jobs.waitFor("the comment", () -> list.getAdapter().getCount() == 2);
        // Without a tapped row, text containing 回复 stays a top-level comment.
        assertEquals(0, find(serverComments(), "等你回复 " + n).get("paterId").getAsInt());

        list.performItemClick(commentRow(details, 0), 0, 0);
        field.setText(" 回复 路" + n); // the tapped row's prefix, cut short
        details.findViewById(R.id.send_btn).performClick();
        Jobs.waitFor("the second comment", () -> list.getAdapter().getCount() == 3);
        // Even after a row is tapped, text that does not start with that row's full prefix is sent
        // with paterId 0.
        assertEquals(0, find(serverComments(), " 回复 路" + n).get("paterId").getAsInt());
    }

    /**
     * Linear search by exact content: returns the first match, or null when no comment has that
     * text.
     */
    private static JsonObject find(JsonArray comments, String content) {
        for (JsonElement e : comments) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void emptyCommentAndUnreachableServerAreReported() {
        DynamicDetailsActivity details = details();
        Jobs.waitFor("the comments", () -> comments(details).getAdapter().getCount() == 1);
        // With an empty field, send only shows a toast.
        details.findViewById(R.id.send_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        Jobs.pointNowhere();
        ((EditText) details.findViewById(R.id.comment_edit_txt)).setText("离线 " + n);
        details.findViewById(R.id.send_btn).performClick();
        Jobs.waitFor("the network toast", () -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send, the list still holds one row and the server still has only
        // setUp's comment.
        assertEquals(1, comments(details).getAdapter().getCount());
        assertEquals(1, serverComments().size());
    }
}
