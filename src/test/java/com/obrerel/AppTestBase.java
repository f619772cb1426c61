package com.obrerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrerel.config.SystemConfig;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestQueueManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server stand-in, and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000));

    /**
     * Starts the stand-in once (per Robolectric sandbox) and points the app's API address and the other hosts
     * it names at it: on every call, since another sandbox's stand-in may have taken the JVM's settings.
     */
    public static synchronized StubServer startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("obrerel.server", "http://127.0.0.1:" + server.port() + "/Api.ashx");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    @Before
    public void startApp() throws Exception {
        startServer();
        // The app keeps its config and queue in singletons: each test starts with this test's application.
        for (Class<?> c : new Class<?>[] {SystemConfigFactory.class, RequestQueueManager.class}) {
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
        RequestQueue queue = RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).getmRequestQueue();
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final int[] inFlight = {0};
            queue.cancelAll(request -> {
                inFlight[0]++;
                return false;
            });
            quiet = inFlight[0] == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no screen was opened from " + from.getClass().getSimpleName());
        }
        try {
            return (T) launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(View view) {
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
        StringBuilder form = new StringBuilder("interface=" + URLEncoder.encode(iface, "UTF-8")
                + "&method=" + URLEncoder.encode(method, "UTF-8"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Api.ashx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Map<String, Object> reply = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        if (!"成功".equals(reply.get("result"))) throw new AssertionError(method + ": " + body);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object row : (List<?>) reply.get("dataset")) {
            Map<String, String> r = new HashMap<String, String>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) r.put((String) e.getKey(), String.valueOf(e.getValue()));
            rows.add(r);
        }
        return rows;
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** Registers a member through the stand-in (code, REGEDIT, login) and returns its login row. */
    protected static Map<String, String> member(String phone, String password, String nickname) throws Exception {
        api("BASEREADDATA", "P生成会员手机验证码", "手机号码", phone, "验证码类型", "用户注册");
        api("REGEDIT", "REGEDIT", "手机号码", phone, "密码", password, "验证码", server.lastCode(phone));
        Map<String, String> row = api("login", "login", "手机号码", phone, "会员密码", password).get(0);
        api("WRITEDATA", "P用户信息_保存信息", "用户编码", row.get("会员编码"), "用户昵称", nickname, "用户头像", "");
        return row;
    }

    /** Stores a member as the app does after login, so the app starts logged in. */
    protected static Map<String, String> loginAs(Map<String, String> row) {
        SystemConfig config = config();
        config.setMemberSerialNumber(row.get("会员编码"));
        config.setToken(row.get("登录密钥"));
        config.setMemberPhone(row.get("手机号码"));
        config.setMemberName(row.get("会员名称"));
        config.setInstallation(1);
        return row;
    }
}
