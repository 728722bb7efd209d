package com.fenvalix.lkbj.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.utils.download.DownloadFileThread;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.setting.userhelp.UserHelpActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings switches, about and version update, feedback, user help, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before any activity is built, so each screen reads the server setting that is
        // already in place.
        Jobs.pointAtThisMachine();
        // Gives each test run a user name of "tp" plus up to eight digits of the nano clock, so
        // runs are unlikely to share server-side state.
        Jobs.app().getSharedPreferences("eim_login_set", 0).edit().putString("uname", "tp" + System.nanoTime() % 100000000)
                .commit();
    }

    @Test
    public void settingsSwitchesAreKeptAndRowsOpenTheirScreens() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.new_notice).performClick();
        s.findViewById(R.id.disturb_mode).performClick();
        SharedPreferences sp = Jobs.app().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The defaults passed here are true, so a false result proves that one click stored false.
        // Both switches therefore start on.
        assertFalse(sp.getBoolean("notice", true));
        assertFalse(sp.getBoolean("disturb", true));
        // A fresh activity only has the stored values to go by, so its closed icons show that
        // setup reads the preferences back.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.mipmap.setting_close, icon(again, R.id.image_new_notice));
        assertEquals(R.mipmap.setting_close, icon(again, R.id.image_disturb));
        again.findViewById(R.id.new_notice).performClick();
        // A third click flips notice again, and the default of false shows that true was actually
        // written.
        assertTrue(sp.getBoolean("notice", false));
        assertEquals(R.mipmap.setting_open, icon(again, R.id.image_new_notice));

        assertEquals(FeedbackActivity.class.getName(), opened(again, R.id.feedback_layout));
        assertEquals(BaskAboutActivity.class.getName(), opened(again, R.id.about_bask_layout));
        // log out and exit end the process (System.exit) on 确定: only the confirmation and its 取消 are driven
        for (int id : new int[] {R.id.concellation, R.id.edit}) {
            again.findViewById(id).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(R.id.negative_btn).performClick();
            assertFalse(d.isShowing());
            // Cancelling must only dismiss the dialog: the screen stays open.
            assertFalse(again.isFinishing());
        }
    }

    /** Robolectric cannot map an APK through the JDK's internal buffer; as an "incremental" file it is read plainly. */
    @Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
    public static class ShadowIncrementalManager {
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            // Returning true for every descriptor sends all APK reads down the incremental path.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowIncrementalManager.class)
    public void aboutOffersTheNewVersionDownloadsItAndSaysWhenCurrent() throws Exception {
        BaskAboutActivity a = Robolectric.buildActivity(BaskAboutActivity.class).setup().get();
        // The mutable package info is what the activity's package manager reports, so the test can
        // change the installed signatures and versionCode.
        PackageInfo installed = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        // Starts the installed app on a signature that differs from the served package, which is
        // why round 2 ends without an installer.
        installed.signatures = new Signature[] {new Signature("0a0b0c")};
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected download is named after the last path segment plus the query of the URL
        // fetched below.
        File downloaded = new File(DownloadFileThread.PATH, "appversionServlet?type=downfile&stype=0");
        for (int round = 0; round < 4; round++) { // cancel; update while the server is away; update; update when signed alike
            a.findViewById(R.id.version_update).performClick();
            // Each click on version_update starts a fresh check, so the dialog has to come up
            // again in every round.
            Jobs.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1.1版，更新于:2016-06-01", ((TextView) d.findViewById(R.id.update_title)).getText().toString());
            LinearLayout lines = d.findViewById(R.id.update_content);
            assertEquals(2, lines.getChildCount());
            assertEquals("晒图浏览更流畅", ((TextView) lines.getChildAt(0)).getText().toString());
            // The host is set before the tap so that the download started by update uses it.
            host(round == 1 ? "127.0.0.2" : "127.0.0.1");
            d.findViewById(round == 0 ? R.id.cancel : R.id.update).performClick();
            assertFalse(d.isShowing());
            if (round == 1) { // a failed download: no "100%" notification
                AtomicBoolean after = new AtomicBoolean();
                // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has run,
                // every task queued before it has finished.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> after.set(true));
                Jobs.waitFor("failed download", after::get);
                // Idling the main looper delivers whatever those tasks posted before the missing
                // notification is asserted.
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(nm).getNotification(0));
                host("127.0.0.1");
            }
            if (round == 2) {
                // the download ends in the progress notification; the stand-in's package (this app, signed with the
                // stand-in's key) is not signed as the installed app, so it is deleted and no installer is started
                Jobs.waitFor("download notification", () -> shadowOf(nm).getNotification(0) != null);
                Notification n = shadowOf(nm).getNotification(0);
                assertEquals("正在下载", n.tickerText.toString());
                // The notification's RemoteViews are inflated into a throwaway parent so the
                // progress text can be read.
                View shown = n.contentView.apply(a, new FrameLayout(a));
                assertEquals("下载进度： 100%", ((TextView) shown.findViewById(R.id.textView)).getText().toString());
                // The rejected package is removed and no activity was started.
                assertFalse(downloaded.exists());
                assertNull(shadowOf(a).getNextStartedActivity());
                // the installed app now carries the served package's signature
                File served = File.createTempFile("lkbj", ".apk");
                // Fetches the same package the app just downloaded, so its real signature can be
                // read from a temporary copy.
                try (InputStream in = new URL(Jobs.SERVER + "/plugins/appversion/appversionServlet?type=downfile&stype=0")
                        .openStream()) {
                    Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Once the installed signatures match the served ones, round 3's download passes
                // the check.
                installed.signatures = a.getPackageManager().getPackageArchiveInfo(served.getPath(),
                        PackageManager.GET_SIGNATURES).signatures;
                served.delete();
            }
        }
        // The installer is started after a download that runs asynchronously, so peek polls
        // without taking the intent and the next line takes it.
        Jobs.waitFor("installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(downloaded), install.getData());
        // Unlike round 2, a package that matches is kept on disk for the installer.
        assertTrue(downloaded.exists());

        // With the installed versionCode raised to 2, the same check answers with the
        // already-latest toast instead of the dialog.
        installed.versionCode = 2;
        a.findViewById(R.id.version_update).performClick();
        Jobs.waitFor("current", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackIsStoredOrAnswered() {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty submission is refused at once with a toast, with no wait.
        f.findViewById(R.id.submit).performClick();
        assertEquals("请输入您要提交的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.etFeedBack)).setText("图片加载慢");
        f.findViewById(R.id.submit).performClick();
        Jobs.waitFor("stored", () -> "您的意见已经提交成功，我们会努力做的更好".equals(ShadowToast.getTextOfLatestToast()));
        // A stored submission closes the feedback screen.
        assertTrue(f.isFinishing());

        // server unreachable: an answer, no dialog left up, the text kept
        host("127.0.0.2");
        FeedbackActivity g = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) g.findViewById(R.id.etFeedBack)).setText("再试一次");
        g.findViewById(R.id.submit).performClick();
        Jobs.waitFor("failure", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown while submitting is dismissed even when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(g.isFinishing());
        // The typed text survives a failure, so the user can resubmit.
        assertEquals("再试一次", ((EditText) g.findViewById(R.id.etFeedBack)).getText().toString());
    }

    @Test
    public void userHelpPagesShowTheServersPictures() throws Exception {
        UserHelpActivity h = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
        int[] rows = {R.id.routine_operation, R.id.release_dynamics, R.id.add_attention, R.id.add_tags,
                R.id.data_modification, R.id.message_reminder, R.id.send_private_messages};
        // Paired by index with rows; for example, i = 5 is message_reminder, whose page must hold
        // 8 ImageViews.
        int[] pictures = {3, 5, 1, 3, 4, 8, 4};
        for (int i = 0; i < rows.length; i++) {
            h.findViewById(rows[i]).performClick();
            Intent page = shadowOf(h).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(page.getComponent().getClassName());
            Activity p = Robolectric.buildActivity(cls, page).setup().get();
            List<ImageView> images = new ArrayList<ImageView>();
            collect(p.getWindow().getDecorView(), images);
            assertEquals(cls.getSimpleName(), pictures[i], images.size());
            // Pictures arrive asynchronously, so this waits until every collected ImageView has a
            // drawable.
            Jobs.waitFor(cls.getSimpleName() + " pictures", () -> images.stream().allMatch(v -> v.getDrawable() != null));
        }
    }

    static void host(String host) {
        Jobs.app().getSharedPreferences("eim_login_set", 0).edit().putString("xmpp_host", host).commit();
    }

    static int icon(Activity a, int id) {
        // Returns the resource id the shown drawable was created from, for comparison with
        // R.mipmap values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        // Takes, and so consumes, the next started intent, so successive calls each see their own
        // click's activity.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void collect(View v, List<ImageView> out) {
        // Depth-first: a view is added before its children are visited, and an ImageView that is
        // also a ViewGroup is both added and descended into.
        if (v instanceof ImageView) out.add((ImageView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
