/*
 * Starts the app's shop, order, address, help and collection screens directly under Robolectric,
 * most as their own activity and the shop, sale and store fragments inside a plain
 * FragmentActivity, and uses them as a shopper would against the test server. Data is set up
 * through shop, which posts forms to the server's /shop API as a member, and results are read from
 * the screens' lists, toasts and started intents. Every action ends in settleTasks, which runs
 * paused frames and the main looper until AsyncTask's pool and the looper have been quiet for
 * several rounds, so assertions see the answers already handled. Tests that change the server
 * address, the coordinates or the payment result through system properties or PayTask put them
 * back in finally.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrerel.fragment.ShopFragment;
import com.obrerel.fragment.SpecialSellFragment;
import com.obrerel.fragment.StoreFragment;
import com.obrerel.pojo.mine.OrderGoods;
import com.obrerel.pull.lib.PullToRefreshAdapterViewBase;
import com.obrerel.ui.AddressActivity;
import com.obrerel.ui.dynamic.Evaluate;
import com.obrerel.ui.mine.AboutMe;
import com.obrerel.ui.mine.AddAddress;
import com.obrerel.ui.mine.AfterSall;
import com.obrerel.ui.mine.FaqActivity;
import com.obrerel.ui.mine.FeedBack;
import com.obrerel.ui.mine.Helps;
import com.obrerel.ui.mine.LogisticsInfo;
import com.obrerel.ui.mine.MyAddress;
import com.obrerel.ui.mine.MyCollection;
import com.obrerel.ui.shop.OrderConfirm;
import com.obrerel.ui.shop.ShoppingCart;
import com.obrerel.wheel.WheelView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The shop-era screens (opened by nothing in the app), started directly and used as their user would. */
public class ShopScreensTest extends AppTestBase {

