/*
 * Base for the Robolectric tests: it keeps one StubServer per sandbox, points the app's API
 * address and the HTTP proxy at it through system properties, and resets the app's singletons
 * before each test. settle() is the shared wait, and every helper that launches, clicks, pulls or
 * scrolls ends with it, so assertions see the app after its Volley requests are answered. Static
 * launch()/next() build screens and drop their controllers, while start()/open()/back() keep each
 * controller in screens so pause, stop, restart and destroy run in the platform's order. api() and
 * member() call the server directly over HTTP to set up data before a screen reads it.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrerel.config.SystemConfig;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.pull.lib.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server stand-in, and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set once by startServer() and shared by every test in the sandbox; api() and the printed
     * address read its port.
     */
    protected static StubServer server;
    /**
     * Counter behind newPhone(). Its seed comes from the clock and stays below 100000, and each
     * call takes the next value, so numbers differ within a run.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000));
    /** The screens started with start/open, and whether each was opened for a result. */
    protected final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
    /**
     * Filled by open(): true when the screen was started with a request code of 0 or more. back()
     * reads it to decide whether a result is handed to the screen underneath, so back() only works
     * on screens that came from open().
     */
    private final Map<Activity, Boolean> forResult = new HashMap<Activity, Boolean>();

    /**
     * Starts the stand-in once (per Robolectric sandbox) and points the app's API address and the other hosts
     * it names at it: on every call, since another sandbox's stand-in may have taken the JVM's settings.
     */
    public static synchronized StubServer startServer() {
        // Only the first call starts a server; later calls in the same sandbox reuse it and only
        // rewrite the properties below.
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("obrerel.server", "http://127.0.0.1:" + server.port() + "/Api.ashx");
        // http.proxyHost and http.proxyPort send plain-HTTP requests to any host through this
        // server, which is how hosts other than the API address also reach it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Points the app's API address at a closed port, so its requests fail as with no network; startServer() undoes it. */
    protected static void serverDown() {
        System.setProperty("obrerel.server", "http://127.0.0.1:1/Api.ashx");
    }

    @Before
    public void startApp() throws Exception {
        // Runs before the singletons are cleared, so the properties are in place when the app
        // builds its config and queue again.
        startServer();
        // The app keeps its config and queue in singletons: each test starts with this test's application.
        for (Class<?> c : new Class<?>[] {SystemConfigFactory.class, RequestQueueManager.class}) {
            // The field is looked up by the exact name instance, and set(null, null) works only on
            // a static field; if either class lacks it, the test fails with NoSuchFieldException
            // before any screen starts.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static SystemConfig config() {
        return SystemConfigFactory.getInstance(RuntimeEnvironment.getApplication()).getSystemConfig();
    }

    /** Runs the main looper until the app's requests are answered and nothing more is due. */
    protected static void settle() {
        // The queue comes from the same singleton the app uses, so the count below covers the
        // app's own requests.
        RequestQueue queue = RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).getmRequestQueue();
        int quiet = 0;
        // Ends after six quiet passes in a row, or after 500 passes of 25 ms sleeps (about 12.5
        // seconds) even if requests are still open.
        for (int i = 0; i < 500 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final int[] inFlight = {0};
            // Volley's cancelAll(filter) cancels the requests for which the filter returns true;
            // this filter always returns false, so nothing is cancelled and each current request
            // is only counted.
            queue.cancelAll(request -> {
                inFlight[0]++;
                return false;
            });
            // Any request in flight or any task still due on the looper resets the quiet count to
            // zero. One late response therefore restarts the six-pass wait.
            quiet = inFlight[0] == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                // The sleep gives Volley's network and cache threads time to finish between looper
                // passes; an interrupt ends the wait early without an error.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // not kept, so screens built here cannot be paused or resumed later through this class.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen the app asked to open last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // Takes the newest start recorded on the activity, removing it from the list; starts made
        // through the application context are checked only when the activity has none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no screen was opened from " + from.getClass().getSimpleName());
        }
        try {
            // The class to launch is read from the intent's component name, and the same intent is
            // handed on so the new screen sees its extras.
            return (T) launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(View view) {
        // performClick returns false when no click listener ran, and callOnClick is then tried
        // too. The looper is settled in either case, so the click's requests and their answers are
        // in before the caller checks.
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped with all its children, so text inside an invisible
        // container never appears even if the child itself is visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts add no line. Views are visited parent first, then children in order, so
            // a title and a button below it give "title\nbutton\n".
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Posts one call to the stand-in's API, as the app does, and returns its rows. */
    protected static List<Map<String, String>> api(String iface, String method, String... keysAndValues) throws Exception {
        // The form starts with interface and method, then the pairs in order. For example
        // api("login", "login", "k", "v") posts interface=login&method=login&k=v.
        StringBuilder form = new StringBuilder("interface=" + URLEncoder.encode(iface, "UTF-8")
                + "&method=" + URLEncoder.encode(method, "UTF-8"));
        // Arguments come as key and value pairs; an odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // Goes straight to the server's port, not to the app's configured address, so set-up calls
        // still work after serverDown().
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Api.ashx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        // The \\A delimiter matches only at the start of input, so next() returns the whole body
        // as one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Map<String, Object> reply = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        // A reply whose result is not "成功" fails the test with the method name and the raw body.
        if (!"成功".equals(reply.get("result"))) throw new AssertionError(method + ": " + body);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Gson reads numbers in an untyped map as doubles, so String.valueOf turns a numeric 5
        // into "5.0", while values sent as strings come back unchanged.
        for (Object row : (List<?>) reply.get("dataset")) {
            Map<String, String> r = new HashMap<String, String>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) r.put((String) e.getKey(), String.valueOf(e.getValue()));
            rows.add(r);
        }
        return rows;
    }

    protected static String newPhone() {
        // Zero-padded to eight digits: counter 4217 gives "13900004217", an 11-character number
        // while the counter stays below 100000000.
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** Registers a member through the stand-in (code, REGEDIT, login) and returns its login row. */
    protected static Map<String, String> member(String phone, String password, String nickname) throws Exception {
        api("BASEREADDATA", "P生成会员手机验证码", "手机号码", phone, "验证码类型", "用户注册");
        // The code sent here is whatever the server recorded for this phone in the call before, so
        // these calls must stay in this order.
        api("REGEDIT", "REGEDIT", "手机号码", phone, "密码", password, "验证码", server.lastCode(phone));
        Map<String, String> row = api("login", "login", "手机号码", phone, "会员密码", password).get(0);
        // The nickname is saved under the member code from the login row; the row returned is the
        // one read before this save, so its name fields can predate the nickname.
        api("WRITEDATA", "P用户信息_保存信息", "用户编码", row.get("会员编码"), "用户昵称", nickname, "用户头像", "");
        return row;
    }

    /** Stores a member as the app does after login, so the app starts logged in. */
    protected static Map<String, String> loginAs(Map<String, String> row) {
        // Writes into the SystemConfig singleton that startApp() has just reset, so screens
        // started after this call find the login already stored.
        SystemConfig config = config();
        config.setMemberSerialNumber(row.get("会员编码"));
        config.setToken(row.get("登录密钥"));
        config.setMemberPhone(row.get("手机号码"));
        config.setMemberName(row.get("会员名称"));
        config.setInstallation(1);
        return row;
    }

    protected static String id(Map<String, String> member) {
        return member.get("会员编码");
    }

    protected static void follow(Map<String, String> who, Map<String, String> whom) throws Exception {
        api("WRITEDATA", "P用户关系_关注用户", "用户编码", id(who), "关注用户编码", id(whom), "关系组名", "我的关注");
    }

    protected static boolean follows(Map<String, String> who, Map<String, String> whom) throws Exception {
        // Lists the relations of who with who also as the third party, and looks for whom's member
        // code among the returned rows; no rows gives false.
        for (Map<String, String> r : api("READDATA", "P用户关系_互相关系", "用户编码", id(who), "第三人编码", id(who), "关系类型", "我关注")) {
            if (id(whom).equals(r.get("用户编码"))) return true;
        }
        return false;
    }

    // ---- screens kept in `screens`, moved through their lifecycle as the platform would ----

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // Unlike launch(), the controller is kept in screens, so open() and back() can later
        // pause, stop, restart and destroy this screen in order.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.put(c.get(), c);
        settle();
        return c.get();
    }

    /** Opens the screen the app started from this one; this one (unless finishing) goes to the background. */
    protected <T extends Activity> T open(Activity from) throws Exception {
        return open(from, null);
    }

    /** As open(from), checking that the screen opened is of the expected type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        // Takes the newest start together with its request code. A plain startActivity is recorded
        // with a request code of -1, which is why forResult stores requestCode >= 0.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        shadowOf(from).getNextStartedActivity(); // the same start, in the list of plain starts
        String name = next.intent.getComponent().getClassName();
        if (expected != null) assertEquals(expected.getName(), name);
        // A screen that is finishing is left alone; any other is paused and stopped as when a new
        // screen covers it. The from screen must be one kept in screens, or get returns null.
        if (!from.isFinishing()) screens.get(from).pause().stop();
        T screen = start((Class<T>) Class.forName(name), next.intent);
        forResult.put(screen, next.requestCode >= 0);
        return screen;
    }

    /** The finished screen hands its result back if one was asked for, and the screen under it comes to the front. */
    protected void back(Activity from, Activity to) {
        // The app must already have finished from, for example in its back button's click handler,
        // before back() moves the lifecycles.
        assertTrue(from.isFinishing());
        if (forResult.get(from)) {
            // The result is delivered before the lower screen restarts and resumes, as the
            // platform calls onActivityResult before onResume.
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        // from is torn down before to comes back, and both must be in screens.
        screens.get(from).pause().stop().destroy();
        screens.get(to).restart().resume();
        settle();
    }

    protected static void pressBack(Activity screen) {
        // Only a key-down event is sent, with no matching key-up; settle() then lets any screen
        // the app starts or requests it sends finish.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    // ---- lists and views ----

    protected static PullToRefreshListView list(Activity screen, int id) {
        return (PullToRefreshListView) screen.findViewById(id);
    }

    protected static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Counts data rows only: 22 adapter items with one header and one footer give 20.
        return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /** Row i as the list draws it (after the list's header rows). */
    protected static View row(PullToRefreshListView list, int i) {
        ListView view = list.getRefreshableView();
        // The adapter builds a fresh view for the row instead of reading the child on screen, so
        // rows scrolled out of sight can still be read.
        return view.getAdapter().getView(i + view.getHeaderViewsCount(), null, view);
    }

    protected static String rowTexts(PullToRefreshListView list) {
        StringBuilder out = new StringBuilder();
        // Each row becomes one line, its texts trimmed and joined by spaces.
        for (int i = 0; i < rows(list); i++) out.append(texts(row(list, i)).trim().replace('\n', ' ')).append('\n');
        return out.toString();
    }

    /** Scrolls the list to its last row and lets the scroll come to rest. */
    protected static void scrollToEnd(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Selecting the last adapter item, footer included, brings the end of the list into view.
        view.setSelection(view.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // setSelection moves the list without a touch scroll, so the list's onScrollStateChanged
        // is called directly with SCROLL_STATE_IDLE, as if a scroll had just stopped at the end.
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** A finger dragging the view down from its top. */
    protected static void pull(View view) {
        // All events share one timestamp. The finger goes down at y=10 and moves through 60, 160,
        // 260, 360 and 460, a 450-pixel drag at x=50, before lifting.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 460; y += 100) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself is tested first, then each child in order. The first match
        // is returned, or null when nothing under root is of that type.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static PopupWindow popup() {
        // The latest popup the application recorded; the assertion fails if it has already been
        // dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    protected static void clickInPopup(int id) {
        click(popup().getContentView().findViewById(id));
    }

    /** Runs the main looper until the condition holds (work on the app's own threads). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 passes with 25 ms sleeps, about 10 seconds, before the final assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    // ---- pictures and the camera ----

    /** A black picture file of that size: jpg where its name says so, png otherwise. */
    protected static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image starts with every pixel zero, hence black. The format depends
        // only on the ".jpg" suffix, so any other name is written as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".jpg") ? "jpg" : "png", file);
        return file;
    }

    /** A picture file of that name in the device's Pictures folder. */
    protected static File picture(String name, int width, int height) throws Exception {
        // The file lands in the public Pictures directory of the emulated external storage; parent
        // folders are made by the overload above.
        return picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name), width, height);
    }

    /** The device's media scanner, which the platform asks when the camera is given a file to write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Only call() gives an answer; the remaining provider methods return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
