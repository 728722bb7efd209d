/*
 * Drives the chat screens under Robolectric against an XMPP server and checks what happens on the
 * other side. Each test creates two fresh accounts, signs the app in as one and starts
 * ChatService, then connects a separate Smack connection as the friend. That peer both sends
 * messages to the app and collects what the app sends. Tests act through the UI with clicks, typed
 * text and touch events, then check three places: packets the peer collected, rows in
 * MessageManager's local store, and the views, toasts, dialogs and notifications. Delivery is
 * asynchronous, so most checks poll with Jobs.waitFor instead of asserting at once.
 */
package com.fenvalix.lkbj.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.view.time.WheelView;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lib.xmpp.service.ChatService;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.PublishTest;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.activity.photo.ShowImgActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The app's chat screens and their error paths against prosody, a Smack peer on the other side. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Per-run suffix for account names and message texts, so data left by an earlier run never
     * matches; for example, 12345678 gives the account 我12345678.
     */
    private long n;
    /**
     * Account created for the app's user; me[0] is the user name that sent message bodies carry
     * and that lookups use.
     */
    private String[] me;
    /**
     * Account the peer logs in as; friend[0] is the key under which the friend's messages are
     * stored and read back.
     */
    private String[] friend;
    /**
     * Smack connection logged in as the friend; it sends messages to the app and collects the
     * app's outgoing chats.
     */
    private XMPPConnection peer;
    private MessageManager db;
    /**
     * Kept so a test can destroy the running service and start a new one later.
     */
    private ServiceController<ChatService> chatService;

    @Before
    public void setUp() throws Exception {
        // The remainder keeps the suffix to at most eight digits, e.g. a nanoTime of 9876512345678
        // gives 12345678.
        n = System.nanoTime() % 100000000L;
        me = ChatServers.account("我" + n);
        friend = ChatServers.account("友" + n);
        // The app signs in before ChatService starts, the same order the offline test repeats
        // after its reconnect.
        ChatServers.signIn(me, "我" + n);
        chatService = ChatServers.service(ChatService.class);
        // The peer connects last, with resource "Smack", once the app is online to receive from
        // it.
        peer = ChatServers.peer(friend, "Smack");
        db = MessageManager.getInstance(Jobs.app());
    }

    @After
    public void tearDown() {
        ChatServers.cleanUp();
    }

    /**
     * setup runs create, start and resume, so the returned activity is already showing the
     * conversation with the friend.
     */
    private ChatActivity open() {
        return Robolectric.buildActivity(ChatActivity.class, ChatServers.chatWith(friend, "友" + n)).setup().get();
    }

    /**
     * Messages stored from the friend, always read with the same 1 and 10 arguments; assertions
     * stay well below 10 messages.
     */
    private List<IMMessage> saved() {
        return db.getMessageListByFrom(friend[0], 1, 10);
    }

    /**
     * Waits up to 10 s for the peer's next packet; a timeout fails with a clear message instead of
     * a NullPointerException. The body is parsed as JSON, whose content, type, userName and
     * msgSizeTime fields the tests check.
     */
    private JsonObject next(PacketCollector got) {
        Message m = (Message) got.nextResult(10000);
        assertNotNull("the peer got no message", m);
        return ChatServers.json(m.getBody());
    }

    /**
     * Builds a fresh view for position i with no convertView, so the row reflects the adapter's
     * current data whether or not the ListView has laid out.
     */
    private static View row(ChatActivity a, int i) {
        ListView list = a.findViewById(R.id.chatListView);
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(ChatActivity a) {
        return ((ListView) a.findViewById(R.id.chatListView)).getAdapter().getCount();
    }

    /**
     * The peer sends a message shaped like the app's own, with the tests using type 0 for text, 1
     * for an image and 2 for voice, plus a content and a length.
     */
    private void say(int type, String content, int length) {
        ChatServers.send(peer, me[0], "友" + n, type, content, length);
    }

    /**
     * Non-empty input makes the send button send text; with empty input the same button switches
     * to voice mode instead (see recordVoice).
     */
    private void type(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.chat_content)).setText(text);
        a.findViewById(R.id.chat_sendbtn).performClick();
    }

    /**
     * Opens the chat the way a user does from the friend's personal page, then sends text and
     * checks the packet, the store, the recent-chats list and the screen.
     */
    @Test
    public void sendTextFromTheUsersPage() {
        PacketCollector got = ChatServers.chats(peer);
        PersonalDataActivity page = Robolectric.buildActivity(PersonalDataActivity.class,
                ChatServers.chatWith(friend, "友" + n).setClass(Jobs.app(), PersonalDataActivity.class)).setup().get();
        // The click only starts an activity; the test builds ChatActivity from that started
        // intent, so the chat gets exactly the extras the page supplied.
        page.findViewById(R.id.privateLetter).performClick();
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        type(a, "你好 " + n);
        // Read directly instead of through next because the test also checks a packet property
        // besides the JSON body.
        Message m = (Message) got.nextResult(10000);
        JsonObject body = ChatServers.json(m.getBody());
        assertEquals("你好 " + n, body.get("content").getAsString());
        assertEquals(me[0], body.get("userName").getAsString());
        assertNotNull(m.getProperty("immessage.time"));
        // The sent message is stored in the friend's conversation with msgType 1.
        assertEquals(1, saved().get(0).getMsgType());
        // The recent-chats row is written asynchronously, so it is polled before its content is
        // checked.
        Jobs.waitFor("the recent-chats row", () -> db.searchContacts().size() == 1);
        assertEquals("你好 " + n, db.searchContacts().get(0).getContent());
        assertEquals(1, rows(a));
    }

    /**
     * While the chat is open, an incoming message is shown but counts as neither unread nor a
     * notice; after the activity is destroyed, the next one does count.
     */
    @Test
    public void receiveTextWhileOpenThenClosed() {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatServers.chatWith(friend, "友" + n)).setup();
        ChatActivity a = chat.get();
        say(0, "在吗", 0);
        Jobs.waitFor("a left row", () -> rows(a) == 1);
        assertNotNull(row(a, 0).findViewById(R.id.voice_status)); // the incoming layout
        // Zero unread because the message arrived into the open conversation.
        assertEquals(0, (int) db.searchContacts().get(0).getUnread());
        assertEquals(0, NoticeManager.getInstance(a).getMessageCount());

        // Runs the full teardown so no chat screen is listening when the next message arrives.
        chat.pause().stop().destroy();
        say(0, "人呢", 0);
        // the service counts the unread row, then saves the notice
        Jobs.waitFor("an unread message and its notice", () -> db.searchContacts().get(0).getUnread() == 1
                && NoticeManager.getInstance(a).getMessageCount() == 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * With the chat closed, each message is checked against the setting preferences: sound and
     * vibration, then a quiet notification, then none at all while the notice is still counted.
     */
    @Test
    public void receiveTextWhileClosedFollowsTheNotificationSwitches() {
        NoticeManager notices = NoticeManager.getInstance(Jobs.app());
        say(0, "一", 0); // the settings as they start: 新消息提醒 and 打扰模式 open
        // Waiting for exactly one notification is only sound because nothing else has posted one
        // in this fresh run.
        Jobs.waitFor("a notification", () -> shadowOf(notifications()).size() == 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("一", shadowOf(shown).getContentText());
        // With disturb mode on, both the default sound and the default vibration are requested.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.defaults);
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("flag", false)); // the chat tab
        // Cleared so the next size() == 1 can only mean the new message's notification.
        notifications().cancelAll();

        // commit writes synchronously, so the service sees the switch before the next message
        // arrives.
        Jobs.app().getSharedPreferences("setting", 0).edit().putBoolean("disturb", false).commit();
        say(0, "二", 0);
        Jobs.waitFor("a quiet notification", () -> shadowOf(notifications()).size() == 1);
        shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("二", shadowOf(shown).getContentText());
        // Defaults of 0 means no sound and no vibration once disturb is off.
        assertEquals(0, shown.defaults);
        notifications().cancelAll();

        // With notice off, no notification is posted but the message is still counted.
        Jobs.app().getSharedPreferences("setting", 0).edit().putBoolean("notice", false).commit();
        say(0, "三", 0);
        // There is no notification to wait on, so the test polls the notice count instead; three
        // means one for each message sent in this test.
        Jobs.waitFor("the third message", () -> notices.getMessageCount() == 3);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(3, (int) db.searchContacts().get(0).getUnread());
    }

    /**
     * Checks that a message sent while the app is offline reaches the app after it signs in again.
     */
    @Test
    public void messageSentWhileOfflineArrivesAtTheNextLogin() throws Exception {
        // Stops the service and drops the connection, so the server has to hold the message for
        // later delivery.
        ChatServers.destroy(chatService);
        XmppConnectionManager.getInstance().disconnect();
        say(0, "离线 " + n, 0);
        // Gives the server time to store the message before the app comes back.
        ChatServers.pause(500);
        ChatServers.signIn(me, "我" + n);
        ChatServers.pause(500); // delivered before the service listens, as after the app's login
        // A new service, not the destroyed one, has to pick up the already delivered message and
        // save it.
        ChatServers.service(ChatService.class);
        Jobs.waitFor("the offline message", () -> saved().size() == 1);
        assertEquals("离线 " + n, saved().get(0).getContent());
    }

    /** Holds the record button for a second over a voice file of "voice " + n. */
    private void recordVoice(ChatActivity a) throws Exception {
        a.findViewById(R.id.chat_sendbtn).performClick(); // empty input: voice mode
        View button = a.findViewById(R.id.record_button);
        // ACTION_DOWN starts recording and sets the button's private mFileName, so the file path
        // can only be read after this event.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Field f = button.getClass().getDeclaredField("mFileName");
        f.setAccessible(true);
        // Overwrites the recording with known bytes, so the uploaded file can later be compared
        // byte for byte.
        Files.write(new File((String) f.get(button)).toPath(), ("voice " + n).getBytes("UTF-8"));
        // Holds the button for 1.1 s; sendVoice expects a reported length of 2 for this hold.
        Thread.sleep(1100);
        // Releasing the button ends the recording and sends it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Records a voice clip and checks the packet's type and length, and that the file server
     * returns exactly the bytes that were written.
     */
    @Test
    public void sendVoice() throws Exception {
        PacketCollector got = ChatServers.chats(peer);
        ChatActivity a = open();
        recordVoice(a);
        JsonObject body = next(got);
        assertEquals(2, body.get("type").getAsInt());
        assertEquals(2, body.get("msgSizeTime").getAsInt());
        // The content field names the uploaded file; fetching it from the file server must return
        // the recorded bytes.
        assertEquals("voice " + n, Jobs.get(ChatServers.FILES + "?type=chatFile&curfile=" + body.get("content").getAsString()));
    }

    /**
     * Receives a voice message whose file was uploaded by the friend, then checks the download,
     * the unread marker and that playing it marks it read.
     */
    @Test
    public void receiveVoiceAndPlayIt() throws Exception {
        String file = ChatServers.upload(1, friend[0], ("voice " + n).getBytes("UTF-8"));
        ChatActivity a = open();
        say(2, file, 3);
        Jobs.waitFor("the voice row", () -> rows(a) == 1);
        // The stored message carries the local path the app downloaded the clip to.
        String path = saved().get(0).getPath();
        assertEquals("voice " + n, new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        View row = row(a, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_status).getVisibility());
        assertEquals("3 “", ((TextView) row.findViewById(R.id.msg_length)).getText().toString());
        // Registers a 3000 ms clip for this path so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(R.id.voice_layout).performClick();
        // Playing the clip hides the unread marker and stores isRead as 1.
        assertEquals(View.GONE, row.findViewById(R.id.voice_status).getVisibility());
        assertEquals(1, (int) saved().get(0).getIsRead());
    }

    /**
     * Mixes clips on the phone with one whose file was deleted and one that never downloaded, then
     * plays through one recycled row in the history screen.
     */
    @Test
    public void historyVoiceRowsPlayOnlyTheirOwnClipAndFreeTheLastPlayer() throws Exception {
        for (int i = 0; i < 3; i++) {
            say(2, ChatServers.upload(1, friend[0], ("voice " + i + " " + n).getBytes("UTF-8")), 3);
        }
        say(2, "never-uploaded-" + n + ".amr", 3); // its download fails, so it has no local path
        Jobs.waitFor("four voice messages", () -> saved().size() == 4);
        // Picks the first stored local path; only downloaded clips have one.
        String gone = saved().stream().map(IMMessage::getPath).filter(p -> p != null).findFirst().get();
        assertTrue(new File(gone).delete()); // this clip's file is no longer on the phone
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the number of players and their
        // states can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ChatRecord r = Robolectric.buildActivity(ChatRecord.class, new Intent(Jobs.app(), ChatRecord.class)
                .putExtra("username", friend[0]).putExtra("nick", "友" + n)).setup().get();
        ListView list = r.findViewById(R.id.listView);
        View row = null;
        List<Integer> missing = new ArrayList<>();
        int last = -1;
        // Passing the previous row back as convertView reproduces the list's view recycling.
        for (int i = 0; i < 4; i++) { // the two clips on the phone are played in turn on one recycled row
            String path = ((IMMessage) list.getAdapter().getItem(i)).getPath();
            // A null path is the failed download and gone is the deleted file; neither can be
            // played.
            if (path == null || path.equals(gone)) {
                missing.add(i);
                continue;
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            row = list.getAdapter().getView(i, row, list);
            row.findViewById(R.id.voice_layout).performClick();
            last = i;
        }
        // Two playable clips mean two players, and the first has reached END, so only the latest
        // one remains in use.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        for (int i : missing) { // each on a row that last held a clip on the phone
            // First binds the row to the last clip that played, so it carries that clip's click
            // handling.
            row = list.getAdapter().getView(last, row, list);
            row = list.getAdapter().getView(i, row, list);
            // performClick returns false only when no OnClickListener is set, so the rebound row
            // must drop the listener left by the earlier clip.
            assertFalse("the row plays another message's clip", row.findViewById(R.id.voice_layout).performClick());
        }
    }

    /**
     * Sends an image from the album and one from the camera, then receives one, checking the
     * uploads and the large-image dialog.
     */
    @Test
    public void imagesBothWays() throws Exception {
        PacketCollector got = ChatServers.chats(peer);
        ChatActivity a = open();
        a.findViewById(R.id.open_pic).performClick(); // the album: PhotoActivity type 1, then ShowImgActivity
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("type", 0));
        File picked = jpeg(new File(a.getCacheDir(), "p" + n + ".jpg"));
        // ShowImgActivity is built directly with the picked file, and its apply button sends the
        // image through the open chat.
        Robolectric.buildActivity(ShowImgActivity.class, new Intent().putExtra("imgPath", picked.getPath())).setup().get()
                .findViewById(R.id.apply_btn).performClick();
        Jobs.waitFor("the sent image row", () -> rows(a) == 1);
        JsonObject body = next(got);
        assertEquals(1, body.get("type").getAsInt());
        // A non-empty download shows that the image reached the file server.
        assertTrue(Jobs.get(ChatServers.FILES + "?type=chatFile&curfile=" + body.get("content").getAsString()).length() > 0);

        // The camera path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PublishTest.Media.class, "media"); // the camera's file:// output is scanned
        a.findViewById(R.id.u_pic).performClick(); // the camera
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        // Writes a JPEG where the camera intent asked for its output before RESULT_OK is
        // delivered, just as a real camera would.
        jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        Jobs.waitFor("the photo's row", () -> rows(a) == 2);
        body = next(got);
        assertEquals(1, body.get("type").getAsInt());
        assertTrue(Jobs.get(ChatServers.FILES + "?type=chatFile&curfile=" + body.get("content").getAsString()).length() > 0);

        // Reuses the picked image's bytes as the friend's upload, then sends it as type 1.
        String file = ChatServers.upload(0, friend[0], Files.readAllBytes(picked.toPath()));
        say(1, file, 0);
        Jobs.waitFor("the received image row", () -> rows(a) == 3);
        // Index 2 is the third row: two sent images, then the received one.
        ViewGroup images = row(a, 2).findViewById(R.id.msg_img_layout);
        assertEquals(View.VISIBLE, images.getVisibility());
        images.getChildAt(0).performClick();
        assertTrue("the large image", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes a 40 by 30 JPEG at quality 90 to f and returns f, giving tests a small real image
     * file.
     */
    private static File jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Inserts a face at the cursor and checks the text code that is sent and the image that is
     * shown.
     */
    @Test
    public void emoticons() {
        PacketCollector got = ChatServers.chats(peer);
        ChatActivity a = open();
        a.findViewById(R.id.expression_icon).performClick();
        ViewGroup faces = a.findViewById(R.id.expression_layout);
        GridView grid = (GridView) ((ViewGroup) faces.getChildAt(0)).getChildAt(0);
        EditText input = a.findViewById(R.id.chat_content);
        input.setText("笑");
        // The cursor goes after 笑, so the face is inserted at position 1.
        input.setSelection(1);
        // Position 5 in the grid becomes the code f005, so "笑" turns into "笑f005".
        grid.performItemClick(null, 5, 5);
        a.findViewById(R.id.chat_sendbtn).performClick();
        assertEquals("笑f005", next(got).get("content").getAsString());
        Spanned text = (Spanned) ((TextView) row(a, 0).findViewById(R.id.formclient_row_msg)).getText();
        // The displayed row replaces the code with exactly one ImageSpan.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    /**
     * Filters the history screen by keyword and by date, including the toasts for no match.
     */
    @Test
    public void historyByKeywordAndDate() {
        say(0, "苹果 " + n, 0);
        say(0, "香蕉 " + n, 0);
        Jobs.waitFor("two messages", () -> saved().size() == 2);
        ChatRecord r = Robolectric.buildActivity(ChatRecord.class, new Intent(Jobs.app(), ChatRecord.class)
                .putExtra("username", friend[0]).putExtra("nick", "友" + n)).setup().get();
        ListAdapter list = ((ListView) r.findViewById(R.id.listView)).getAdapter();
        assertEquals(2, list.getCount());
        ((EditText) r.findViewById(R.id.search_content)).setText("香蕉");
        // Filtering is applied as soon as the text changes, so the count is checked without
        // waiting.
        assertEquals(1, list.getCount());
        assertEquals("香蕉 " + n, ((IMMessage) list.getItem(0)).getContent());
        ((EditText) r.findViewById(R.id.search_content)).setText("榴莲");
        // A keyword with no match shows this toast.
        assertEquals("没有搜索到该关键字", ShadowToast.getTextOfLatestToast());

        r.findViewById(R.id.calendar).performClick(); // today
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Today's date covers both messages sent in this test.
        Jobs.waitFor("the day's messages", () -> ((ListView) r.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        r.findViewById(R.id.calendar).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(0); // 1990
        // No chat exists on a 1990 date, so the day is empty and the toast is shown.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the toast", () -> "这一天没有聊天哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks the chat settings screen shows the friend and links to their page, and that the
     * shield drops messages until it is turned off again.
     */
    @Test
    public void settingsShowTheUserAndTheShieldDropsTheirMessages() {
        ChatSetting s = Robolectric.buildActivity(ChatSetting.class, ChatServers.chatWith(friend, "友" + n)).setup().get();
        assertEquals("友" + n, ((TextView) s.findViewById(R.id.username)).getText().toString());
        assertEquals(friend[0], ((TextView) s.findViewById(R.id.num)).getText().toString());
        s.findViewById(R.id.person_information).performClick();
        assertEquals(PersonalDataActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // The shield is stored as a boolean in the "shield" preferences, keyed by friend[0].
        s.findViewById(R.id.shield).performClick();
        assertTrue(Jobs.app().getSharedPreferences("shield", 0).getBoolean(friend[0], false));
        say(0, "被屏蔽", 0);
        // Nothing happens to wait on when a message is dropped, so a fixed pause has to stand in
        // before checking that nothing was saved.
        ChatServers.pause(1500);
        assertEquals(0, saved().size());
        // A second click turns the shield off again.
        s.findViewById(R.id.shield).performClick();
        say(0, "解除后", 0);
        Jobs.waitFor("the message after the shield", () -> saved().size() == 1);
        assertEquals("解除后", saved().get(0).getContent());
    }

    /**
     * Sending after a disconnect shows the failure toast and stores no message.
     */
    @Test
    public void aFailedSendToastsAndSavesNothing() {
        ChatActivity a = open();
        XmppConnectionManager.getInstance().disconnect();
        type(a, "发不出去");
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().size());
    }

    /**
     * With Jobs.pointNowhere in effect, both the image upload and the voice upload below are
     * expected to end in the failure toast.
     */
    @Test
    public void aFailedImageOrVoiceUploadToasts() throws Exception {
        ChatActivity a = open();
        Jobs.pointNowhere();
        File picked = jpeg(new File(a.getCacheDir(), "p" + n + ".jpg"));
        Robolectric.buildActivity(ShowImgActivity.class, new Intent().putExtra("imgPath", picked.getPath())).setup().get()
                .findViewById(R.id.apply_btn).performClick();
        Jobs.waitFor("the image's toast", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));

        recordVoice(a);
        // A count of two means the image toast and then the voice toast.
        Jobs.waitFor("the voice's toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A sender with no account row sends a plain body, not JSON; it is saved with its user name as
     * both key and nickname.
     */
    @Test
    public void anUnknownSendersPlainTextIsSavedUnderItsName() throws Exception {
        XMPPConnection stranger = ChatServers.stranger();
        // Takes the part before @, e.g. "abc@host/res" gives "abc".
        String name = stranger.getUser().split("@")[0];
        ChatServers.sendRaw(stranger, me[0], "hello there");
        Jobs.waitFor("the stranger's message", () -> db.searchContacts().size() == 1);
        IMMessage m = db.getMessageListByFrom(name, 1, 10).get(0);
        assertEquals("hello there", m.getContent());
        assertEquals(name, m.getNickName());
    }
}
