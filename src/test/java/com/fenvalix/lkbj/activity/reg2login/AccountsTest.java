package com.fenvalix.lkbj.activity.reg2login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.service.ReConnectService;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.bask.ForgotPassActivity;
import com.fenvalix.lkbj.activity.bask.ForgotPassActivity2;
import com.fenvalix.lkbj.activity.chat.ChatServers;
import com.fenvalix.lkbj.activity.personcenter.ModifyIdActivity;
import com.fenvalix.lkbj.activity.personcenter.ModifyNameActivity;
import com.fenvalix.lkbj.activity.personcenter.ModifyNumberActivity;
import com.fenvalix.lkbj.activity.personcenter.PersonCenterActivity;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.activity.setting.BaskAboutActivity;
import com.fenvalix.lkbj.activity.setting.SettingActivity;
import com.fenvalix.lkbj.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each accounts flow through its screens against prosody and the HTTP stand-in, then the error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Account creation endpoint; the "add" reply carries the new username.
     */
    private static final String USERS = "/plugins/userService/userservice";
    /**
     * Verification code endpoint: getCode returns the code in data, and checkCodeAndPhone binds a
     * phone to a user when the code matches.
     */
    private static final String CODES = "/plugins/usermanager/userManagerServlet";

    /**
     * Each test starts with Jobs talking to this machine; error-path tests switch it off and on
     * themselves.
     */
    @Before
    public void setUp() {
        Jobs.pointAtThisMachine();
    }

    @After
    public void tearDown() {
        // Clears the app's screen registry and login state so the next test starts fresh.
        ApplicationContext.destroyAll();
        ChatServers.cleanUp();
        // Cleared so a later test does not sign in as an earlier test's QQ or WeChat user.
        System.clearProperty("stub.qq.openid");
        System.clearProperty("stub.wx.openid");
    }

    // ---------------------------------------------------------------- flows

    @Test
    public void logInWithNameAndPassword() {
        // Own login: the main screen starts with islogin, the login screen finishes, and name and
        // password are saved.
        String user = newUser("pass123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_edit, user);
        type(login, R.id.pass_edit, "pass123");
        click(login, R.id.login_btn);
        assertLoggedIn(next(login, BaskActivity.class));
        assertTrue(login.isFinishing());
        assertEquals(user, prefs().getString("username", null));
        assertEquals("pass123", prefs().getString("password", null));
        assertEquals(user, prefs().getString("uname", null));
        // The default passed is the opposite of the expected value, so a missing key also fails.
        assertFalse(prefs().getBoolean("is_other", true));
    }

    @Test
    public void qqSignInMakesAnAccountThenFindsIt() {
        // A fresh openid for the whole test, shared by both rounds.
        System.setProperty("stub.qq.openid", "QQ" + System.nanoTime());
        String first = null;
        for (int round = 0; round < 2; round++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.qq_login_btn);
            assertLoggedIn(next(login, BaskActivity.class));
            // Third-party logins set is_other; utype reads 2 after QQ here and 3 after WeChat.
            assertTrue(prefs().getBoolean("is_other", false));
            assertEquals(2, prefs().getInt("utype", 0));
            String user = prefs().getString("other_user", null);
            // The generated account and password are stored in other_user and other_pass, and they
            // work for a real XMPP login.
            assertTrue(canLogin(user, prefs().getString("other_pass", null)));
            if (first == null) first = user;
            assertEquals("the same QQ user finds the same account", first, user);
            // Between rounds the app state and connection are dropped, but the openid property
            // stays, so round two must find round one's account.
            ApplicationContext.destroyAll();
            XmppConnectionManager.getInstance().disconnect();
        }
    }

    @Test
    public void qqAccountPersonCentreKeepsItsLogin() {
        System.setProperty("stub.qq.openid", "QQ" + System.nanoTime());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_login_btn);
        assertLoggedIn(next(login, BaskActivity.class));
        String user = prefs().getString("other_user", null);
        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        assertEquals(user, text(pc, R.id.et_id));
        bindPhoneThrough(pc, newPhone());
        click(pc, R.id.name);
        child(pc, ModifyNameActivity.class, R.id.et_name, "QQ新名");
        click(pc, R.id.save);
        waitToast("信息保存成功!");
        assertEquals(user, prefs().getString("other_user", null));
        // the next start opens the main screen with the same login
        ApplicationContext.destroyAll();
        Robolectric.buildActivity(BaskActivity.class).setup();
        assertEquals(user, ApplicationContext.getLoginConfig().getUsername());
    }

    @Test
    public void weChatSignIn() {
        System.setProperty("stub.wx.openid", "wx" + System.nanoTime());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wx_login_btn);
        // The WeChat screen is built from the intent the login screen started, and its answer lets
        // the login screen open the main screen.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, next(login, WXEntryActivity.class)).setup().get();
        assertLoggedIn(next(login, BaskActivity.class));
        assertTrue("LoginActivity closes the WeChat screen", wx.isFinishing());
        assertTrue(prefs().getBoolean("is_other", false));
        assertEquals(3, prefs().getInt("utype", 0));
        assertTrue(canLogin(prefs().getString("other_user", null), prefs().getString("other_pass", null)));
    }

    @Test
    public void registerThenCompleteTheProfile() throws Exception {
        // as a QQ user's log out leaves the login settings
        prefs().edit().putBoolean("is_other", true).putString("other_user", "qq" + System.nanoTime()).commit();
        // Registration takes only the two password fields; the account name comes from the server.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.pass_edit, "pass123");
        type(reg, R.id.comfir_pass_edit, "pass123");
        click(reg, R.id.register_btn);
        Intent perfect = next(reg, PerfectDataActivity.class);
        assertTrue(reg.isFinishing());
        // uname and username both hold the new account's name, and is_other is switched off.
        String uname = prefs().getString("uname", "");
        assertEquals(uname, prefs().getString("username", null));
        assertFalse("saved as an own login", prefs().getBoolean("is_other", true));

        PerfectDataActivity p = Robolectric.buildActivity(PerfectDataActivity.class, perfect).setup().get();
        // A shai number made unique per run from nanoTime.
        String shai = "s" + System.nanoTime() % 100000000;
        fillProfile(p, shai);
        // Confirm shows once avatar, nick and shai number are filled.
        assertEquals(View.VISIBLE, p.findViewById(R.id.confirm).getVisibility());
        assertEquals(shai, text(p, R.id.shai_number));
        click(p, R.id.woman);
        click(p, R.id.confirm);
        assertTrue(next(p, BaskActivity.class).getBooleanExtra("islogin", false));
        assertEquals("信息完善成功", ShadowToast.getTextOfLatestToast());
        // After confirming, username becomes the shai number.
        assertEquals(shai, prefs().getString("username", null));
        assertEquals("Nick", prefs().getString("nick", null));
        assertEquals(1, prefs().getInt("sex", 0));
        // The avatar is stored under uname plus ".avatar".
        assertEquals(uname + ".avatar", prefs().getString("avatar", null));
        assertTrue("the shai number is the new login", canLogin(shai, "pass123"));
        // A PNG file carries the ASCII letters PNG in its signature, so this shows the uploaded
        // avatar comes back.
        assertTrue(Jobs.get("/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + uname + ".avatar").contains("PNG"));
    }

    @Test
    public void userAgreementFromRegisterAndAbout() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.protocol_btn);
        UserAgreementActivity a = Robolectric.buildActivity(UserAgreementActivity.class, next(reg, UserAgreementActivity.class)).setup().get();
        WebView web = a.findViewById(R.id.ageement_web_view);
        // The web view loads agreement.html from the server, which serves text with the agreement
        // title.
        assertEquals(Jobs.SERVER + "/agreement.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(Jobs.get("/agreement.html").contains("用户协议"));

        BaskAboutActivity about = Robolectric.buildActivity(BaskAboutActivity.class).setup().get();
        click(about, R.id.user_agreement);
        next(about, UserAgreementActivity.class);
    }

    @Test
    public void forgottenPassword() {
        String user = newUser("pass123");
        String phone = newPhone();
        // Bound over HTTP first, so the reset finds an account for this phone.
        bindPhone(user, phone);
        ForgotPassActivity f = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        type(f, R.id.phone_number, phone);
        // The code lands in the screen's gaincodes field.
        int code = askCode(f, R.id.gaincode, "gaincodes");
        // While the code is pending, the button shows a countdown ending in seconds.
        assertTrue(text(f, R.id.gaincode).endsWith("秒"));
        type(f, R.id.verifycode, String.valueOf(code));
        click(f, R.id.confirm_btn);
        Intent step2 = next(f, ForgotPassActivity2.class);
        // Step two receives the phone as an extra.
        assertEquals(phone, step2.getStringExtra("phone"));

        ForgotPassActivity2 f2 = Robolectric.buildActivity(ForgotPassActivity2.class, step2).setup().get();
        assertEquals("手机号： " + phone, text(f2, R.id.phone_txt));
        type(f2, R.id.newspass, "newpass1");
        type(f2, R.id.newspasss, "newpass1");
        click(f2, R.id.confirm_btn);
        assertLoggedIn(next(f2, BaskActivity.class));
        assertEquals("newpass1", prefs().getString("password", null));
        // The new password works and the old one no longer does.
        assertTrue(canLogin(user, "newpass1"));
        assertFalse(canLogin(user, "pass123"));
    }

    @Test
    public void personCentreAvatarPhoneNickSexAndShaiNumber() throws Exception {
        String user = loggedInAs("pass123");
        // a live session, watched as the app's ReConnectService watches it
        ChatServers.signIn(new String[] {user, "pass123"}, "");
        ChatServers.service(ReConnectService.class);
        ActivityController<PersonCenterActivity> screen = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        PersonCenterActivity pc = screen.get();
        assertEquals(user, text(pc, R.id.et_id));
        assertEquals("未绑定", text(pc, R.id.et_b));
        // A new user starts as male, and save stays hidden until something changes.
        assertTrue(((CheckBox) pc.findViewById(R.id.man)).isChecked());
        assertEquals(View.GONE, pc.findViewById(R.id.save).getVisibility());

        // avatar
        click(pc, R.id.head);
        ShadowActivity.IntentForResult photo = shadowOf(pc).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        // Result code 4 with the headimg path is how the picture screen answers, the same as in
        // fillProfile.
        shadowOf(pc).receiveResult(photo.intent, 4, new Intent().putExtra("headimg", png()));
        // The avatar is uploaded asynchronously, so the wait watches the prefs for its stored
        // name.
        Jobs.waitFor("the avatar saved", () -> (user + ".avatar").equals(prefs().getString("avatar", "")));
        assertTrue(Jobs.get("/plugins/userinfo/userInfoServlet?type=downFile&curfile=" + user + ".avatar").contains("PNG"));

        // phone
        String phone = newPhone();
        bindPhoneThrough(pc, phone);

        // nick, sex and shai number
        String shai = "n" + System.nanoTime() % 100000000;
        changeNickAndId(pc, "New", shai);
        click(pc, R.id.woman);
        click(pc, R.id.save);
        waitToast("信息保存成功!");
        // Save hides again after a successful save.
        assertEquals(View.GONE, pc.findViewById(R.id.save).getVisibility());
        assertEquals("New", prefs().getString("nick", null));
        assertEquals(1, prefs().getInt("sex", 0));
        assertEquals(shai, prefs().getString("username", null));
        // Renaming keeps the bound phone in the prefs.
        assertEquals("the bound phone stays", phone, prefs().getString("phone", null));
        assertTrue(canLogin(shai, "pass123"));
        // the old account's session dropped: the app logs in under the new name, and the screen stays responsive
        Jobs.waitFor("the login under the new name", () -> {
            long start = System.currentTimeMillis();
            // Each poll pauses and resumes the screen, which must come back within 2000 ms, and
            // the poll lasts up to 20000 ms for the re-login.
            screen.pause().resume();
            assertTrue("the screen resumes at once", System.currentTimeMillis() - start < 2000);
            XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
            // The session's JID must start with the new shai number followed by @.
            return c.isAuthenticated() && c.getUser().startsWith(shai + "@");
        }, 20000);
        click(pc, R.id.id_rl);
        // A second change of the shai number is refused.
        assertEquals("晒号只能修改一次", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentReLoginThenLogOut() {
        String user = newUser("pass123");
        // username and password are saved but uname is not; the silent login writes uname, which
        // is what the wait watches for.
        prefs().edit().putString("username", user).putString("password", "pass123").commit();
        // the main screen logs in by itself with the saved password
        Robolectric.buildActivity(BaskActivity.class).setup();
        Jobs.waitFor("the silent login", () -> user.equals(prefs().getString("uname", "")) && online());
        // the connection goes; the next screen resumed logs in again
        prefs().edit().remove("uname").commit();
        XmppConnectionManager.getInstance().disconnect();
        assertFalse(online());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the re-login's answer saves the login settings again
        Jobs.waitFor("the re-login", () -> user.equals(prefs().getString("uname", "")) && online());

        // Log out asks for confirmation in a dialog.
        click(s, R.id.concellation);
        View positive = ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn);
        SecurityManager old = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the test JVM keeps running and can check the code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            positive.performClick();
            // Reached only if the click returns without calling exit.
            fail("log out ends with System.exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The old security manager comes back even if the assertions fail.
            System.setSecurityManager(old);
        }
        // The login screen is started before the exit.
        next(s, LoginActivity.class);
        // Log out clears the password but keeps the username for the next login.
        assertNull(prefs().getString("password", null));
        assertEquals(user, prefs().getString("username", null));
        assertNull("every screen closed", ApplicationContext.getActivity(BaskActivity.class.getName()));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void loginRefusesMissingNameOrPasswordAndAWrongPassword() {
        // Empty name, empty password and a wrong password are each refused, and the right password
        // then logs in.
        String user = newUser("pass123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_btn);
        assertEquals("用户名不得为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_edit, user);
        click(login, R.id.login_btn);
        assertEquals("密码不得为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pass_edit, "wrong!!");
        click(login, R.id.login_btn);
        // A wrong password shows the same toast as a network failure; the screen stays open and no
        // password is saved.
        waitToast("网络连接错误或服务器无响应");
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("password", null));
        // the first right retry logs in
        type(login, R.id.pass_edit, "pass123");
        click(login, R.id.login_btn);
        assertLoggedIn(next(login, BaskActivity.class));
    }

    @Test
    public void mismatchedOrShortPasswordsAreRefused() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds password, confirmation and the expected toast; the checks are immediate,
        // so no wait is needed.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc123", "", "确认密码不能为空"},
                {"abc123", "abc124", "两次输入的密码不一致"}, {"abc12", "abc12", "密码长度不能小于6位"}};
        for (String[] c : cases) {
            type(reg, R.id.pass_edit, c[0]);
            type(reg, R.id.comfir_pass_edit, c[1]);
            click(reg, R.id.register_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Step two of the reset, given a fresh phone, checks its fields with its own messages.
        ForgotPassActivity2 f2 = Robolectric.buildActivity(ForgotPassActivity2.class,
                new Intent().putExtra("phone", newPhone())).setup().get();
        String[][] cases2 = {{"", "", "请输入新密码"}, {"abc123", "", "请输入确认密码"},
                {"abc123", "abc124", "两次输入的密码不一致 请重新输入"}, {"abc12", "abc12", "密码长度不能小于6位"}};
        for (String[] c : cases2) {
            type(f2, R.id.newspass, c[0]);
            type(f2, R.id.newspasss, c[1]);
            click(f2, R.id.confirm_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No screen was started by any refused attempt.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(shadowOf(f2).getNextStartedActivity());
    }

    @Test
    public void badPhoneOrWrongCodeIsRefused() {
        ForgotPassActivity f = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        click(f, R.id.gaincode);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(f, R.id.phone_number, "123");
        click(f, R.id.gaincode);
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(f, R.id.phone_number, phone);
        // with the server out of reach asking for a code says so
        Jobs.pointNowhere();
        click(f, R.id.gaincode);
        waitToast("网络连接异常或服务器无响应");
        Jobs.pointAtThisMachine();
        int code = askCode(f, R.id.gaincode, "gaincodes");
        // The code plus one is refused at once, without a server round trip.
        type(f, R.id.verifycode, String.valueOf(code + 1));
        click(f, R.id.confirm_btn);
        assertEquals("验证码不正确 请重新输入", ShadowToast.getTextOfLatestToast());
        // the code asked for one phone does not pass for another: the server's message is shown
        type(f, R.id.phone_number, newPhone());
        type(f, R.id.verifycode, String.valueOf(code));
        click(f, R.id.confirm_btn);
        waitToast("验证码不正确");

        // a phone bound to no account passes the code but has no password to reset
        type(f, R.id.phone_number, phone);
        click(f, R.id.confirm_btn);
        ForgotPassActivity2 f2 = Robolectric.buildActivity(ForgotPassActivity2.class, next(f, ForgotPassActivity2.class)).setup().get();
        type(f2, R.id.newspass, "newpass1");
        type(f2, R.id.newspasss, "newpass1");
        click(f2, R.id.confirm_btn);
        waitToast("请检查该手机号是否已经绑定");
        // with the server out of reach the same step says so
        Jobs.pointNowhere();
        click(f2, R.id.confirm_btn);
        waitToast("网络连接异常或服务器无响应");
        Jobs.pointAtThisMachine();

        loggedInAs("pass123");
        ModifyNumberActivity m = Robolectric.buildActivity(ModifyNumberActivity.class).setup().get();
        type(m, R.id.et_number, newPhone());
        // No code was asked for on this screen, so any typed code is refused and the screen stays
        // open.
        type(m, R.id.et_code, "1");
        click(m, R.id.tv_ok);
        assertEquals("验证码不正确 请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void takenOrShortShaiNumberIsRefused() throws Exception {
        String taken = newUser("pass123");
        String user = loggedInAs("pass123");
        PerfectDataActivity p = Robolectric.buildActivity(PerfectDataActivity.class).setup().get();
        fillProfile(p, taken);
        click(p, R.id.confirm);
        waitToast("这个晒号已经有人在使用了，请您更换晒号");
        assertFalse(p.isFinishing());

        PersonCenterActivity pc = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        changeNickAndId(pc, "Other", taken);
        click(pc, R.id.save);
        waitToast("晒号已存在，请重新填写");
        // The refused save leaves the login as it was.
        assertEquals(user, prefs().getString("username", null));
        assertTrue(canLogin(user, "pass123"));

        ModifyIdActivity id = Robolectric.buildActivity(ModifyIdActivity.class).setup().get();
        type(id, R.id.et_id, "abc");
        click(id, R.id.ok);
        assertEquals("晒号不能小于6位", ShadowToast.getTextOfLatestToast());
        assertFalse(id.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the same file the app keeps its login in.
        return Jobs.app().getSharedPreferences("eim_login_set", 0);
    }

    /** A new account made through the stand-in's register endpoint; returns its name. */
    private static String newUser(String password) {
        // Checked exceptions become AssertionError, so callers and lambdas need no throws clause.
        try {
            return new JSONObject(Jobs.post(USERS, "type", "add", "secret", "YOUR_SERVICE_SECRET", "password", password))
                    .getString("username");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A new account whose login the prefs hold, as LoginManager leaves them. */
    private static String loggedInAs(String password) {
        String user = newUser(password);
        // Writes username, uname and password, the keys the screens read for the current login.
        prefs().edit().putString("username", user).putString("uname", user).putString("password", password).commit();
        return user;
    }

    private static String newPhone() {
        // "13" plus nine zero-padded digits from nanoTime makes eleven digits; a nanoTime ending
        // in 000001234 gives 13000001234.
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private static void bindPhone(String user, String phone) {
        try {
            // The code is read from the getCode reply, then bound, and a reply code of 0 means
            // success.
            int code = new JSONObject(Jobs.get(CODES + "?type=getCode&phone=" + phone)).getInt("data");
            assertEquals(0, new JSONObject(Jobs.post(CODES, "type", "checkCodeAndPhone", "phone", phone,
                    "username", user, "code", String.valueOf(code))).getInt("code"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Binds the phone through ModifyNumberActivity started from the person centre. */
    private static void bindPhoneThrough(PersonCenterActivity pc, String phone) {
        click(pc, R.id.number_rl);
        ShadowActivity.IntentForResult num = shadowOf(pc).getNextStartedActivityForResult();
        ModifyNumberActivity m = Robolectric.buildActivity(ModifyNumberActivity.class, num.intent).setup().get();
        type(m, R.id.et_number, phone);
        // On this screen the code lands in the verifycode field.
        int code = askCode(m, R.id.code_tv, "verifycode");
        type(m, R.id.et_code, String.valueOf(code));
        // OK shows once a code is typed.
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_ok).getVisibility());
        click(m, R.id.tv_ok);
        Jobs.waitFor("the phone bound", m::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The child's result code and intent go back to the person centre, which then shows and
        // saves the phone.
        shadowOf(pc).receiveResult(num.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(phone, text(pc, R.id.et_b));
        assertEquals(phone, prefs().getString("phone", null));
    }

    /** Clicks "get code" and waits for the code the server sent into the screen's field. */
    private static int askCode(Activity a, int button, String field) {
        click(a, button);
        // The field is private, so it is read by reflection; 0 counts as no code yet.
        Jobs.waitFor("the verification code", () -> (Integer) ReflectionHelpers.getField(a, field) != 0);
        return ReflectionHelpers.getField(a, field);
    }

    private static boolean online() {
        XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
        // Null before any connection has been made.
        return c != null && c.isAuthenticated();
    }

    private static boolean canLogin(String user, String password) {
        // A separate connection to service lkbj without TLS, resource "test"; any failure to
        // connect or log in counts as false, and it is closed in every case.
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "lkbj");
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(cfg);
        try {
            c.connect();
            c.login(user, password, "test");
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            c.disconnect();
        }
    }

    /** Avatar from the album, nick through ModifyNameActivity, shai number through ModifyIdActivity. */
    private static void fillProfile(PerfectDataActivity p, String shai) throws Exception {
        click(p, R.id.head);
        ShadowActivity.IntentForResult photo = shadowOf(p).getNextStartedActivityForResult();
        // The avatar picker is started with head set.
        assertTrue(photo.intent.getBooleanExtra("head", false));
        shadowOf(p).receiveResult(photo.intent, 4, new Intent().putExtra("headimg", png()));
        click(p, R.id.name);
        child(p, ModifyNameActivity.class, R.id.et_name, "Nick");
        assertEquals("Nick", text(p, R.id.tv_name));
        click(p, R.id.shai_layout);
        child(p, ModifyIdActivity.class, R.id.et_id, shai);
    }

    private static void changeNickAndId(PersonCenterActivity pc, String nick, String id) {
        click(pc, R.id.name);
        child(pc, ModifyNameActivity.class, R.id.et_name, nick);
        click(pc, R.id.id_rl);
        child(pc, ModifyIdActivity.class, R.id.et_id, id);
        assertEquals(id, text(pc, R.id.et_id));
        assertEquals(View.VISIBLE, pc.findViewById(R.id.save).getVisibility());
    }

    /** Runs the child screen the parent started for a result: types the value, presses ok, hands the result back. */
    private static void child(Activity parent, Class<? extends Activity> cls, int edit, String value) {
        // Takes the next started-for-result intent and checks it targets the expected screen.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(cls, started.intent).setup().get();
        type(c, edit, value);
        click(c, R.id.ok);
        // The child must finish after OK, or its result would not be ready.
        assertTrue(c.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private static String png() throws Exception {
        File f = new File(Jobs.app().getCacheDir(), "head" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8 by 8 bitmap written as PNG to the cache dir under a unique name; its path is
            // what the screens receive.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        Jobs.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen to start an activity of the class (skipping others) and returns its intent. */
    private static Intent next(Activity a, Class<?> cls) {
        Intent[] found = new Intent[1];
        // Started intents are taken off in order and any other screens are dropped; the wait
        // retries until one of the class appears.
        Jobs.waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                // Implicit intents have no component and are skipped.
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertLoggedIn(Intent main) {
        assertNotNull(main);
        assertTrue(main.getBooleanExtra("islogin", false));
        // Needs both the islogin extra and an authenticated XMPP connection.
        assertTrue(online());
    }
}
