package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrerel.fragment.ShopFragment;
import com.obrerel.fragment.SpecialSellFragment;
import com.obrerel.fragment.StoreFragment;
import com.obrerel.pojo.mine.OrderGoods;
import com.obrerel.pull.lib.PullToRefreshAdapterViewBase;
import com.obrerel.ui.dynamic.Evaluate;
import com.obrerel.ui.mine.AboutMe;
import com.obrerel.ui.mine.AfterSall;
import com.obrerel.ui.mine.FaqActivity;
import com.obrerel.ui.mine.FeedBack;
import com.obrerel.ui.mine.Helps;
import com.obrerel.ui.mine.LogisticsInfo;
import com.obrerel.ui.mine.MyAddress;
import com.obrerel.ui.mine.MyCollection;
import com.obrerel.ui.shop.ShoppingCart;
import com.obrerel.wheel.WheelView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The shop-era screens (opened by nothing in the app), started directly and used as their user would. */
public class ShopScreensTest extends AppTestBase {

    /** settle(), and also until the screens' AsyncTasks are done and their answers handled. */
    private static void settleTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200; i++) {
            settle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    private static void tap(View view) {
        click(view);
        settleTasks();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settleTasks();
        return screen;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen the app opened last from this one. */
    private static <T extends Activity> T opened(Activity from) {
        T screen = next(from);
        settleTasks();
        return screen;
    }

    /** A fragment in a plain host activity. */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settleTasks();
        return host;
    }

    private static Map<String, String> loggedIn() throws Exception {
        return loginAs(member(newPhone(), "123456", "购物妈妈"));
    }

    /** One call to the stand-in's shop API for data setup, as the member; its Results. */
    private static JsonElement shop(Map<String, String> member, String action, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("memberid=" + member.get("会员编码"));
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/shop/" + action).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject().get("Results");
    }

    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static void address(Map<String, String> member, String name, String area, String isDefault) throws Exception {
        shop(member, "Address!add.html", "province", "北京市", "city", "北京市", "county", area, "consignee", name,
                "phone", "13800000001", "postcode", "100010", "address", area + "一号", "isdefault", isDefault);
    }

    /** The rows an adapter view shows (headers and footers left out), one a line. */
    private static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == null) continue;
            out.append(texts(list.getAdapter().getView(i, null, (ViewGroup) list)).trim().replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    private static int count(AdapterView<?> list) {
        return rows(list).isEmpty() ? 0 : rows(list).split("\n").length;
    }

    private static void scrollToEnd(PullToRefreshAdapterViewBase<?> pull) {
        AbsListView view = pull.getRefreshableView();
        view.setSelection(view.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settleTasks();
    }

    /** A finger dragging the view down from its top. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 460; y += 100) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
        settleTasks();
    }

    /** A finger turning the wheel up until item index is in the middle. */
    private static void spin(WheelView wheel, int index) {
        long t = SystemClock.uptimeMillis();
        float y = 2000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        while (wheel.getCurrentItem() < index) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y -= 4, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- the jobs ----

    @Test
    public void shopGoodsByTypeAndSortPagedRefreshedAndCart() throws Exception {
        // the grid's smooth scroll to the top animates frame after frame: frames wait for the clock here
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShopFragment shop = new ShopFragment();
        FragmentActivity host = host(shop);
        View root = shop.getView();
        AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        System.out.println("DBG toast=" + toast() + " children=" + ((ViewGroup) root.findViewById(R.id.radiogroup)).getChildCount() + " pool=" + ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() + " idle=" + shadowOf(Looper.getMainLooper()).isIdle());
        String types = texts(root.findViewById(R.id.radiogroup));
        assertEquals("奶粉\n纸尿裤\n玩具\n童装\n", types);
        // first type, best sellers first, one page of 8
        assertEquals(8, count(grid));
        assertTrue(rows(grid), rows(grid).startsWith("米粉 原味 ¥39.00 ¥45.00 销量 560\n米粉 蔬菜味"));
        scrollToEnd((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_grid));
        assertEquals(9, count(grid));
        assertEquals("没有内容了", toast());
        pull(root.findViewById(R.id.pull_refresh_grid));
        assertEquals(8, count(grid));

        tap(root.findViewById(R.id.rbtn_byprice));
        assertTrue(rows(grid), rows(grid).split("\n")[2].startsWith("羊奶粉1段 ¥158.00"));
        tap(root.findViewById(R.id.rbtn_byevaluate));
        assertTrue(rows(grid), rows(grid).split("\n")[2].startsWith("幼儿配方奶粉3段"));
        tap(byText(root.findViewById(R.id.radiogroup), "纸尿裤"));
        assertEquals(2, count(grid));
        assertTrue(rows(grid), rows(grid).startsWith("拉拉裤 L码"));

        // the cart: not logged in, then a member puts goods into it and opens it
        tap(root.findViewById(R.id.btn_shopcart));
        assertEquals("请先登录", toast());
        loggedIn();
        grid.performItemClick(null, 0, 0);
        settleTasks();
        assertEquals("已加入购物车", toast());
        tap(root.findViewById(R.id.btn_shopcart));
        ShoppingCart cart = opened(host);
        assertTrue(texts(cart), texts(cart).contains("拉拉裤 L码"));
    }
}
