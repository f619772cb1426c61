/*
 * Drives the app's first-run, sign-up and sign-in screens end to end under Robolectric with native
 * graphics. Each test clicks views and types into fields, then checks toasts, started activities,
 * the stored config and the server's own records fetched with api(...). Small private helpers
 * cover typing, advancing the main looper's clock, counting queued requests, draining started
 * intents, and the register and login form sequences; the tests chain them with launch, next and
 * click from the base class. Verification codes are read back with server.lastCode, so a code must
 * be requested before it is typed. Tests that change global state, such as the social test
 * identity or the JVM security manager, restore it in finally blocks.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.login.ForgetPwdActivity;
import com.obrerel.ui.login.LoginActivity;
import com.obrerel.ui.login.PrivacyActivity;
import com.obrerel.ui.login.RegisterActivity;
import com.obrerel.ui.login.SetHeadActivity;
import com.obrerel.ui.login.SplashActivity;
import com.obrerel.ui.login.StartActivity;
import com.obrerel.ui.login.WelcomeActivity;
import com.umeng.socialize.controller.UMSocialService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start and the login flow, run through the real screens against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFlowTest extends AppTestBase {

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Moves the main looper's clock forward and runs every delayed message due in that span, so
     * countdown labels change without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The app's requests whose replies the main thread has not yet taken. */
    private static int inFlight() {
        // A one-element array lets the lambda bump a counter, because captured locals must be
        // effectively final.
        final int[] count = {0};
        // The filter returns false for every request, so cancelAll visits each request the queue
        // still holds and cancels none of them.
        RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).getmRequestQueue().cancelAll(request -> {
            count[0]++;
            return false;
        });
        return count[0];
    }

    /** The screens the activity asked to open. */
    private static List<String> opened(Activity from) {
        List<String> names = new ArrayList<String>();
        // getNextStartedActivity removes each intent it returns, so this loop drains the list in
        // start order; a second call on the same activity returns an empty list.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** Asks for a code on the register screen, then fills in the code the stand-in sent and submits. */
    private static void register(RegisterActivity register, String phone, String password) {
        type(register, R.id.login__register_edt_phone, phone);
        // The code request must come before lastCode is read, or no code exists yet for this
        // phone; if a countdown from an earlier request is still running, the click only gives the
        // wait toast.
        click(register, R.id.login__register_edt_time);
        type(register, R.id.login__register_edt_code, server.lastCode(phone));
        type(register, R.id.login__register_edt_pwd, password);
        click(register, R.id.login_title_ok);
    }

    /**
     * Launches a fresh LoginActivity on each call and returns it, so the caller can check its
     * toast or the screen it opened.
     */
    private static LoginActivity login(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_edt_phone, phone);
        type(login, R.id.login_edt_pwd, password);
        click(login, R.id.login_btn_login);
        return login;
    }

    @Test
    public void firstLaunchShowsTheGuideThenSplashAndLocates() {
        StartActivity guide = next(launch(WelcomeActivity.class));
        // An installation value of 1 marks the first launch that showed the guide.
        assertEquals(1, config().getInstallation());
        // the first fix reached the config through the welcome screen's handler and the geocoder
        assertEquals(Double.parseDouble(System.getProperty("obrerel.lat", "31.2304")), Double.parseDouble(config().getLat()), 1e-9);
        assertEquals(Double.parseDouble(System.getProperty("obrerel.lng", "121.4737")), Double.parseDouble(config().getLng()), 1e-9);

        ViewPager pages = (ViewPager) guide.findViewById(R.id.start_guidePages);
        // Five guide pages means index 4 is the last; idling after setCurrentItem lets the page
        // change finish before its button is clicked.
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        click(guide, R.id.start_pager_last);
        assertTrue(guide.isFinishing());
        SplashActivity splash = next(guide);
        click(splash, R.id.login_splash_login);
        assertTrue(splash.isFinishing());
        assertEquals("登录", text(next(splash), R.id.login_title_content));
    }

    @Test
    public void registerWithTheSentCodeLogsInAndOpensSetHead() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        click(splash, R.id.login_splash_register);
        RegisterActivity register = next(splash);
        String phone = newPhone();
        type(register, R.id.login__register_edt_phone, phone);
        click(register, R.id.login__register_edt_time);
        // The countdown shows 59s at once; a second click while it runs gives only the wait toast.
        // After 10 s it reads 49s (59 − 10), and after 50 more, 60 s in all, the label returns to
        // its first text.
        assertEquals("59s", text(register, R.id.login__register_edt_time));
        click(register, R.id.login__register_edt_time);
        assertEquals("请稍后再试", toast());
        idleFor(10);
        assertEquals("49s", text(register, R.id.login__register_edt_time));
        idleFor(50);
        assertEquals("获取验证码", text(register, R.id.login__register_edt_time));

        // This second code request is accepted only because the countdown above has run out.
        register(register, phone, "abc123");
        SetHeadActivity setHead = next(register);
        assertEquals("注册成功", text(setHead, R.id.login_title_content));
        // Logging in with the same phone and password returns the member record, whose code must
        // match the one stored in the config.
        Map<String, String> member = api("login", "login", "手机号码", phone, "会员密码", "abc123").get(0);
        assertEquals(member.get("会员编码"), config().getMemberSerialNumber());
        assertEquals(phone, member.get("手机号码"));
        assertFalse(config().getToken().isEmpty());
    }

    @Test
    public void registerRefusesWrongInputWithItsMessages() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        // The messages show the order of the checks: phone given, phone length (7 digits refused),
        // password 6 to 16 characters (5 refused, 6 accepted), then code given.
        click(register, R.id.login__register_edt_time);
        assertEquals("请输入手机号", toast());
        click(register, R.id.login_title_ok);
        assertEquals("请输入手机号！", toast());
        type(register, R.id.login__register_edt_phone, "1391234");
        click(register, R.id.login_title_ok);
        assertEquals("手机号位数应大于11位！", toast());
        String phone = newPhone();
        type(register, R.id.login__register_edt_phone, phone);
        type(register, R.id.login__register_edt_pwd, "12345");
        click(register, R.id.login_title_ok);
        assertEquals("密码长度应为6-16位！", toast());
        type(register, R.id.login__register_edt_pwd, "123456");
        click(register, R.id.login_title_ok);
        assertEquals("请输入验证码！", toast());
        click(register, R.id.login__register_edt_time);
        // Prefixing "x" makes the typed code differ from the sent one, whatever that code is.
        type(register, R.id.login__register_edt_code, "x" + server.lastCode(phone));
        // Calling performClick runs no looper, so the reply is still untaken when the queue is
        // counted; settle() then delivers it.
        register.findViewById(R.id.login_title_ok).performClick();
        assertEquals("the code check goes alone", 1, inFlight());
        settle();
        assertEquals("验证码错误或已失效", toast());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Clears earlier toasts, so the next toast check cannot match the one left from the plain
        // register run.
        ShadowToast.reset();
        Intent bindMode = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        // The openid and loginType extras put the screen in bind mode; nanoTime makes the openid
        // new on each run.
        RegisterActivity bind = launch(RegisterActivity.class, bindMode.putExtra("openid", "wx" + System.nanoTime()).putExtra("loginType", "微信"));
        phone = newPhone();
        type(bind, R.id.login__register_edt_phone, phone);
        click(bind, R.id.login__register_edt_time);
        type(bind, R.id.login__register_edt_code, "x" + server.lastCode(phone));
        type(bind, R.id.login__register_edt_pwd, "123456");
        click(bind, R.id.login_title_ok);
        assertEquals("验证码错误或已失效", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    @Test
    public void privacyOpensFromRegister() {
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.lagin_tv_privacy);
        PrivacyActivity privacy = next(register);
        // The privacy text must appear among the screen's texts, and the register screen stays
        // open beneath it.
        assertTrue(texts(privacy).contains(privacy.getString(R.string.privacy_text)));
        assertFalse(register.isFinishing());
    }

    @Test
    public void setHeadUploadsThePickedPictureAndSavesTheNickname() throws Exception {
        Map<String, String> me = loginAs(member(newPhone(), "123456", "秀宝宝"));
        // A 300 by 200 PNG in the public pictures folder is what the image picker lists first; its
        // size is checked again after upload.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        SetHeadActivity setHead = launch(SetHeadActivity.class);
        click(setHead, R.id.login_sethead_btn_ok);
        assertEquals("昵称不能为空", toast());

        ImageView head = (ImageView) setHead.findViewById(R.id.sethead_img_head);
        // The first drawable is kept so a change can be detected by identity.
        Drawable before = head.getDrawable();
        click(head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_album));
        Intent asked = shadowOf(setHead).getNextStartedActivity();
        // A select count of 1 means the picker allows a single picture.
        assertEquals(1, asked.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        MultiImageSelectorActivity picker = launch(MultiImageSelectorActivity.class, asked);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        assertEquals(picture.getAbsolutePath(), grid.getAdapter().getItem(0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results back by itself, so the picker's result code and intent
        // are handed to the waiting screen by hand.
        shadowOf(setHead).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The picture loads off the main thread; this polls up to 200 times at 25 ms, about 5 s,
        // idling the main looper each round so posted updates run.
        for (int i = 0; i < 200 && head.getDrawable() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotSame(before, head.getDrawable());

        type(setHead, R.id.login_sethead_nickname, "小红");
        click(setHead, R.id.login_sethead_btn_ok);
        assertEquals("注册成功!", toast());
        assertTrue(next(setHead) instanceof MainActivity);
        Map<String, String> profile = api("READDATA", "P用户信息_获取用户信息", "用户编码", me.get("会员编码")).get(0);
        assertEquals("小红", profile.get("用户昵称"));
        assertEquals(profile.get("用户头像"), config().getHead());
        // Reading the stored head URL fetches the uploaded file; a 300 by 200 size shows it is the
        // picture written above, not resized.
        BufferedImage saved = ImageIO.read(new URL(config().getHead()));
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        Map<String, String> me = member(phone, "123456", "小明");
        // A wrong password must leave the login screen in place with no activity started.
        LoginActivity login = login(phone, "654321");
        assertEquals("手机号码或密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login = login(phone, "123456");
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(me.get("会员编码"), config().getMemberSerialNumber());
        assertFalse(config().getToken().isEmpty());
    }

    @Test
    public void socialLoginBindsANewIdentityThenLogsItIn() throws Exception {
        String openId = "wx" + System.nanoTime(), phone = newPhone();
        // Makes the WeChat login return this openid; the finally block clears it so later tests
        // see no identity.
        UMSocialService.setTestIdentity(openId, "微信用户");
        try {
            LoginActivity login = launch(LoginActivity.class);
            click(login, R.id.login_tv_weixin);
            RegisterActivity bind = next(login);
            assertEquals("绑定手机号", text(bind, R.id.login_title_content));
            register(bind, phone, "abc123");
            assertTrue(next(bind) instanceof SetHeadActivity);
            assertNull("opened once", shadowOf(bind).getNextStartedActivity());
            String id = config().getMemberSerialNumber();
            assertEquals(id, api("BASEREADDATA", "P社会化登录信息_查询", "接口Key", openId, "接口类型", "微信").get(0).get("用户编码"));
            // The bound account logs in with phone.substring(5) as its password, not the typed
            // one; for an 11-digit number that is the last six digits.
            assertEquals(phone, api("login", "login", "手机号码", phone, "会员密码", phone.substring(5)).get(0).get("手机号码"));

            // Clearing the member code means the second social login must restore it from the
            // binding made above.
            config().setMemberSerialNumber("");
            login = launch(LoginActivity.class);
            click(login, R.id.login_tv_weixin);
            assertTrue(next(login) instanceof MainActivity);
            assertEquals(id, config().getMemberSerialNumber());
        } finally {
            UMSocialService.setTestIdentity(null, null);
        }
    }

    @Test
    public void forgetPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = newPhone();
        member(phone, "123456", "小明");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_tv_forget);
        ForgetPwdActivity forget = next(login);
        type(forget, R.id.forget_edt_phone, phone);
        click(forget, R.id.forget_tv_time);
        // The reset screen counts down the same way: 59s, then 54s after 5 s.
        assertEquals("59s", text(forget, R.id.forget_tv_time));
        idleFor(5);
        assertEquals("54s", text(forget, R.id.forget_tv_time));
        type(forget, R.id.forget_edt_code, server.lastCode(phone));
        type(forget, R.id.forget_edt_pwd, "654321");
        click(forget, R.id.login_title_ok);
        assertEquals("密码已重置，请重新登录", toast());
        assertTrue(forget.isFinishing());
        // After the reset the old password is refused and only the new one reaches the main
        // screen.
        login(phone, "123456");
        assertEquals("手机号码或密码错误", toast());
        assertTrue(next(login(phone, "654321")) instanceof MainActivity);
    }

    @Test
    public void welcomeOpensOneScreenWhenTheServerIsDown() {
        serverDown();
        // With the server down, exactly one screen opens: the guide when no token is stored, the
        // splash when one is.
        assertEquals(Arrays.asList(StartActivity.class.getName()), opened(launch(WelcomeActivity.class)));
        config().setToken("stored");
        assertEquals(Arrays.asList(SplashActivity.class.getName()), opened(launch(WelcomeActivity.class)));
    }

    @Test
    public void laterLaunchChecksTheStoredToken() throws Exception {
        Map<String, String> me = loginAs(member(newPhone(), "123456", "小明"));
        assertTrue(next(launch(WelcomeActivity.class)) instanceof MainActivity);
        assertEquals(me.get("会员编码"), config().getMemberSerialNumber());

        // A token the server refuses sends the user to the splash with an expiry toast, not to the
        // main screen.
        config().setToken("refused");
        assertTrue(next(launch(WelcomeActivity.class)) instanceof SplashActivity);
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void mainTabsSwitchAndTwoBackPressesWithinTwoSecondsEndIt() throws Exception {
        loginAs(member(newPhone(), "123456", "小明"));
        MainActivity main = launch(MainActivity.class);
        String[] tags = {"dynamic", "discover", "active", "mine"};
        int[] tabs = {R.id.dynamicLayout, R.id.discoverLayout, R.id.activeLayout, R.id.mineLayout};
        // For each tab clicked, only its fragment may be visible; a fragment not yet added counts
        // as hidden.
        for (int shown = 0; shown < 4; shown++) {
            click(main, tabs[shown]);
            for (int i = 0; i < 4; i++) {
                Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertEquals(tags[i], i == shown, tab != null && tab.isVisible());
            }
        }

        SecurityManager before = System.getSecurityManager();
        // Allows every permission but exit, so System.exit throws a SecurityException carrying its
        // status instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main);
            assertEquals("再按一次退出程序", toast());
            // Sleeping 2.1 s goes past the 2 s window, so the next press counts as a new first
            // press and shows the same toast.
            Thread.sleep(2100); // the app reads the wall clock
            ShadowToast.reset();
            pressBack(main);
            assertEquals("再按一次退出程序", toast());
            assertFalse(main.isFinishing());
            // This third press falls within 2 s of the second and must reach System.exit; fail
            // runs only if it does not.
            pressBack(main);
            fail("the second press within 2 s should end the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is finishing even though the exit call was blocked.
        assertTrue(main.isFinishing());
    }
}
