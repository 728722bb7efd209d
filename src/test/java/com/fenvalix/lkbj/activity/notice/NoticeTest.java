/*
 * Exercises NoticeActivity and the app's background services against the server. setUp signs in
 * and starts IMSystemMsgService and ChatService: notices come in from posts to the server's plugin
 * servlets and are shown on tab 0, while chats from a Smack peer are shown on tab 1. Further tests
 * cover a second login on the same account, which shows a conflict dialog, a dropped socket that
 * ReConnectService logs in again after, and GuardService restarting a destroyed service unless a
 * "stop" broadcast came first.
 */
package com.fenvalix.lkbj.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.service.guard.GuardService;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lib.xmpp.service.ChatService;
import com.fenvalix.lib.xmpp.service.IMSystemMsgService;
import com.fenvalix.lib.xmpp.service.ReConnectService;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.DynamicDetailsActivity;
import com.fenvalix.lkbj.activity.chat.ChatActivity;
import com.fenvalix.lkbj.activity.chat.ChatServers;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.entity.Bask;
import com.fenvalix.lkbj.entity.OfUserEntity;

import java.net.Socket;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The notice screen fed by the server's notices and chats, logged in elsewhere, reconnect, guard. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Per-run suffix, as in ChatTest, so names and texts never collide with earlier runs.
     */
    private long n;
    private String[] me;
    private String[] other;
    /**
     * The app's own connection, kept so tests can check its state or close its socket.
     */
    private XMPPConnection app;

    @Before
    public void setUp() throws Exception {
        n = System.nanoTime() % 100000000L;
        me = ChatServers.account("我" + n);
        other = ChatServers.account("他" + n);
        app = ChatServers.signIn(me, "我" + n);
        // Both services run so notices and chats are received and stored while the screen is
        // closed.
        ChatServers.service(IMSystemMsgService.class);
        ChatServers.service(ChatService.class);
    }

    @After
    public void tearDown() {
        ChatServers.cleanUp();
    }

    /**
     * The "flag" extra selects the chat tab when true, the same flag the chat notification's
     * intent carries.
     */
    private static NoticeActivity open(boolean chatTab) {
        return Robolectric.buildActivity(NoticeActivity.class,
                new Intent(Jobs.app(), NoticeActivity.class).putExtra("flag", chatTab)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ListView tab(NoticeActivity a, int i) throws Exception {
        java.lang.reflect.Field f = NoticeActivity.class.getDeclaredField("views");
        f.setAccessible(true);
        return ((java.util.List<ListView>) f.get(a)).get(i);
    }

    /**
     * Returns null when the badge is hidden, so a test can tell a hidden badge from one showing
     * text.
     */
    private static String badge(NoticeActivity a, int tab) {
        TextView t = ((ViewGroup) a.findViewById(R.id.view_pager_title)).getChildAt(tab).findViewById(R.id.msg_count_view);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    @Test
    public void serverNoticesOpenMarkReadAndDelete() throws Exception {
        // Creates a post for the app's user; the response's data field is the new post's id.
        int post = ChatServers.multipart("/plugins/bask/baskServlet", new byte[] {1}, "type", "addBask", "username", me[0],
                "content", "晒图 " + n, "tag", "2").get("data").getAsInt();
        NoticeActivity a = open(false);
        String likes = "/plugins/collection/collectionServlet";
        // State 0 with content adds a comment notice; state 1 below adds a like.
        Jobs.post(likes, "type", "addCollection", "mainid", "" + post, "formjid", other[0], "state", "0", "content", "好看");
        Jobs.waitFor("the comment notice", () -> NoticeManager.getInstance(a).getNoticeCount() == 1);
        Jobs.post(likes, "type", "addCollection", "mainid", "" + post, "formjid", other[0], "state", "1");
        Jobs.waitFor("the like notice", () -> NoticeManager.getInstance(a).getNoticeCount() == 2);
        Jobs.post("/plugins/attention/attentionServlet", "type", "addAttention", "username", other[0], "jid", me[0]);
        // Waits for the badge to show three, one for each of the comment, the like and the follow.
        Jobs.waitFor("three rows and the badge", () -> "3".equals(badge(a, 0)));
        // newest first: follow, like, comment
        ListView notices = tab(a, 0);
        // Header and footer views are subtracted so only notice rows are counted.
        assertEquals(3, notices.getAdapter().getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
        // A visible new_msg_min marks an unread notice.
        assertEquals(View.VISIBLE, row(notices, 0).findViewById(R.id.new_msg_min).getVisibility());

        // Row 0 is the follow, which opens the follower's personal page.
        click(notices, 0);
        Intent person = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(other[0], ((OfUserEntity) person.getSerializableExtra("user")).getName());
        Robolectric.buildActivity(PersonalDataActivity.class, person).setup();
        // Row 2 is the comment, which opens the post's details.
        click(notices, 2);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DynamicDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post, (int) ((Bask) detail.getSerializableExtra("bask")).getId());
        Robolectric.buildActivity(DynamicDetailsActivity.class, detail).setup();
        // Opening two notices leaves one unread, the like.
        assertEquals(1, NoticeManager.getInstance(a).getNoticeCount());

        row(notices, 1).findViewById(R.id.delete_action).performClick(); // the like
        // No notice of type 6 is left in the list read back, which is how the like's deletion is
        // checked.
        for (Notice x : NoticeManager.getInstance(a).getNoticeListByTypeAndPage(2, 1, 10)) {
            assertTrue(x.getNoticeType() != 6);
        }
    }

    /**
     * Positions count from the first data row, so the header count is added.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static void click(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        // The same position is passed as both position and id.
        list.performItemClick(row(list, i), p, p);
    }

    /**
     * Two messages from the peer appear as one recent-chat row; opening it clears the unread
     * count, and deleting it removes the row.
     */
    @Test
    public void chatTabListsRecentChatsAndOpensThem() throws Exception {
        XMPPConnection peer = ChatServers.peer(other, "Smack");
        ChatServers.send(peer, me[0], "他" + n, 0, "你好", 0);
        ChatServers.send(peer, me[0], "他" + n, 0, "在吗", 0);
        MessageManager db = MessageManager.getInstance(Jobs.app());
        // Both messages are counted before the screen opens, so the badge and the row read 2.
        Jobs.waitFor("two unread", () -> NoticeManager.getInstance(Jobs.app()).getMessageCount() == 2);
        NoticeActivity a = open(true);
        assertEquals("2", badge(a, 1));
        ListView chats = tab(a, 1);
        View row = row(chats, 0);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.notice_content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.new_msg_min)).getText().toString());

        click(chats, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The click alone resets the row's unread count, before ChatActivity runs.
        assertEquals(0, (int) db.searchContacts().get(0).getUnread());
        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals(2, ((ListView) c.findViewById(R.id.chatListView)).getAdapter().getCount());
        // Once ChatActivity has opened, the message count is cleared too.
        assertEquals(0, NoticeManager.getInstance(Jobs.app()).getMessageCount());

        row(chats, 0).findViewById(R.id.delete_action).performClick();
        assertEquals(0, db.searchContacts().size());
    }

    /**
     * A second login as the same account with resource "Smack" pushes the app off;
     * ReConnectService then shows the conflict dialog and the app's connection is down.
     */
    @Test
    public void loggedInElsewhereShowsTheConflictDialog() throws Exception {
        ChatServers.service(ReConnectService.class);
        open(false);
        ChatServers.peer(me, "Smack");
        Jobs.waitFor("the conflict dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您的用户已在别处登录，若非本人操作请您立即修改密码。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(app.isConnected());
    }

    @Test
    public void aDroppedConnectionLogsInAgain() throws Exception {
        ChatServers.service(ReConnectService.class);
        // Closing the private socket ends the connection from below without a clean logout, which
        // is the case ReConnectService has to recover from.
        java.lang.reflect.Field f = XMPPConnection.class.getDeclaredField("socket");
        f.setAccessible(true);
        ((Socket) f.get(app)).close();
        // Each phase has up to 5 s: first the loss of authentication, then the new login.
        Jobs.waitFor("the drop", () -> !app.isAuthenticated(), 5000);
        Jobs.waitFor("the new login", () -> app.isAuthenticated(), 5000);
        XMPPConnection peer = ChatServers.peer(other, "Smack");
        ChatServers.send(peer, me[0], "他" + n, 0, "又连上了", 0);
        Jobs.waitFor("the message after the reconnect",
                () -> MessageManager.getInstance(Jobs.app()).getMessageListByFrom(other[0], 1, 10).size() == 1);
    }

    /**
     * GuardService brings back a destroyed ChatService, but not after a "stop" broadcast.
     */
    @Test
    public void theGuardRestartsAServiceUnlessItWasStopped() {
        ChatServers.service(GuardService.class);
        ServiceController<ChatService> chat = ChatServers.service(ChatService.class);
        // Empties the queue of already started services, so the next one found can only be a
        // restart.
        while (shadowOf(Jobs.app()).getNextStartedService() != null) { }
        ChatServers.destroy(chat);
        // Polls for up to 3 s for a start intent aimed at ChatService.
        Jobs.waitFor("the restart", () -> {
            Intent i = shadowOf(Jobs.app()).getNextStartedService();
            return i != null && ChatService.class.getName().equals(i.getComponent().getClassName());
        }, 3000);

        ServiceController<ChatService> stopped = ChatServers.service(ChatService.class);
        Jobs.app().sendBroadcast(new Intent("stop"));
        // The pauses let the broadcast and the destroy be handled before the queue is checked.
        ChatServers.pause(100);
        ChatServers.destroy(stopped);
        ChatServers.pause(100);
        assertNull(shadowOf(Jobs.app()).getNextStartedService());
    }
}
