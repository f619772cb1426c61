/*
 * Tests the utility library through its public calls under Robolectric: HTTP and SOAP tasks, the
 * crash handler, version comparison, JSON helpers, app info, file names, dates, storage paths and
 * an activity. Network tests first call serve, which starts a loopback server that records every
 * request body in the shared bodies list. Each task gets a message from target, whose main-looper
 * handler copies the message object into a one-element array. The test then calls await, which
 * blocks on the task and idles the main looper until that slot fills. stopServer runs after every
 * test, so no server outlives its test.
 */
package net.zalnemex.bulb.androidstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import me.nereo.multi_image_selector.util.DateUtils;
import me.nereo.multi_image_selector.util.TmpFileUtils;
import net.zalnemex.bulb.androidstandard.armor.CrashHandler;
import net.zalnemex.bulb.androidstandard.utils.AppInfo;
import net.zalnemex.bulb.androidstandard.utils.JsonUtils;
import net.zalnemex.bulb.androidstandard.utils.VersionUtils;
import net.zalnemex.bulb.androidstandard.utils.VersionUtils.VersionResult;
import net.zalnemex.bulb.androidstandard.utils.file.FileNameUtils;
import net.zalnemex.bulb.androidstandard.utils.file.StoragePaths;
import net.zalnemex.bulb.androidstandard.utils.main.HelloAndroidActivity;
import net.zalnemex.bulb.androidstandard.utils.net.HttpPostTask;
import net.zalnemex.bulb.androidstandard.utils.net.KSoap2Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The utility library's public calls, as an app would use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The server started by serve; it stays null in tests that never serve, hence the null check
     * in stopServer.
     */
    private HttpServer server;
    /**
     * One entry per request received, in arrival order; its size shows whether a task made a call
     * at all.
     */
    private final List<String> bodies = new ArrayList<String>();

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves one path on this machine, answering with the reply after recording the request body. */
    private String serve(String path, final String contentType, final String reply) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            InputStream in = exchange.getRequestBody();
            // With the \A delimiter the whole stream is one token; an empty body makes next()
            // throw before any reply is sent.
            bodies.add(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // Every request gets status 200 and the fixed reply, with the length known up front.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the task's result hand-off on the main looper and returns the message object it sent. */
    private Object await(android.os.AsyncTask task, final Object[] got) throws Exception {
        // get() only waits for the background work; the result reaches the handler through the
        // main looper, which must be idled here.
        task.get();
        // Up to 50 rounds of 20 ms, about one second, stopping once the slot is set; an empty
        // string also counts as set, but a result that never arrives returns null.
        for (int i = 0; i < 50 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }

    /**
     * Each call needs its own array, so every task reports into a separate slot.
     */
    private Message target(final Object[] got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj;
            }
        }.obtainMessage();
    }

    @Test
    public void httpPostTaskPostsFormAndDeliversResult() throws Exception {
        // A non-ASCII reply checks that the response is decoded as UTF-8.
        String url = serve("/form", "text/plain; charset=utf-8", "已收到");
        Object[] got = new Object[1];
        HttpPostTask task = new HttpPostTask();
        task.setTargetMessage(target(got));
        // JSON parameters become form fields; the decoded body must be exactly name=张三, so the
        // field whose value is a single space is not sent.
        task.execute(url, "{\"name\":\"张三\",\"blank\":\" \"}");
        // The result is a JSON string, read case-insensitively: RESULTCODE finds resultCode, which
        // is "0" on success.
        Map result = JsonUtils.fromJsonToCaseInsensitiveMap((String) await(task, got));
        assertEquals("0", result.get("RESULTCODE"));
        assertEquals("已收到", result.get("resultContent"));
        assertEquals("name=" + "张三", URLDecoder.decode(bodies.get(0), "UTF-8"));

        // Nothing listening: the result code says so.
        Object[] failed = new Object[1];
        HttpPostTask refused = new HttpPostTask();
        refused.setTargetMessage(target(failed));
        // Stopping the server leaves the same URL refusing connections, which the task reports as
        // resultCode "-1".
        server.stop(0);
        refused.execute(new String[] {url, "{}"});
        assertEquals("-1", JsonUtils.fromJsonToCaseInsensitiveMap((String) await(refused, failed)).get("resultCode"));
    }

    @Test
    public void kSoap2TaskCallsSoapService() throws Exception {
        // The reply is a SOAP envelope whose AddResult is 5; the task should hand back that text
        // alone.
        String url = serve("/soap", "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><AddResponse xmlns=\"http://tempuri.org/\"><AddResult>5</AddResult></AddResponse></soap:Body></soap:Envelope>");
        Object[] got = new Object[1];
        KSoap2Task task = new KSoap2Task();
        task.setTargetMessage(target(got));
        // The arguments are URL, namespace, method name and JSON parameters; a and b must reach
        // the envelope as element text >2< and >3<.
        task.execute(url, "http://tempuri.org/", "Add", "{\"a\":\"2\",\"b\":\"3\"}");
        assertEquals("5", await(task, got));
        String sent = bodies.get(0);
        assertTrue(sent, sent.contains("Add") && sent.contains(">2<") && sent.contains(">3<"));

        // Too few parameters: no call, empty result.
        Object[] none = new Object[1];
        KSoap2Task missing = new KSoap2Task();
        missing.setTargetMessage(target(none));
        // With only URL and namespace the task sends nothing and reports "", and bodies stays at
        // the one earlier request.
        missing.execute(new String[] {url, "http://tempuri.org/"});
        assertEquals("", await(missing, none));
        assertEquals(1, bodies.size());
    }

    @Test
    public void crashHandlerWritesLogAndHandsOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        final String[] logAtHandOn = {""};
        final Application app = RuntimeEnvironment.getApplication();
        final File dir = new File(StoragePaths.getFilePath(app));
        // Saved and restored in finally, so later tests keep the runner's handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler ends the process on a device, so the log must be written by the time it runs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handedOn[0] = e;
            // Exactly one error log must exist when this handler runs; any other count is recorded
            // as "logs: n" so the failed assertion shows it.
            File[] logs = dir.listFiles((d, name) -> name.contains("-error-") && name.endsWith(".log"));
            try {
                logAtHandOn[0] = logs == null || logs.length != 1 ? "logs: " + (logs == null ? 0 : logs.length)
                        : new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            } catch (java.io.IOException io) {
                logAtHandOn[0] = io.toString();
            }
        });
        try {
            CrashHandler.getInstance().register(app);
            RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
            // Called directly rather than thrown, so the test thread keeps running.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            String text = logAtHandOn[0];
            // The log must start with the "===error occur" header and contain both the exception's
            // message and its cause's message.
            assertTrue(text, text.contains("boom") && text.contains("cause") && text.startsWith("===error occur"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void compareVersion() {
        // Parts compare as numbers, and missing or empty trailing parts count as 0: "1.2." equals
        // "1.2.0", "1.10" beats "1.9" and "1.1", and "2" loses to "10".
        assertEquals(VersionResult.Equal, VersionUtils.compareVersion("1.2.0", "1.2."));
        assertEquals(VersionResult.LessThan, VersionUtils.compareVersion("1.2", "1.2.3"));
        assertEquals(VersionResult.GreaterThan, VersionUtils.compareVersion("1.10", "1.9"));
        assertEquals(VersionResult.GreaterThan, VersionUtils.compareVersion("1.10", "1.1"));
        assertEquals(VersionResult.LessThan, VersionUtils.compareVersion("2", "10"));
        // A blank string or null ranks below any real version.
        assertEquals(VersionResult.LessThan, VersionUtils.compareVersion(" ", "1"));
        assertEquals(VersionResult.GreaterThan, VersionUtils.compareVersion("1", null));
    }

    /**
     * The field has no annotation, so toJson must leave it out and produce {}.
     */
    static class Hidden {
        String hidden = "x";
    }

    @Test
    public void jsonUtilsMapsAndExposesOnlyAnnotatedFields() {
        Map m = JsonUtils.fromJsonToCaseInsensitiveMap("{\"Name\":\"a\",\"n\":2}");
        assertEquals("a", m.get("NAME"));
        // A JSON number read into a HashMap comes back as the double 2.0, not the int 2.
        assertEquals(2.0, JsonUtils.fromJsonToHashMap("{\"n\":2}").get("n"));
        assertEquals("{}", JsonUtils.toJson(new Hidden()));
    }

    @Test
    public void appInfoFilesAndDates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The name is the label resource's text, and the version name comes from the test
        // manifest.
        assertEquals(app.getString(app.getApplicationInfo().labelRes), AppInfo.getInstance(app).getAppName());
        assertEquals("1.0", AppInfo.getInstance(app).getVersionName());

        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based constants, and the milliseconds are set explicitly
        // because getInstance carries the current ones.
        c.set(2015, Calendar.NOVEMBER, 6, 9, 5, 7);
        c.set(Calendar.MILLISECOND, 8);
        // The name is year through milliseconds without separators: 2015, 11, 06, 09, 05, 07, 008.
        assertEquals("20151106090507008", FileNameUtils.genFileNameByDateTime(c.getTime()));
        assertEquals("2015-11-06", DateUtils.formatPhotoDate(c.getTimeInMillis()));
        // For a path with no file behind it, the date formats as 1970-01-01.
        assertEquals("1970-01-01", DateUtils.formatPhotoDate("/no/such/file"));

        // With storage mounted, files go to a folder named after the app on external storage, and
        // temp photos go to the public DCIM folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppInfo.getInstance(app).getAppName()).toString(),
                StoragePaths.getFilePath(app));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                TmpFileUtils.createTmpFile(app).getParentFile());
        // With storage removed, paths fall back to the app's internal files and cache folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(app.getFilesDir().getAbsolutePath(), StoragePaths.getFilePath(app));
        File tmp = TmpFileUtils.createTmpFile(app);
        assertEquals(app.getCacheDir(), tmp.getParentFile());
        // Temp names are multi_image_, eight digits, an underscore, six digits, then .jpg.
        assertTrue(tmp.getName().matches("multi_image_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void helloActivityOpens() {
        // setupActivity runs the activity through create, start and resume before the content view
        // is checked.
        HelloAndroidActivity activity = Robolectric.setupActivity(HelloAndroidActivity.class);
        assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