    /**
     * ShopFragment's smooth scroll to the top would run frame after frame without end on a clock that
     * only frames move: here frames wait for the clock, which settleTasks moves a frame at a time.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // 16 ms matches the clock step settleTasks takes each round, so each round runs one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Runs frames and the main looper until the screens' AsyncTasks are done and their answers handled. */
    private static void settleTasks() {
        // The default AsyncTask pool is read as a ThreadPoolExecutor so its running and queued
        // tasks can be seen.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at most 400 rounds of a 16 ms clock step and a 20 ms real sleep, about eight
        // seconds of real time. It ends early after four quiet rounds in a row, because a task
        // that has just finished may still be about to post its answer to the looper.
        for (int i = 0, quiet = 0; i < 400 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                // The real sleep gives background threads time to run, since they do not follow
                // the looper's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early without asserting anything.
                return;
            }
            // Quiet means no task running, none queued and nothing due on the main looper; any
            // busy round resets the count to 0.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static void tap(View view) {
        if (!view.performClick()) view.callOnClick();
        settleTasks();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible, and its first loads
        // are then settled.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settleTasks();
        return screen;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen the app opened last from this one. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T opened(Activity from) throws Exception {
        // Screens started with the application context are recorded on the application rather than
        // on the activity, so both places are checked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
        // The started class is built with the very intent it was started with, so its extras reach
        // it.
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** A fragment in a plain host activity. */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settleTasks();
        return host;
    }

    private static Map<String, String> loggedIn() throws Exception {
        return loginAs(member(newPhone(), "123456", "购物妈妈"));
    }

    /** One call to the stand-in's shop API for data setup, as the member; its Results. */
    private static JsonElement shop(Map<String, String> member, String action, String... kv) throws Exception {
        // The form starts with memberid and then adds the name and value pairs. kv must hold an
        // even count, and each value is URL-encoded as UTF-8.
        StringBuilder form = new StringBuilder("memberid=" + member.get("会员编码"));
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // server.port() is the port of the test server the app itself talks to.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/shop/" + action).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        // Closing the output sends the form, and reading the input then waits for the answer.
        out.close();
        // Only the Results member is returned; RstBoot and RstMsg are not checked here.
        return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject().get("Results");
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // stream as one string.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static void address(Map<String, String> member, String name, String area, String isDefault) throws Exception {
        // Every address is in 北京市 with a fixed phone and postcode, and its street is the area plus
        // 一号. isDefault takes 是 or 否, as the tests pass them.
        shop(member, "Address!add.html", "province", "北京市", "city", "北京市", "county", area, "consignee", name,
                "phone", "13800000001", "postcode", "100010", "address", area + "一号", "isdefault", isDefault);
    }

    /** The rows an adapter view shows (headers and footers left out), one a line. */
    private static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Header and footer positions have no item, so skipping null items leaves only the
            // data rows.
            if (list.getItemAtPosition(i) == null) continue;
            // Each row's view is built afresh from the adapter and its texts are joined on one
            // line.
            out.append(texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    private static int count(AdapterView<?> list) {
        // An empty string splits into one element, so the empty case is counted as 0 by hand.
        return rows(list).isEmpty() ? 0 : rows(list).split("\n").length;
    }

    private static void scrollToEnd(PullToRefreshAdapterViewBase<?> pull) {
        AbsListView view = pull.getRefreshableView();
        // Selecting the last position puts the list at its end, and 100 ms of looper time lets the
        // layout follow.
        view.setSelection(view.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle scroll state is handed to the pull view by hand so its end-of-list check runs
        // and the next page is asked for.
        pull.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settleTasks();
    }

    /** A finger scrolling the list back to its top, then dragging it down. */
    private static void pull(PullToRefreshAdapterViewBase<?> pull) {
        AbsListView view = pull.getRefreshableView();
        while (view.getFirstVisiblePosition() > 0 || view.getChildAt(0).getTop() < view.getPaddingTop()) view.scrollListBy(-view.getHeight() / 2);
        long t = SystemClock.uptimeMillis();
        // Then comes a 450 px drag down: down at y 10, moves at 60, 160, 260, 360 and 460, and up
        // at 460.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 460; y += 100) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
        settleTasks();
    }

    /** A finger turning the wheel up until item index is in the middle. */
    private static void spin(WheelView wheel, int index) {
        long t = SystemClock.uptimeMillis();
        // Starting low at y 2000 leaves room to drag up in 4 px steps. The wheel's current item is
        // checked after each step, so the drag stops as soon as index is reached.
        float y = 2000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        while (wheel.getCurrentItem() < index) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y -= 4, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static View byText(View root, String text) {
        // The search is depth first with children in order: the first TextView whose whole text
        // equals text wins, and null comes back if none does.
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
        ShopFragment shop = new ShopFragment();
        FragmentActivity host = host(shop);
        View root = shop.getView();
        AdapterView<?> grid = ((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // The type tabs come from the server, in the server's order.
        assertEquals("奶粉\n纸尿裤\n玩具\n童装\n", texts(root.findViewById(R.id.radiogroup)));
        // first type, best sellers first, one page of 8
        assertEquals(8, count(grid));
        assertTrue(rows(grid), rows(grid).startsWith("米粉 原味 ¥39.00 ¥45.00 销量 560\n米粉 蔬菜味"));
        scrollToEnd((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_grid));
        // Nine goods in all: the second page adds 1, and the toast says nothing more is left.
        assertEquals(9, count(grid));
        assertEquals("没有内容了", toast());
        pull((PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_grid));
        // Pulling reloads page one only, which is back to 8.
        assertEquals(8, count(grid));

        tap(root.findViewById(R.id.rbtn_byprice));
        // Each sort is checked by the goods at row index 2.
        assertTrue(rows(grid), rows(grid).split("\n")[2].startsWith("羊奶粉1段 ¥158.00"));
        tap(root.findViewById(R.id.rbtn_byevaluate));
        assertTrue(rows(grid), rows(grid).split("\n")[2].startsWith("幼儿配方奶粉3段"));
        tap(byText(root.findViewById(R.id.radiogroup), "纸尿裤"));
        // The second type has 2 goods.
        assertEquals(2, count(grid));
        assertTrue(rows(grid), rows(grid).startsWith("纸尿裤 M码"));

        // the cart: not logged in, then a member puts goods into it and opens it
        tap(root.findViewById(R.id.btn_shopcart));
        // Before any login the cart button only shows a toast.
        assertEquals("请先登录", toast());
        loggedIn();
        // A null view is enough because the grid's item listener is called with position 0; adding
        // to the cart then needs its tasks settled.
        grid.performItemClick(null, 0, 0);
        settleTasks();
        assertEquals("已加入购物车", toast());
        tap(root.findViewById(R.id.btn_shopcart));
        // The cart opens from the host activity, which started it.
        ShoppingCart cart = opened(host);
        assertTrue(texts(cart), texts(cart).contains("纸尿裤 M码"));
    }

    @Test
    public void specialSaleCategoriesAndGoods() throws Exception {
        SpecialSellFragment sale = new SpecialSellFragment();
        host(sale);
        View root = sale.getView();
        PullToRefreshAdapterViewBase<?> pull = (PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_list);
        AdapterView<?> list = pull.getRefreshableView();
        ViewGroup categories = (ViewGroup) root.findViewById(R.id.radiogroup);
        // Three categories and 8 goods to a page, 9 in all: the same paging as the shop grid.
        assertEquals("今日特卖\n母婴\n家居\n", texts(categories));
        assertEquals(8, count(list));
        assertTrue(rows(list), rows(list).startsWith("婴儿湿巾 80抽×6包"));
        scrollToEnd(pull);
        assertEquals(9, count(list));
        assertEquals("没有内容了", toast());
        pull(pull);
        assertEquals(8, count(list));

        TextView baby = (TextView) byText(categories, "母婴");
        tap(baby);
        // The tapped category turns white and the others gray, and its 2 goods replace the list.
        assertEquals(Color.WHITE, baby.getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) byText(categories, "今日特卖")).getCurrentTextColor());
        assertEquals(2, count(list));
        assertTrue(rows(list), rows(list).startsWith("孕妇枕"));
    }

    @Test
    public void storeActivitiesAllStoresAndNearestStoreRoute() throws Exception {
        StoreFragment store = new StoreFragment();
        FragmentActivity host = host(store);
        View root = store.getView();
        PullToRefreshAdapterViewBase<?> pull = (PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_refresh_list);
        AdapterView<?> list = pull.getRefreshableView();
        // Five store activities, and a pull reloads the same 5.
        assertEquals(5, count(list));
        assertTrue(rows(list), rows(list).startsWith("奶粉满300减50"));
        pull(pull);
        assertEquals(5, count(list));

        tap(root.findViewById(R.id.btn_check_all));
        // The button starts the all-stores screen from the host.
        Activity all = opened(host);
        assertTrue(texts(all), texts(all).contains("王府井店") && texts(all).contains("人民广场店"));

        // the location stand-in's fix by 王府井, where three stores lie within 5 km: the route runs to the nearest
        System.setProperty("obrerel.lat", "39.915");
        System.setProperty("obrerel.lng", "116.404");
        try {
            tap(root.findViewById(R.id.loc_nearby));
            Activity route = opened(host);
            assertTrue(texts(route), texts(route).contains("王府井店\n北京市东城区王府井大街88号"));
            // The end point is the nearest store's coordinates.
            assertTrue(texts(route), texts(route).contains("起点：39.915,116.404\n终点：39.9147,116.4110"));
            // tapped twice before the fix comes: one route, and no client left asking every second
            root.findViewById(R.id.loc_nearby).performClick();
            tap(root.findViewById(R.id.loc_nearby));
            // Three seconds of looper time give any leftover request time to fire. The started
            // intents are then drained and counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settleTasks();
            int routes = 0;
            while (shadowOf(host).getNextStartedActivity() != null) routes++;
            assertEquals(1, routes);
            // Moving the latitude to 36.0 puts every store out of range, so the screen shows a
            // toast instead of a route.
            System.setProperty("obrerel.lat", "36.0");
            tap(root.findViewById(R.id.loc_nearby));
            assertEquals("附近没有门店哦", toast());
        } finally {
            // Both properties are cleared even when an assertion fails, so they do not carry into
            // later tests.
            System.clearProperty("obrerel.lat");
            System.clearProperty("obrerel.lng");
        }
    }

    /** The member's cart, confirmed: the order screen. */
    private static OrderConfirm confirm(Map<String, String> member, String goodsId) throws Exception {
        // The goods is added to the cart through the API, and the cart screen then confirms it
        // into the order screen.
        shop(member, "Cart!add.html", "goodsid", goodsId);
        ShoppingCart cart = open(ShoppingCart.class);
        tap(cart.findViewById(R.id.btn_confirm));
        return opened(cart);
    }

    @Test
    public void orderConfirmDefaultAddressAmountPostageAndAnotherAddress() throws Exception {
        Map<String, String> me = loggedIn();
        // The second address is the default, so the order screen shows it even though it was added
        // last.
        address(me, "张三", "东城区", "否");
        address(me, "李四", "西城区", "是");
        OrderConfirm order = confirm(me, "G302");
        assertEquals("李四", text(order, R.id.user_name));
        assertEquals("地址：西城区一号", text(order, R.id.user_address));
        // 49.00 of goods, under the free-postage amount: 10.00 postage
        assertEquals("59.00", text(order, R.id.order_price_all));
        assertEquals("10.00", text(order, R.id.order_price_post));

        tap(order.findViewById(R.id.select_address));
        // Picking an address from the order screen opens MyAddress, with the default listed first.
        MyAddress pick = opened(order);
        ListView addresses = (ListView) pick.findViewById(R.id.address_lv);
        assertEquals("李四  13800000001  [默认] 北京市北京市西城区西城区一号  100010\n张三  13800000001 北京市北京市东城区东城区一号  100010\n",
                rows(addresses));
        // Tapping the second row finishes the picker with its result.
        addresses.performItemClick(null, 1, 1);
        assertTrue(pick.isFinishing());
        // The picker's result code and intent are handed to the order screen by hand, as the two
        // screens were built separately.
        shadowOf(order).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("张三", text(order, R.id.user_name));
        assertEquals("地址：东城区一号", text(order, R.id.user_address));

        // from the free-postage amount on, no postage
        assertEquals("0.00", text(confirm(me, "G101"), R.id.order_price_post));
    }

    /** Submits the order to Alipay; its answer comes on a thread of the screen's own: the toast telling it. */
    private static String alipay(OrderConfirm order) {
        // Toasts are reset first so that an earlier toast cannot pass for the answer.
        ShadowToast.reset();
        tap(order.findViewById(R.id.btn_confirm));
        // Up to 50 settle rounds, stopping at the first toast.
        for (int i = 0; i < 50 && toast() == null; i++) settleTasks();
        return toast();
    }

    @Test
    public void payWithAlipayAndWeChatAnsweredUnpaid() throws Exception {
        Map<String, String> me = loggedIn();
        address(me, "李四", "西城区", "是");
        OrderConfirm order = confirm(me, "G101");
        ((EditText) order.findViewById(R.id.edit_remark)).setText("下午送货");
        // The payment answers unpaid: the failure toast shows and the order screen stays open.
        assertEquals("支付失败", alipay(order));
        assertFalse(order.isFinishing());

        order = confirm(me, "G102");
        // With the pay_weixin option chosen, confirming opens its answer screen, which shows a
        // cancel toast with the order code and finishes.
        tap(order.findViewById(R.id.pay_weixin));
        tap(order.findViewById(R.id.btn_confirm));
        Activity answer = opened(order);
        assertTrue(toast(), toast().matches("订单SO\\d+支付已取消"));
        assertTrue(answer.isFinishing());

        // only a test may have the billing stand-in answer paid
        PayTask.setTestPaid(true);
        try {
            order = confirm(me, "G103");
            assertEquals("支付成功", alipay(order));
            assertTrue(order.isFinishing());
        } finally {
            PayTask.setTestPaid(false);
        }
        // the stand-in keeps the three orders placed, the first with its remark
        assertEquals(3, shop(me, "Order!reback.html").getAsJsonArray().size());
        // The first stored order of this member carries the remark typed before the first submit.
        assertEquals("下午送货", storedOrders().stream().filter(o -> me.get("会员编码").equals(o.get("memberid"))).findFirst().get().get("ordernote"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> storedOrders() throws Exception {
        // Reads the orders through reflection: the server's shop field, then that object's orders
        // field.
        Field shop = server.getClass().getDeclaredField("shop");
        shop.setAccessible(true);
        Field orders = shop.getType().getDeclaredField("orders");
        orders.setAccessible(true);
        return (List<Map<String, String>>) orders.get(shop.get(server));
    }

    /** Points the shop address at a server of the test's own that answers every call with body. */
    private static HttpServer shopAnswering(String body) throws IOException {
        // Port 0 takes any free port, and the chosen one is read back for the URL.
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        own.start();
        // obrerel.shop points the screen's next order calls at this server, and the caller must
        // clear it.
        System.setProperty("obrerel.shop", "http://127.0.0.1:" + own.getAddress().getPort() + "/shop");
        return own;
    }

    @Test
    public void failedOrderSubmitsAreToldAndCanBeSentAgain() throws Exception {
        Map<String, String> me = loggedIn();
        address(me, "李四", "西城区", "是");
        OrderConfirm order = confirm(me, "G104");
        HttpServer refusing = null, garbled = null;
        try {
            // no answer, a refusal, then payment data that cannot be read, for Alipay and for WeChat
            System.setProperty("obrerel.shop", "http://127.0.0.1:1/shop");
            tap(order.findViewById(R.id.btn_confirm));
            // The RstMsg of a refusal is shown as the toast.
            refusing = shopAnswering("{\"RstBoot\":\"失败\",\"RstMsg\":\"库存不足\",\"Results\":[]}");
            assertEquals("库存不足", alipay(order));
            // An empty Results string is payment data the screen cannot read, and it is answered
            // with the maintenance toast for both payment options.
            garbled = shopAnswering("{\"RstBoot\":\"成功\",\"RstMsg\":\"\",\"Results\":\"\"}");
            assertEquals("系统维护中...", alipay(order));
            tap(order.findViewById(R.id.pay_weixin));
            assertEquals("系统维护中...", alipay(order));
        } finally {
            // The address of the test server is put back before the two servers stop.
            System.clearProperty("obrerel.shop");
            if (refusing != null) refusing.stop(0);
            if (garbled != null) garbled.stop(0);
        }
        // Back on the test server, PayTask again answers unpaid, so the same order screen can
        // still send the order.
        tap(order.findViewById(R.id.pay_alipay));
        assertEquals("支付失败", alipay(order));
    }

    @Test
    public void orderConfirmOpenedWithoutOrdersOrLeftBeforeTheAddressComes() throws Exception {
        address(loggedIn(), "李四", "西城区", "是");
        // Opened with no extras, the screen still loads the default address.
        OrderConfirm none = open(OrderConfirm.class);
        assertEquals("李四", text(none, R.id.user_name));
        // With no orders, confirming does not finish the screen.
        tap(none.findViewById(R.id.btn_confirm));
        assertFalse(none.isFinishing());
        // left at once: the address list comes to a closed screen
        Robolectric.buildActivity(OrderConfirm.class).setup().pause().stop().destroy();
        // Settling after the destroy delivers the address answer to the closed screen, and any
        // exception it throws fails the test.
        settleTasks();
    }

    /** An order of the goods, placed through the stand-in; its code. */
    private static String order(Map<String, String> member, String... goodsIds) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Every goods goes into the cart first, then all cart row ids are joined with commas into
        // one order.
        for (String goods : goodsIds) shop(member, "Cart!add.html", "goodsid", goods);
        for (JsonElement row : shop(member, "Cart!list.html").getAsJsonArray()) ids.append(ids.length() > 0 ? "," : "").append(row.getAsJsonObject().get("id").getAsString());
        // Order!alipay places the order and returns its ordercode.
        return shop(member, "Order!alipay.html", "orderids", ids.toString(), "province", "北京市", "city", "北京市", "area", "东城区",
                "detailaddress", "一号", "recipients", "张三", "recipientphone", "13800000001").getAsJsonObject().get("ordercode").getAsString();
    }

    @Test
    public void afterSaleListPaged() throws Exception {
        Map<String, String> me = loggedIn();
        AfterSall none = open(AfterSall.class);
        // With no orders, the empty view shows and a toast says so.
        assertEquals(View.VISIBLE, none.findViewById(R.id.nocontent).getVisibility());
        assertEquals("没有内容了哦", toast());

        // Nine goods in one order give nine rows: a page of 8, then 1 more.
        String code = order(me, "G101", "G102", "G103", "G104", "G105", "G106", "G107", "G108", "G109");
        AfterSall sall = open(AfterSall.class);
        PullToRefreshAdapterViewBase<?> pull = (PullToRefreshAdapterViewBase<?>) sall.findViewById(R.id.test_listview);
        AdapterView<?> list = pull.getRefreshableView();
        assertEquals(8, count(list));
        assertTrue(rows(list), rows(list).contains("订单号：" + code));
        // An unpaid order is listed as awaiting payment.
        assertTrue(rows(list), rows(list).contains("待付款"));
        scrollToEnd(pull);
        assertEquals(9, count(list));
        pull(pull);
        assertEquals(8, count(list));
    }

    @Test
    public void logisticsOfAnOrder() throws Exception {
        // Gson reads this JSON with single quotes and unquoted keys because its fromJson parses
        // leniently.
        OrderGoods goods = new Gson().fromJson("{goodsname:'婴儿配方奶粉1段',newprice:'198.00',originalprice:'238.00',qty:'1'}", OrderGoods.class);
        LogisticsInfo info = open(LogisticsInfo.class, new Intent(RuntimeEnvironment.getApplication(), LogisticsInfo.class)
                .putExtra("orderid", "SO20151106093000").putExtra("info", goods));
        // The goods come from the extras, and the carrier and waybill come from the server for
        // this order code.
        assertTrue(texts(info), texts(info).contains("婴儿配方奶粉1段\n¥198.00\n¥238.00\nx1\n顺丰速运\n运单编号：SF1000000001"));
        ListView steps = (ListView) info.findViewById(R.id.logis_lv);
        assertEquals(4, count(steps));
        // Four steps, latest first.
        assertTrue(rows(steps), rows(steps).startsWith("已签收，签收人：本人"));

        // A fresh unshipped order has no logistics, and the screen answers with a toast.
        String unshipped = order(loggedIn(), "G201");
        open(LogisticsInfo.class, new Intent(RuntimeEnvironment.getApplication(), LogisticsInfo.class).putExtra("orderid", unshipped));
        assertEquals("暂无物流信息", toast());
    }

    @Test
    public void addAddressWithRegionWheels() throws Exception {
        loggedIn();
        MyAddress mine = open(MyAddress.class);
        // No addresses yet, so the empty view shows.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nocontent).getVisibility());
        tap(mine.findViewById(R.id.btn_address_add));
        AddAddress add = opened(mine);
        ((EditText) add.findViewById(R.id.username)).setText("王五");
        ((EditText) add.findViewById(R.id.phone)).setText("13900000000");
        ((EditText) add.findViewById(R.id.txt_postcode)).setText("518051");
        ((EditText) add.findViewById(R.id.txt_address)).setText("科技园1号");
        // the region is still empty
        tap(add.findViewById(R.id.btn_add_submit));
        // Name, phone, postcode and street are filled but the region is not, so the submit is
        // refused.
        assertEquals("信息不完整", toast());

        tap(add.findViewById(R.id.txt_province));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View wheels = popup.getContentView();
        // Spinning to province 2, city 1 and district 1 gives the region checked below. Each wheel
        // is moved after the one before it, as its items follow that choice.
        spin((WheelView) wheels.findViewById(R.id.id_province), 2);
        spin((WheelView) wheels.findViewById(R.id.id_city), 1);
        spin((WheelView) wheels.findViewById(R.id.id_district), 1);
        tap(wheels.findViewById(R.id.btn_confirm));
        assertFalse(popup.isShowing());
        assertEquals("广东省 深圳市 南山区", text(add, R.id.txt_province) + " " + text(add, R.id.txt_city) + " " + text(add, R.id.txt_county));
        // Checking default makes the new address show as the default in the list.
        tap(add.findViewById(R.id.check_default));
        tap(add.findViewById(R.id.btn_add_submit));
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        // A newly opened MyAddress lists the one address, marked default.
        assertEquals("王五  13900000000  [默认] 广东省深圳市南山区科技园1号  518051\n",
                rows((ListView) open(MyAddress.class).findViewById(R.id.address_lv)));
    }

    @Test
    public void webPagesLoadFromTheStandIn() throws Exception {
        // Each entry holds the screen class, a text the screen shows, and the title expected in
        // the page its web view loaded.
        Object[][] screens = {{AboutMe.class, "关于我们", "关于我们"}, {Helps.class, "系统帮助", "系统帮助"},
                {FaqActivity.class, "常见问题", "常见问题"}, {FeedBack.class, "意见反馈", "系统帮助"}}; // FeedBack loads page 7 as written
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) s[0]);
            assertTrue(texts(screen), texts(screen).contains((String) s[1]));
            String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
            // The URL is fetched here to check the page itself, because Robolectric's WebView does
            // not load it.
            assertTrue(url, read(new URL(url).openStream()).contains("<title>" + s[2] + "</title>"));
            assertTrue(screen.findViewById(R.id.top_back).isShown());
            tap(screen.findViewById(R.id.top_back));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void collectionAndEvaluateOpen() throws Exception {
        MyCollection collection = open(MyCollection.class);
        assertTrue(texts(collection), texts(collection).contains("我的收藏"));
        tap(collection.findViewById(R.id.top_back));
        assertTrue(collection.isFinishing());
        // Evaluate only has to open without finishing.
        assertFalse(open(Evaluate.class).isFinishing());
    }

    @Test
    public void addAddressRegionLeftOutOfTheData() throws Exception {
        AddAddress add = open(AddAddress.class);
        // the address data gives 深圳市 no districts and 浙江省 no cities
        regions(add, "districtsMap").remove("深圳市");
        regions(add, "citiesMap").remove("浙江省");
        tap(add.findViewById(R.id.txt_province));
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        spin((WheelView) wheels.findViewById(R.id.id_province), 2);
        spin((WheelView) wheels.findViewById(R.id.id_city), 1);
        tap(wheels.findViewById(R.id.btn_confirm));
        // A city with no districts leaves the county empty, which shows as the trailing space.
        assertEquals("广东省 深圳市 ", text(add, R.id.txt_province) + " " + text(add, R.id.txt_city) + " " + text(add, R.id.txt_county));
        tap(add.findViewById(R.id.txt_province));
        // The wheels from the first popup are spun again, so the popup shown again is expected to
        // hold the same views.
        spin((WheelView) wheels.findViewById(R.id.id_province), 3);
        tap(wheels.findViewById(R.id.btn_confirm));
        // A province with no cities leaves both city and county empty, which shows as two trailing
        // spaces.
        assertEquals("浙江省  ", text(add, R.id.txt_province) + " " + text(add, R.id.txt_city) + " " + text(add, R.id.txt_county));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String[]> regions(AddAddress add, String name) throws Exception {
        // getDeclaredField on AddressActivity reaches its own fields, which add holds as an
        // instance of it.
        Field map = AddressActivity.class.getDeclaredField(name);
        map.setAccessible(true);
        return (Map<String, String[]>) map.get(add);
    }

    @Test
    public void logisticsLeftBeforeTheAnswer() throws Exception {
        // A task blocked on the latch holds AsyncTask's serial executor, which runs one task at a
        // time.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // the screen's request waits behind the one above, so the user leaves before it is answered
            Robolectric.buildActivity(LogisticsInfo.class, new Intent(RuntimeEnvironment.getApplication(), LogisticsInfo.class)
                    .putExtra("orderid", "SO20151106093000")).setup().pause().stop().destroy();
        } finally {
            // Released in finally so the executor is freed even if building the screen fails.
            hold.countDown();
        }
        settleTasks(); // the answer reaching the closed screen would throw here
    }
}
