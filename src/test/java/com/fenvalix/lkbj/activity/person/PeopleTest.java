/*
 * Drives the person screens under Robolectric against a server on this machine: my own page with
 * its posts, collections and fans tabs, another user's page, my followings and my visitors. Each
 * test first seeds accounts, posts, follows and collections directly over HTTP through the static
 * helpers, then builds the activity, clicks its views and polls with Jobs.waitFor until the
 * asynchronous loads settle. State crosses screens through intents handed on by hand, the static
 * BaskActivity fields and the FansDbManager cache. The list helpers skip the pull-to-refresh
 * header and the load-more footer that wrap each list's data.
 */
package com.fenvalix.lkbj.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.my.MyAttentionActivity;
import com.fenvalix.lkbj.activity.my.MyVistorActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.Fans;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.fenvalix.lkbj.manager.db.FansDbManager;
import com.fenvalix.lkbj.manager.uimanager.ViewPagerManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, another user's page, my followings, my visitors, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Prefix for attention queries; callers append the type and its parameters. In addAttention
     * the username side follows the jid side: the fans test has the fan as username and me as jid,
     * and the followings test the reverse.
     */
    static final String ATT = "/plugins/attention/attentionServlet?type=";
    /**
     * Prefix for GET queries on the post servlet; post() sends its multipart upload to the same
     * servlet path without the query.
     */
    static final String BASK = "/plugins/bask/baskServlet?type=";

    /**
     * setUp points Jobs back at this machine before each test, since a test can end pointing
     * nowhere.
     */
    @Before
    public void setUp() {
        Jobs.pointAtThisMachine();
        BaskActivity.loggedIn = true; // signed in, as BaskActivity marks it after login
        // Rebuilt for each test because the first test removes an entry from this static list; ids
        // 1 to 3 are the tag numbers post() sends.
        BaskActivity.mTags = new ArrayList<Tag>(Arrays.asList(new Tag(1, "绘画"), new Tag(2, "书法"), new Tag(3, "广场舞")));
    }

    @Test
    public void myPageShowsPostsCollectionsAndFans() throws Exception {
        String me = user("Me"), fan = user("Fan");
        login(me, "Me");
        for (int i = 0; i < 11; i++) post(me, "p" + i, i % 2 == 0 ? 1 : 2); // newest p10 has tag 1, p9 tag 2
        // The fan's post gives me something to collect, and the returned id is what the collection
        // request names as mainid.
        int theirs = post(fan, "theirs", 3);
        Jobs.post("/plugins/collection/collectionServlet", "type", "addCollection", "mainid", "" + theirs, "formjid", me, "state", "2");
        // The fan follows me, so my fans tab and its title count show one.
        Jobs.get(ATT + "addAttention&username=" + fan + "&jid=" + me);

        PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        ViewGroup titles = a.findViewById(R.id.view_pager_title);
        // The pager's views are in tab order, matching the titles at 0, 1 and 2.
        ListView posts = page(a, 0), colls = page(a, 1), fans = page(a, 2);
        assertEquals("晒号：" + me, text(a.findViewById(R.id.idnumber)));
        assertEquals("Me", text(a.findViewById(R.id.nickname)));
        // The three counts arrive as separate answers, so the wait polls until all titles agree.
        Jobs.waitFor("counts", () -> title(titles, 0).equals("晒吧(11)") && title(titles, 1).equals("收藏(1)")
                && title(titles, 2).equals("粉丝(1)"));
        Jobs.waitFor("first page", () -> rows(posts) == 10);
        // load more reaches the end of the list
        a.onLoad();
        Jobs.waitFor("second page", () -> rows(posts) == 11);
        assertEquals("已加载全部", footer(posts));
        // an edit elsewhere reloads page 1 without keeping page 2 twice
        a.sendBroadcast(new Intent("modify"));
        Jobs.waitFor("reloaded", () -> rows(posts) == 10);

        // row() binds a fresh view on each call, so first keeps the view bound for the newest post
        // while later calls build new ones.
        View first = row(posts, 0);
        row(posts, 1);
        first.findViewById(R.id.edit_view).performClick();
        // The newest post is p10; 10 is even, so its tag is 1, and mTags maps 1 to the label sent
        // as the "tag" extra.
        assertEquals("绘画", shadowOf(a).getNextStartedActivity().getStringExtra("tag"));
        BaskActivity.mTags.remove(0); // its label not loaded: no title rather than the one sent before
        first.findViewById(R.id.edit_view).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity().getStringExtra("tag"));
        first.findViewById(R.id.comment_view).performClick();
        // The details screen is started for a result; the test returns the result by hand with an
        // edited copy of the post, and the row shows the edit in place.
        ShadowActivity.IntentForResult details = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(17, details.requestCode);
        Bask edited = (Bask) details.intent.getSerializableExtra("bask");
        edited.setContent("edited");
        shadowOf(a).receiveResult(details.intent, 257, new Intent().putExtra("bask", edited));
        assertEquals("edited", text(row(posts, 0).findViewById(R.id.content_view)));

        // Delete opens a sheet dialog whose action button confirms it; the row count goes from 10
        // to 9 and the title from 11 to 10.
        row(posts, 0).findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        Jobs.waitFor("deleted", () -> rows(posts) == 9 && title(titles, 0).equals("晒吧(10)"));
        // The server's own count confirms the post is gone there too, not just from the list.
        assertEquals(10, data(BASK + "searchStateNum&formjid=" + me).getInt("baskCount"));
        // with the server out of reach the delete says it failed and the row stays
        Jobs.pointNowhere();
        row(posts, 0).findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_action).performClick();
        Jobs.waitFor("delete failed", () -> "删除失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete leaves the nine rows as they were.
        assertEquals(9, rows(posts));
        Jobs.pointAtThisMachine();

        // Clicking the second title switches to the collections tab, which lists the one post
        // collected during seeding.
        titles.getChildAt(1).performClick();
        Jobs.waitFor("collections", () -> rows(colls) == 1);
        TextView like = row(colls, 0).findViewById(R.id.like_view);
        like.performClick();
        // The like count on the collected post goes from 0 to 1 once the server answers.
        Jobs.waitFor("liked", () -> text(row(colls, 0).findViewById(R.id.like_view)).equals("1"));
        // uncollected on its details screen, then collected again here: the row stays, collected
        row(colls, 0).findViewById(R.id.comment_view).performClick();
        Intent toDetails = shadowOf(a).getNextStartedActivityForResult().intent;
        // The intent the list started is used to build the real details screen, so its result
        // intent is the one the app itself produces.
        DynamicDetailsActivity d = Robolectric.buildActivity(DynamicDetailsActivity.class, toDetails).setup().get();
        d.findViewById(R.id.coll_view).performClick();
        Jobs.waitFor("uncollected there", () -> text(d.findViewById(R.id.coll_view)).equals("0"));
        d.findViewById(R.id.return_btn).performClick();
        shadowOf(a).receiveResult(toDetails, 257, shadowOf(d).getResultIntent());
        row(colls, 0).findViewById(R.id.coll_view).performClick();
        // The wait also ends if the row vanished, so the assertions below report that case rather
        // than a timeout.
        Jobs.waitFor("collected again", () -> rows(colls) == 0 || text(row(colls, 0).findViewById(R.id.coll_view)).equals("1"));
        assertEquals(1, rows(colls));
        assertEquals("收藏(1)", title(titles, 1));
        // Uncollecting from this tab removes the row and drops the title count to 0, and the
        // server's collCount agrees.
        row(colls, 0).findViewById(R.id.coll_view).performClick();
        Jobs.waitFor("uncollected", () -> rows(colls) == 0 && title(titles, 1).equals("收藏(0)"));
        assertEquals(0, data(BASK + "searchStateNum&formjid=" + me).getInt("collCount"));

        titles.getChildAt(2).performClick();
        Jobs.waitFor("fans", () -> rows(fans) == 1);
        // Position 1 is the first fan, as position 0 is the header.
        fans.performItemClick(row(fans, 0), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fan, ((OfUserEntity) open.getSerializableExtra("user")).getName());
        // following the fan back there ("add_att") marks the fan's row as followed
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class, open).setup().get();
        TextView attention = p.findViewById(R.id.attention);
        // The fan's page shows no followers yet, which marks its load as finished before following
        // is tried.
        Jobs.waitFor("fan's page", () -> text(p.findViewById(R.id.fansCount)).equals("(0)"));
        attention.performClick();
        Jobs.waitFor("followed back", () -> text(attention).equals("已关注"));
        // getItem(1) is the first fan through the header-wrapping adapter; its followed flag is
        // set by the other screen's action.
        assertTrue(((Fans) fans.getAdapter().getItem(1)).isAtt());
    }

    @Test
    public void anotherUsersPageFollowsLikesAndOpensChat() throws Exception {
        String me = user("Me"), other = user("Other");
        login(me, "Me");
        post(other, "a", 1);
        post(other, "b", 2);
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent().putExtra("user", entity(other, "Other", false))).setup().get();
        ListView list = p.findViewById(R.id.personalDataList);
        TextView attention = p.findViewById(R.id.attention);
        // Zero followers and both of the other user's posts must be shown before clicking.
        Jobs.waitFor("count and posts", () -> text(p.findViewById(R.id.fansCount)).equals("(0)") && rows(list) == 2);
        assertEquals("关注", text(attention));

        row(list, 0).findViewById(R.id.like_view).performClick();
        Jobs.waitFor("liked", () -> text(row(list, 0).findViewById(R.id.like_view)).equals("1"));
        assertEquals(1, list(BASK + "searchUserBask&formjid=" + other + "&myjid=" + me).getJSONObject(0).getInt("likeCount"));

        attention.performClick();
        Jobs.waitFor("followed", () -> text(attention).equals("已关注"));
        // The raw JSON is searched for the followed user's name rather than parsed.
        assertTrue(Jobs.get(ATT + "searchMyAttention&username=" + me).contains("\"name\":\"" + other + "\""));
        attention.performClick();
        Jobs.waitFor("unfollowed", () -> text(attention).equals("关注"));
        assertEquals(0, list(ATT + "searchMyAttention&username=" + me).length());

        p.findViewById(R.id.privateLetter).performClick();
        Intent chat = shadowOf(p).getNextStartedActivity();
        // The chat screen is checked by class name only.
        assertEquals("com.fenvalix.lkbj.activity.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals(other, ((OfUserEntity) chat.getSerializableExtra("user")).getUsername());
    }

    @Test
    public void anotherUsersPageLoadsAFailedPageAgain() throws Exception {
        String me = user("Me"), other = user("Other");
        login(me, "Me");
        for (int i = 0; i < 21; i++) post(other, "p" + i, 1);
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent().putExtra("user", entity(other, "Other", false))).setup().get();
        LoadListViewRef list = p.findViewById(R.id.personalDataList);
        Jobs.waitFor("first page", () -> rows(list) == 10);
        // the list's end comes into view while the server can't be reached, then again once it can
        Jobs.pointNowhere();
        // First visible 1 plus 11 visible equals the total of 12 (ten rows, header and footer),
        // which tells the list its end is in view.
        list.onScroll(list, 1, 11, 12);
        Jobs.waitFor("failed load", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        Jobs.pointAtThisMachine();
        list.onScroll(list, 1, 11, 12);
        // Waits up to 5000 ms for more than ten rows after the repeated scroll.
        Jobs.waitFor("second page", () -> rows(list) > 10, 5000);
        // Exactly twenty rows: the failed second page is requested again, neither skipped nor
        // added twice.
        assertEquals(20, rows(list));
        // Posts come newest first, so p20 is at position 1 and position 20, the last row of page
        // two, holds p1.
        assertEquals("p1", ((Bask) list.getAdapter().getItem(20)).getContent());
    }

    @Test
    public void myFollowingsAreCachedAndUnfollowingRemovesTheRow() throws Exception {
        String me = user("Me"), b = user("Bee"), c = user("Cee");
        login(me, "Me");
        // Me follows both Bee and Cee.
        Jobs.get(ATT + "addAttention&username=" + me + "&jid=" + b);
        Jobs.get(ATT + "addAttention&username=" + me + "&jid=" + c);
        MyAttentionActivity a = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.attentionlist);
        // The cache is checked through searchFansList(1), the argument these tests use for
        // followings; visitors use 0.
        Jobs.waitFor("followings", () -> rows(list) == 2 && FansDbManager.getInstance(a).searchFansList(1).size() == 2);

        list.performItemClick(row(list, 0), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        OfUserEntity u = (OfUserEntity) open.getSerializableExtra("user");
        // Users opened from the followings list arrive already flagged as followed.
        assertTrue(u.isAtt());
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class, open).setup().get();
        TextView attention = p.findViewById(R.id.attention);
        // The opened user has exactly one follower, me.
        Jobs.waitFor("fans count", () -> text(p.findViewById(R.id.fansCount)).equals("(1)"));
        assertEquals("已关注", text(attention));
        attention.performClick();
        Jobs.waitFor("row leaves", () -> text(attention).equals("关注") && rows(list) == 1);
        // One following remains on the server after the unfollow.
        assertEquals(1, list(ATT + "searchMyAttention&username=" + me).length());
    }

    @Test
    public void myVisitorsAreCachedAndOpen() throws Exception {
        String me = user("Me"), b = user("Bee");
        login(me, "Me");
        // Bee following me is what puts Bee in my visitors list here.
        Jobs.get(ATT + "addAttention&username=" + b + "&jid=" + me);
        MyVistorActivity a = Robolectric.buildActivity(MyVistorActivity.class).setup().get();
        ListView list = a.findViewById(R.id.vistorlist);
        // The visitors list is cached under searchFansList(0).
        Jobs.waitFor("visitors", () -> rows(list) == 1 && FansDbManager.getInstance(a).searchFansList(0).size() == 1);
        assertEquals("Bee", text(row(list, 0).findViewById(R.id.fans_item_nickname)));
        list.performItemClick(row(list, 0), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(b, ((OfUserEntity) open.getSerializableExtra("user")).getName());
    }

    @Test
    public void unreachableServerEmptyListsAndFailedLike() throws Exception {
        String me = user("Me"), b = user("Bee");
        login(me, "Me");
        // empty: nothing on the server for a new user
        MyVistorActivity v = Robolectric.buildActivity(MyVistorActivity.class).setup().get();
        ListView visitors = v.findViewById(R.id.vistorlist);
        // A new user has no visitors: no rows and the footer shows the empty text.
        Jobs.waitFor("empty visitors", () -> "暂无数据".equals(footer(visitors)) && rows(visitors) == 0);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        ViewGroup titles = info.findViewById(R.id.view_pager_title);
        Jobs.waitFor("zero counts", () -> title(titles, 0).equals("晒吧(0)") && title(titles, 2).equals("粉丝(0)")
                && "暂无数据".equals(footer(page(info, 0))));

        // a like on a post the server no longer has changes nothing
        int gone = post(b, "gone", 1);
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent().putExtra("user", entity(b, "Bee", false))).setup().get();
        ListView list = p.findViewById(R.id.personalDataList);
        Jobs.waitFor("post", () -> rows(list) == 1);
        // The post is removed on the server after it was shown, so the like that follows names a
        // post that no longer exists.
        Jobs.get(BASK + "removeBask&id=" + gone);
        // A one-element array lets the anonymous observer set a flag the wait can read.
        boolean[] changed = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { changed[0] = true; }
        });
        row(list, 0).findViewById(R.id.like_view).performClick();
        // Any change to the adapter marks the like's answer as handled, after which the count is
        // checked to still be 0.
        Jobs.waitFor("like answered", () -> changed[0]);
        assertEquals("0", text(row(list, 0).findViewById(R.id.like_view)));

        // unreachable: the followings come from the cache
        Jobs.get(ATT + "addAttention&username=" + me + "&jid=" + b);
        MyAttentionActivity online = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        // The following is cached while online, before the server is made unreachable.
        Jobs.waitFor("cached", () -> FansDbManager.getInstance(online).searchFansList(1).size() == 1);
        Jobs.pointNowhere();
        MyAttentionActivity offline = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        Jobs.waitFor("offline toast", () -> "网络连接异常或服务器无响应".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the followings screen shows the cached row alongside the error toast.
        assertEquals(1, rows(offline.findViewById(R.id.attentionlist)));
        // My page offline reports its own failure text.
        Robolectric.buildActivity(PersonInfoActivity.class).setup();
        Jobs.waitFor("my page offline", () -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    /** A new account on the stand-in (as registration makes it) with a nickname. */
    static String user(String nick) throws Exception {
        // Registers with a fixed password and reads the new account name from the reply.
        String id = new JSONObject(Jobs.post("/plugins/userService/userservice", "type", "add", "password", "pw1234"))
                .getString("username");
        // The nickname is set through the user info servlet with sex 0.
        Jobs.post("/plugins/userinfo/userInfoServlet", "type", "modifyInfo", "name", id, "nick", nick, "sex", "0");
        return id;
    }

    /**
     * Writes the same keys the app reads for the signed-in user; uname and username are both the
     * account name.
     */
    static void login(String id, String nick) {
        Jobs.app().getSharedPreferences("eim_login_set", 0).edit().putString("uname", id).putString("username", id)
                .putString("nick", nick).commit();
    }

    /**
     * Name and username are both the account id; att is the followed flag.
     */
    static OfUserEntity entity(String id, String nick, boolean att) {
        OfUserEntity u = new OfUserEntity();
        u.setName(id);
        u.setUsername(id);
        u.setNick(nick);
        u.setAtt(att);
        return u;
    }

    /** Publishes a one-picture post as the app's upload does (multipart addBask); returns its id. */
    static int post(String owner, String content, int tag) throws Exception {
        // The boundary includes nanoTime so it does not appear in the body; part is the header
        // prefix every field repeats.
        String b = "tp" + System.nanoTime(), part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Fields type, username, content and tag, each ending with CRLF before the next boundary,
        // then the header of the img0 file part.
        body.write((part + "type\"\r\n\r\naddBask\r\n" + part + "username\"\r\n\r\n" + owner + "\r\n" + part
                + "content\"\r\n\r\n" + content + "\r\n" + part + "tag\"\r\n\r\n" + tag + "\r\n" + part
                + "img0\"; filename=\"p.png\"\r\n\r\n").getBytes("UTF-8"));
        // The picture's bytes follow the img0 header as they are.
        body.write(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // The closing boundary ends with "--".
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Jobs.SERVER + "/plugins/bask/baskServlet").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        // Closing the stream sends the body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        // A code of 0 means the post was accepted, and data holds the new post's id.
        JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        assertEquals(0, r.getInt("code"));
        return r.getInt("data");
    }

    /**
     * Unwraps the "data" object of a GET reply.
     */
    static JSONObject data(String path) throws Exception {
        return new JSONObject(Jobs.get(path)).getJSONObject("data");
    }

    /**
     * Unwraps the "data" array of a GET reply.
     */
    static JSONArray list(String path) throws Exception {
        return new JSONObject(Jobs.get(path)).getJSONArray("data");
    }

    static ListView page(PersonInfoActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.personViewPager);
        // ViewPagerManager keeps the tab views in order.
        return (ListView) ((ViewPagerManager) pager.getAdapter()).getViews().get(i);
    }

    static int rows(ListView lv) {
        // Counts only the wrapped adapter, so header and footer are left out; 0 before an adapter
        // is set.
        return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Row i as the list binds it (position 0 is the pull-to-refresh header). */
    static View row(ListView lv, int i) {
        // Passing no convert view makes each call bind a new view.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    static String footer(ListView lv) {
        // The last adapter position is the load-more footer.
        View f = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        return text(f.findViewById(R.id.load_more_text));
    }

    static String title(ViewGroup titles, int i) {
        // Empty until that title exists, so wait conditions stay false instead of failing on a
        // missing child.
        return titles.getChildCount() > i ? text(titles.getChildAt(i).findViewById(R.id.title_view)) : "";
    }

    static String text(View v) {
        // Assumes the view is a TextView.
        return ((TextView) v).getText().toString();
    }
}
