/*
 * Exercises the dynamic tab and the screens it opens by running the real activities under
 * Robolectric, logged in as members that each test creates, with posts, follows, comments, likes
 * and messages seeded straight into the server through api() calls. The static helpers seed data
 * and build picture JSON. The instance helpers start MainActivity on the tab, reach rows, cells
 * and pixels, and simulate the pull gesture. Screens are chained by taking the next started intent
 * with opened() or open() and returning through back(). A test must seed before the screen loads,
 * or make the screen reload, before the seeded data can show.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.pull.lib.PullToRefreshHeadScrollView;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PhotoAlbumActivity;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.ui.dynamic.DynamicDetail;
import com.obrerel.ui.dynamic.FriendDetail;
import com.obrerel.ui.dynamic.IMActivity;
import com.obrerel.ui.dynamic.InformPage;
import com.obrerel.ui.dynamic.ShowBigImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dynamic tab's jobs, run from MainActivity as a member of a run with several members, posts and follows. */
public class DynamicTabTest extends AppTestBase {
    /**
     * Prefix joined to every seed file name in pictures(), so each original and thumbnail URL in a
     * seeded post points at one folder of seed images.
     */
    private static final String PIC = "http://files.example/upload/seed/";

    // ---- members and what they do, through the stand-in ----

    private static Map<String, String> member(String nickname) throws Exception {
        // Delegates to the three-argument member() with a phone from newPhone() and one shared
        // password, so callers pass only the nickname.
        return member(newPhone(), "123456", nickname);
    }

    /** Posts a text, optionally with a place (经度, 纬度) and pictures (names of seed files: 原图 and its 缩略图). */
    private static void post(Map<String, String> who, String text, String... more) throws Exception {
        // copyOf keeps the four fixed entries (author id, text) and pads the array with nulls to 4
        // + more.length; arraycopy then fills the padding. For example, a place adds four strings,
        // giving an eight-entry array. The extras must come as key, value pairs, like the fixed
        // part.
        String[] kv = java.util.Arrays.copyOf(new String[] {"用户编码", id(who), "消息内容", text}, 4 + more.length);
        System.arraycopy(more, 0, kv, 4, more.length);
        // Sent as a WRITEDATA call to the publish procedure; nothing is read back, so tests
        // confirm a post through postsOf() or a feed.
        api("WRITEDATA", "P用户消息_发布消息", kv);
    }

    /**
     * Reads names in pairs: the even index is the original and the odd index the thumbnail, which
     * also fills 压缩图. Four names give two picture objects and twenty give ten. An odd count makes
     * names[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static String pictures(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < names.length; i += 2) {
            // The comma goes before every object except the first, so the result is a valid JSON
            // array.
            json.append(i > 0 ? "," : "").append("{\"原图\":\"").append(PIC).append(names[i]).append("\",\"缩略图\":\"")
                    .append(PIC).append(names[i + 1]).append("\",\"压缩图\":\"").append(PIC).append(names[i + 1]).append("\"}");
        }
        // With no names the loop never runs and the result is "[]".
        return json.append("]").toString();
    }

    /**
     * Passes the same id as viewer and viewed to read a member's own posts. The recovery test
     * comments on get(0) and then finds those comments under the latest post, so element 0 is the
     * newest.
     */
    private static List<Map<String, String>> postsOf(Map<String, String> who) throws Exception {
        return api("READDATA", "P用户消息_获取我的消息", "用户编码", id(who), "被查看用户编码", id(who));
    }

    // ---- screens ----

    /** Starts the app logged in as the member on the dynamic tab. */
    private MainActivity dynamicTab(Map<String, String> member) {
        // The login comes before start() so MainActivity opens as this member. The click on
        // dynamicLayout then switches the bottom bar to the dynamic tab.
        loginAs(member);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.dynamicLayout);
        return main;
    }

    /**
     * Each call removes one intent from the shadow's queue of started activities, so a test must
     * check intents in the order its clicks started them. The assertion compares the target's
     * class name.
     */
    private static Intent opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The finger scrolls the list back to its top, then drags it down from there and lets go. */
    private static void pull(PullToRefreshListView list) {
        // Idling the main looper for 100 ms lets the posted selection take effect before any touch
        // event is sent.
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same four events are dispatched as two complete gestures. Each gesture goes down at
        // y = 10, moves to 110 and then 410, and lifts at 410, a 400 px downward drag at x = 10.
        for (int gesture = 0; gesture < 2; gesture++) {
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
            }
        }
        // settle() runs after the last up so the refresh started by the gesture has finished
        // before the caller counts rows.
        settle();
    }

    /** The texts of every row of a plain list. */
    private static String listTexts(ListView list) {
        StringBuilder out = new StringBuilder();
        // Passing a null convertView builds a new row for every position. The text therefore comes
        // from the adapter's current data and not from views that were laid out earlier.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    /**
     * Returns the first row whose text contains the given text. On a miss, the error lists every
     * row's text so a failure shows what the feed held.
     */
    private static int rowOf(PullToRefreshListView list, String text) {
        for (int i = 0; i < rows(list); i++) if (texts(row(list, i)).contains(text)) return i;
        throw new AssertionError("no row shows " + text + " in\n" + rowTexts(list));
    }

    private static boolean shown(View root, int id) {
        // isShown() is true only when the view and all its ancestors are visible and attached, so
        // a hidden parent layout also counts as not shown.
        return root.findViewById(id).isShown();
    }

    /** Picture i of a post's grid (inside the row or screen), as the grid draws it. */
    private static View picture(View root, int i) {
        // Takes the first GridView under root and builds cell i from the adapter. This works even
        // for a cell the grid has not laid out, such as index 9 in the ten-picture test.
        GridView grid = find(root, GridView.class);
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.tag_img);
    }

    /**
     * Images load asynchronously, so await() waits until a BitmapDrawable is set. The centre pixel
     * is then masked with 0xFFFFFF to drop alpha and leave 0xRRGGBB for near().
     */
    private static int colorShown(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Reads the server's private field api through reflection, then reads the field named by what
     * (for example "reports") on that object. The live list of stored rows is returned, so the
     * result depends on those two field names.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> stored(String what) throws Exception {
        Field api = server.getClass().getDeclaredField("api");
        api.setAccessible(true);
        Field rows = api.getType().getDeclaredField(what);
        rows.setAccessible(true);
        return (List<Map<String, String>>) rows.get(api.get(server));
    }

    // ---- jobs ----

    @Test
    public void friendsFeedPagesFollowsAndOpensEachPart() throws Exception {
        // Four members, but only the second and third are followed. The fourth member's post must
        // never reach the friends feed, while the first follow proves paging and the later
        // unfollow proves reloading.
        Map<String, String> me = member("小明"), a = member("阿甲"), b = member("阿乙"), c = member("阿丙");
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        // The tab's fragment is looked up by its tag "dynamic", and its root view holds the empty
        // layout, the tab buttons and the pager.
        View tab = main.getSupportFragmentManager().findFragmentByTag("dynamic").getView();
        assertEquals(0, rows(friends));
        // A member who follows no one starts with zero rows, and the empty layout is shown.
        assertTrue(shown(tab, R.id.layout_empty));

        follow(me, a);
        follow(me, b);
        // Twelve followed posts in total: ten by the first followed member, one picture post and
        // one topic comment by the second. That is one more page than the first ten rows.
        for (int i = 1; i <= 10; i++) post(a, "甲的第" + i + "条");
        post(c, "丙的一条");
        post(b, "乙的图片", "图片信息", pictures("d1.png", "d2.png", "d3.png", "d4.png"));
        // A topic comment on topic 1 reaches the feed as a post. Row text and the topic link both
        // carry that topic's name between # signs.
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(b), "话题ID", "1", "活动ID", "1", "评论内容", "乙去公园");
        // The empty layout's button reloads the feed after the data has been seeded.
        click(tab.findViewById(R.id.btn_empty));
        assertFalse(shown(tab, R.id.layout_empty));
        // The first page holds ten rows, newest first, so the topic comment posted last sits in
        // row 0.
        assertEquals(10, rows(friends));
        assertTrue(rowTexts(friends).startsWith("阿乙 "));
        assertTrue(texts(row(friends, 0)).contains("#周末去哪儿#乙去公园"));
        // The last adapter position is the footer. HeaderViewListAdapter returns the footer view
        // itself there, so this object is the same view that the list shows after scrolling.
        View footer = friends.getRefreshableView().getAdapter().getView(friends.getRefreshableView().getCount() - 1, null, null);
        scrollToEnd(friends);
        // Scrolling to the end fetches page two. 10 + 2 = 12 rows, and the oldest post, number 1,
        // lands at index 11.
        assertEquals(12, rows(friends));
        assertTrue(rowTexts(friends).split("\n")[11].contains("甲的第1条"));
        assertFalse(rowTexts(friends).contains("丙的一条"));
        // layout_all becomes visible in the footer once the last page is shorter than a full page,
        // marking that everything has loaded.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_all).getVisibility());

        // pull to refresh shows what was posted since
        post(a, "甲的新一条");
        // A pull reloads only the first page: the list drops back to ten rows with the newest post
        // on top.
        pull(friends);
        assertEquals(10, rows(friends));
        assertTrue(texts(row(friends, 0)).contains("甲的新一条"));

        // each part of a row opens its screen
        View topicRow = row(friends, rowOf(friends, "乙去公园"));
        // The avatar opens the author's page. The post map travels as the serializable extra
        // dynamic_data, and its 用户编码 is the author's id.
        click(topicRow.findViewById(R.id.img_head));
        assertEquals(id(b), ((HashMap<?, ?>) opened(main, FriendDetail.class).getSerializableExtra("dynamic_data")).get("用户编码"));
        // The text, the like button and the comment button all open the same post detail with the
        // same post map.
        for (int id : new int[] {R.id.txt_content, R.id.btn_praise, R.id.btn_evaluate}) {
            click(topicRow.findViewById(id));
            assertEquals("乙去公园", ((HashMap<?, ?>) opened(main, DynamicDetail.class).getSerializableExtra("dynamic_data")).get("消息内容"));
        }
        click(topicRow.findViewById(R.id.txt_topic));
        // The topic link opens the topic page with active_address in the form "topicId;#name#",
        // here topic 1.
        assertEquals("1;#周末去哪儿#", opened(main, ActiveTopicDetail.class).getStringExtra("active_address"));
        click(picture(row(friends, rowOf(friends, "乙的图片")), 1));
        // Tapping the second cell opens the album at zero-based position 1.
        assertEquals(1, opened(main, PhotoAlbumActivity.class).getIntExtra("position", -1));

        // the follow button unfollows the author and the list reloads without their posts
        View aRow = row(friends, rowOf(friends, "甲的新一条"));
        // A followed author's row shows 已关注. Tapping it unfollows the author, shows the success
        // toast, and reloads the feed, leaving only the other followed member's two posts.
        assertEquals("已关注", text(aRow, R.id.btn_state));
        click(aRow.findViewById(R.id.btn_state));
        assertEquals("操作成功", toast());
        assertFalse(follows(me, a));
        assertEquals(2, rows(friends));
        assertFalse(rowTexts(friends).contains("阿甲"));

        // the two tab buttons and the pager switch between the feeds
        ViewPager pager = (ViewPager) tab.findViewById(R.id.dynamic_pager);
        // The nearby button moves the pager to item 1 and colours its own text main_title. The
        // friend button returns to item 0. Turning the pager directly also recolours the friend
        // button gray, so the tabs follow page changes from either source.
        click(tab.findViewById(R.id.tab_nearby));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.main_title), ((TextView) tab.findViewById(R.id.tab_nearby)).getCurrentTextColor());
        click(tab.findViewById(R.id.tab_friend));
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(main.getResources().getColor(R.color.gray), ((TextView) tab.findViewById(R.id.tab_friend)).getCurrentTextColor());
    }

    /**
     * Checks that a reload caused by unfollowing resets paging. After the only followed author is
     * unfollowed and a new one with twelve posts is followed, the list shows ten rows and the next
     * scroll brings exactly twelve, with none skipped or repeated.
     */
    @Test
    public void friendsFeedPagesOnAfterAFollowReloadsIt() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲"), b = member("阿乙");
        follow(me, a);
        post(a, "甲的一条");
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        assertEquals(1, rows(friends));
        follow(me, b);
        for (int i = 1; i <= 12; i++) post(b, "乙的第" + i + "条");
        click(row(friends, 0).findViewById(R.id.btn_state));
        assertEquals(10, rows(friends));
        scrollToEnd(friends);
        assertEquals(12, rows(friends));
    }

    /**
     * Nearby rows are ordered by distance from the stored fix at 39.9, 116.4. The three posts lie
     * about 0.0001°, 0.01° and 0.09° away in each axis, so the order is the nearest member's post,
     * then the near one, then the far one. Following from one row must update every row by that
     * author, and only those rows.
     */
    @Test
    public void nearbyFeedOrdersByDistanceAndFollowFlipsEveryRowOfTheAuthor() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲"), b = member("阿乙");
        post(a, "甲在远处", "经度", "116.49", "纬度", "39.99");
        post(b, "乙在身边", "经度", "116.4001", "纬度", "39.9001");
        post(a, "甲在附近", "经度", "116.41", "纬度", "39.91");
        // the fix as the location handler stores it
        config().setLat("39.9");
        config().setLng("116.4");
        MainActivity main = dynamicTab(me);
        click(main.findViewById(R.id.tab_nearby));
        PullToRefreshListView nearby = list(main, R.id.listview_nearby);
        String[] lines = rowTexts(nearby).split("\n");
        assertTrue(lines[0], lines[0].contains("乙在身边") && lines[1].contains("甲在附近") && lines[2].contains("甲在远处"));

        // Row 1 is the first author's near post. Row 2 is that author's far post and flips too,
        // while row 0, by another member, keeps 关注.
        click(row(nearby, 1).findViewById(R.id.btn_state));
        assertEquals("操作成功", toast());
        assertTrue(follows(me, a));
        assertEquals("已关注", text(row(nearby, 1), R.id.btn_state));
        assertEquals("已关注", text(row(nearby, 2), R.id.btn_state));
        assertEquals("关注", text(row(nearby, 0), R.id.btn_state));
        // Unfollowing from row 2 flips both of that author's rows back, so the toggle works from
        // any of their rows.
        click(row(nearby, 2).findViewById(R.id.btn_state));
        assertFalse(follows(me, a));
        assertEquals("关注", text(row(nearby, 1), R.id.btn_state));
        assertEquals("关注", text(row(nearby, 2), R.id.btn_state));

        // a like in the post, then the back key (no result data): the feed reloads
        click(row(nearby, 0).findViewById(R.id.txt_content));
        // The like is saved on the detail screen, and the back key returns with no result data.
        // The feed still reloads, so row 0's like count reads 1.
        Activity detail = open(main);
        click(detail, R.id.layout_praise);
        pressBack(detail);
        back(detail, main);
        assertEquals("1", text(row(nearby, 0), R.id.num_praise));
    }

    /**
     * A failed page or pull must not lose rows or move the page counter. The twelve posts sit at
     * the stored fix, so they fill both the friends and nearby feeds. The friends feed is checked
     * by row count, and the nearby feed by checking that message ids are unique.
     */
    @Test
    public void feedsAskForAPageAgainAfterItFailed() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        for (int i = 1; i <= 12; i++) post(a, "近处第" + i + "条", "经度", "121.47", "纬度", "31.23");
        config().setLat("31.23");
        config().setLng("121.47");
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        View footer = friends.getRefreshableView().getAdapter().getView(friends.getRefreshableView().getCount() - 1, null, null);
        serverDown();
        scrollToEnd(friends);
        // A failed page request shows the connection toast and hides the footer's loading layout,
        // so the footer is ready for the next scroll.
        assertEquals("无法连接到服务器", toast());
        assertEquals(View.GONE, footer.findViewById(R.id.layout_loading).getVisibility());
        startServer();
        scrollToEnd(friends);
        // The second scroll asks again for the page that failed and reaches all twelve posts.
        assertEquals(12, rows(friends));
        // a failed pull keeps both pages: the next scroll asks for no page already shown
        serverDown();
        // The pull fails while the server is down, so the list keeps both pages. The next scroll
        // must not fetch page two again, and the count stays at twelve.
        pull(friends);
        startServer();
        scrollToEnd(friends);
        assertEquals(12, rows(friends));

        click(main.findViewById(R.id.tab_nearby));
        PullToRefreshListView nearby = list(main, R.id.listview_nearby);
        assertEquals(10, rows(nearby));
        serverDown();
        scrollToEnd(nearby);
        startServer();
        scrollToEnd(nearby);
        assertTrue(rowTexts(nearby).contains("近处第1条"));
        serverDown();
        pull(nearby);
        startServer();
        scrollToEnd(nearby);
        // the feed holds every post on the server, so what counts is that none shows twice
        java.util.Set<Object> ids = new java.util.HashSet<Object>();
        ListView view = nearby.getRefreshableView();
        // Adapter positions include the list's header views, so row i is read at i +
        // getHeaderViewsCount(). Otherwise the pull header would be counted and the last row
        // missed.
        for (int i = 0; i < rows(nearby); i++) ids.add(((Map<?, ?>) view.getAdapter().getItem(i + view.getHeaderViewsCount())).get("消息id"));
        assertEquals(rows(nearby), ids.size());
    }

    /**
     * Covers the whole publish flow. An empty publish is refused. Three album pictures are chosen
     * and one is dropped, a camera photo is added, and the stored post is checked for its text,
     * the stored fix and the uploaded sizes. A 1200×1800 picture arrives as 600×900, while 300×200
     * and 120×240 arrive unchanged.
     */
    @Test
    public void publishTextWithPicturesUploadsThemAndStoresThePost() throws Exception {
        Map<String, String> me = member("小明");
        File big = picture("p1.jpg", 1200, 1800), small = picture("p2.jpg", 300, 200), dropped = picture("p3.jpg", 200, 300);
        config().setLat("30.5");
        config().setLng("114.3");
        MainActivity main = dynamicTab(me);
        click(main, R.id.issue_dynamic);
        Activity issue = open(main);
        assertEquals("发布动态", text(issue, R.id.title));
        click(issue, R.id.btn_issue);
        assertEquals("发布内容不能为空", toast());
        EditText content = (EditText) issue.findViewById(R.id.edit_content);
        // the device gives the tapped text box the focus
        shadowOf(issue).setCurrentFocus(content);
        // The focus is set before the text, as on a device, so the screen's handling of the
        // focused view runs as it does on a device.
        content.setText("周末去公园");

        // three from the album, then a long press drops one
        click(issue, R.id.add_image);
        clickInPopup(R.id.btn_album);
        // The album picker is asked for at most nine pictures. The intent is only peeked here, so
        // open() can still take it next.
        assertEquals(9, shadowOf(issue).peekNextStartedActivity().getIntExtra("max_select_count", 0));
        Activity picker = open(issue);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (File f : new File[] {big, small, dropped}) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // The picker's grid items are absolute file paths. Each file is selected by
                // clicking the cell whose path matches it.
                if (f.getAbsolutePath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
            }
        }
        click(find(picker.getWindow().getDecorView(), Button.class));
        back(picker, issue);
        LinearLayout thumbs = (LinearLayout) issue.findViewById(R.id.layout_img);
        assertEquals(3, thumbs.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each thumbnail's tag is its file path. A long press on the dropped file's thumbnail
            // opens a confirm dialog, and its positive button removes it, leaving two.
            if (dropped.getAbsolutePath().equals(thumbs.getChildAt(i).getTag())) thumbs.getChildAt(i).performLongClick();
        }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, thumbs.getChildCount());

        // one from the camera, written where the screen asked
        ResolveInfo camera = new ResolveInfo();
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE lets the capture intent resolve in
        // Robolectric's package manager.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The MediaScanner provider is created under MediaStore.AUTHORITY before the camera path
        // runs.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(issue, R.id.add_image);
        clickInPopup(R.id.btn_takephoto);
        Intent capture = shadowOf(issue).getNextStartedActivity();
        // The screen chose the output file through EXTRA_OUTPUT. The test writes a 120×240 JPEG
        // there, because the result comes back with null data and the screen must read the picture
        // from its own path.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(120, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(issue).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(3, thumbs.getChildCount());

        click(issue, R.id.btn_issue);
        // Publishing finishes the screen only after the uploads and the write complete, so the
        // test waits for isFinishing() before reading the server.
        await(issue::isFinishing);
        assertEquals("发布成功", toast());
        back(issue, main);
        Map<String, String> stored = postsOf(me).get(0);
        assertEquals("周末去公园", stored.get("消息内容"));
        assertEquals("30.5", stored.get("纬度"));
        assertEquals("114.3", stored.get("经度"));
        List<Map<String, String>> pics = new Gson().fromJson(stored.get("图片信息"), new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {}.getType());
        // The expected sizes follow the order the pictures were added: the large album picture
        // halved, the small one unchanged, then the camera photo.
        int[][] sizes = {{600, 900}, {300, 200}, {120, 240}};
        for (int i = 0; i < 3; i++) {
            BufferedImage uploaded = ImageIO.read(new URL(pics.get(i).get("原图")));
            assertEquals(sizes[i][0], uploaded.getWidth());
            assertEquals(sizes[i][1], uploaded.getHeight());
        }

        // the feeds and the profile reload through the refresh flags
        click(main.findViewById(R.id.tab_nearby));
        // After publishing, the nearby feed and the profile tab show the new post without any
        // pull. The newest row's grid holds three pictures, and my_dynamic counts one post.
        PullToRefreshListView nearby = list(main, R.id.listview_nearby);
        assertTrue(texts(row(nearby, 0)).contains("周末去公园"));
        assertEquals(3, find(row(nearby, 0), GridView.class).getAdapter().getCount());
        click(main, R.id.mineLayout);
        assertEquals("1", text(main.getSupportFragmentManager().findFragmentByTag("mine").getView(), R.id.my_dynamic));
    }

    /**
     * The popup is cancelled and the text is set without giving any view the focus. Publishing
     * must still succeed, so the publish path copes with getCurrentFocus() being null.
     */
    @Test
    public void publishWorksWithNoViewFocused() throws Exception {
        MainActivity main = dynamicTab(member("小明"));
        click(main, R.id.issue_dynamic);
        Activity issue = open(main);
        click(issue, R.id.add_image);
        clickInPopup(R.id.btn_cancel);
        ((EditText) issue.findViewById(R.id.edit_content)).setText("无焦点也能发");
        click(issue, R.id.btn_issue);
        await(issue::isFinishing);
        assertEquals("发布成功", toast());
    }

    /** Opens the post shown in the friends feed row that shows the text. */
    private Activity detailFromFriends(MainActivity main, String text) throws Exception {
        // Clicks the text of the first friends row containing text and returns the detail activity
        // it started.
        PullToRefreshListView friends = list(main, R.id.listview);
        click(row(friends, rowOf(friends, text)).findViewById(R.id.txt_content));
        return open(main);
    }

    @Test
    public void postDetailShowsCommentsAndLikesAndTogglesThem() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲"), b = member("阿乙"), c = member("阿丙");
        follow(me, a);
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(a), "话题ID", "1", "活动ID", "1", "评论内容", "去公园",
                "图片信息", pictures("d1.png", "d2.png", "d3.png", "d4.png"));
        String postId = postsOf(a).get(0).get("消息id");
        api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(b), "消息ID", postId, "评论内容", "真好");
        for (int i = 1; i <= 10; i++) api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(b), "消息ID", postId, "评论内容", "评论" + i);
        api("WRITEDATA", "P消息点赞_保存", "用户编码", id(c), "消息ID", postId);
        MainActivity main = dynamicTab(me);
        Activity detail = detailFromFriends(main, "去公园");
        assertEquals("阿甲", text(detail, R.id.txt_name));
        assertEquals("#周末去哪儿#去公园", text(detail, R.id.txt_content));
        assertEquals(" 评论 11", text(detail, R.id.num_evaluate));
        assertEquals(" 赞 1", text(detail, R.id.num_praise));
        ListView comments = (ListView) detail.findViewById(R.id.listview_evaluate), likes = (ListView) detail.findViewById(R.id.listview_praise);
        assertEquals(10, comments.getAdapter().getCount());
        assertTrue(listTexts(comments).contains("阿乙") && listTexts(comments).contains("评论10"));
        // scrolled to the bottom, the next page of comments comes
        ScrollView scroll = ((PullToRefreshHeadScrollView) detail.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        settle();
        assertEquals(11, comments.getAdapter().getCount());
        assertTrue(listTexts(comments).contains("真好"));
        click(detail, R.id.tab_praise);
        // The likes tab hides the comments list, and the likes list shows the one member who liked
        // the post.
        assertFalse(comments.isShown());
        assertTrue(listTexts(likes).contains("阿丙"));
        GridView grid = (GridView) detail.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking grid cell 1 opens the big-picture screen at zero-based position 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(1, opened(detail, ShowBigImageActivity.class).getIntExtra("position", -1));

        // the like and follow toggles
        click(detail, R.id.layout_praise);
        // The like toggles the count from 1 to 2 and back to 1. The third click leaves it at 2,
        // which the feed row must show later.
        assertEquals(" 赞 2", text(detail, R.id.num_praise));
        assertTrue(listTexts(likes).contains("小明"));
        click(detail, R.id.layout_praise);
        assertEquals(" 赞 1", text(detail, R.id.num_praise));
        click(detail, R.id.layout_praise);
        assertEquals("已关注", text(detail, R.id.btn_state));
        click(detail, R.id.btn_state);
        assertEquals("关注", text(detail, R.id.btn_state));
        assertFalse(follows(me, a));
        click(detail, R.id.btn_state);
        assertEquals("已关注", text(detail, R.id.btn_state));
        assertTrue(follows(me, a));

        // writing a comment
        click(detail, R.id.layout_evaluate);
        // The comment screen returns through back(). The detail screen then raises its count to
        // twelve and lists the new comment.
        Activity evaluate = open(detail);
        ((EditText) evaluate.findViewById(R.id.edit_content)).setText("写得好");
        click(evaluate, R.id.btn_send);
        back(evaluate, detail);
        assertEquals(" 评论 12", text(detail, R.id.num_evaluate));
        assertTrue(listTexts(comments).contains("写得好"));

        // avatars and the topic
        click(comments.getAdapter().getView(1, null, comments).findViewById(R.id.item_image));
        // The new comment is now at index 0, so index 1 is the second member's comment. Its avatar
        // opens that member's page. Index 0 of the likes list is the viewer's own like, the
        // newest.
        assertEquals(id(b), ((HashMap<?, ?>) opened(detail, FriendDetail.class).getSerializableExtra("dynamic_data")).get("用户编码"));
        click(likes.getAdapter().getView(0, null, likes).findViewById(R.id.item_img_praise));
        assertEquals(id(me), ((HashMap<?, ?>) opened(detail, FriendDetail.class).getSerializableExtra("dynamic_data")).get("用户编码"));
        click(detail, R.id.txt_topic);
        assertEquals("1;#周末去哪儿#", opened(detail, ActiveTopicDetail.class).getStringExtra("active_address"));

        // back in the feed the row shows the new counts
        click(detail, R.id.top_back);
        // The feed row was never pulled, yet it shows 12 comments and 2 likes. The detail screen's
        // changes must therefore make the feed reload.
        back(detail, main);
        View row = row(list(main, R.id.listview), 0);
        assertEquals("12", text(row, R.id.num_evaluate));
        assertEquals("2", text(row, R.id.num_praise));
    }

    @Test
    public void commentScreenSendsOnlyTextAndCancelSendsNothing() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        post(a, "今天下雨");
        MainActivity main = dynamicTab(me);
        Activity detail = detailFromFriends(main, "今天下雨");
        click(detail, R.id.layout_evaluate);
        Activity evaluate = open(detail);
        ((EditText) evaluate.findViewById(R.id.edit_content)).setText("   ");
        click(evaluate, R.id.btn_send);
        assertEquals("评论内容不能为空", toast());
        assertFalse(evaluate.isFinishing());
        ((EditText) evaluate.findViewById(R.id.edit_content)).setText("带伞");
        click(evaluate, R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(evaluate).getResultCode());
        back(evaluate, detail);
        assertEquals(" 评论 0", text(detail, R.id.num_evaluate));
        assertEquals("0", postsOf(a).get(0).get("评论次数"));
    }

    @Test
    public void commentOnATopicPostRefreshesTheTopicPage() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(a), "话题ID", "2", "活动ID", "2", "评论内容", "南瓜泥");
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        click(row(friends, rowOf(friends, "南瓜泥")).findViewById(R.id.txt_topic));
        Activity topic = open(main);
        PullToRefreshListView posts = list(topic, R.id.lv_topic);
        click(row(posts, rowOf(posts, "南瓜泥")).findViewById(R.id.txt_content));
        Activity detail = open(topic);
        click(detail, R.id.layout_evaluate);
        Activity evaluate = open(detail);
        ((EditText) evaluate.findViewById(R.id.edit_content)).setText("看着好吃");
        click(evaluate, R.id.btn_send);
        back(evaluate, detail);
        click(detail, R.id.top_back);
        back(detail, topic);
        assertEquals("1", text(row(posts, rowOf(posts, "南瓜泥")), R.id.num_evaluate));
    }

    /** Opens the page of the author of the friends feed row that shows the text. */
    private Activity userFromFriends(MainActivity main, String text) throws Exception {
        // Clicks the avatar of the first friends row containing text and returns the user page it
        // started.
        PullToRefreshListView friends = list(main, R.id.listview);
        click(row(friends, rowOf(friends, text)).findViewById(R.id.img_head));
        return open(main);
    }

    @Test
    public void userPageShowsCountsBadgeAndPostsAndFollowsChatsReports() throws Exception {
        // This member map holds only 会员编码, for an account the server already has, with its own
        // name and verified badge. It is passed wherever a member map is used.
        Map<String, String> me = member("小明"), editor = new HashMap<String, String>();
        editor.put("会员编码", "90001");
        follow(me, editor);
        for (int i = 1; i <= 11; i++) post(editor, "小编的第" + i + "条");
        // The editor's post count is read from the server rather than assumed to be eleven,
        // because the account may already have posts. After scrolling, the page must show exactly
        // that many.
        int posts = postsOf(editor).size();
        config().setLat("22.5");
        config().setLng("114.0");
        post(me, "我的一条", "经度", "114.0", "纬度", "22.5");
        MainActivity main = dynamicTab(me);
        Activity page = userFromFriends(main, "小编的第11条");
        Map<String, String> info = api("READDATA", "P用户信息_获取用户信息", "用户编码", "90001").get(0);
        assertEquals("秀宝小编", text(page, R.id.name));
        // The follow and fan counts come from the same user-info call, so the labels are checked
        // against the server's current numbers.
        assertEquals("关注 " + info.get("关注人数"), text(page, R.id.attent));
        assertEquals("粉丝 " + info.get("被关注人数"), text(page, R.id.fans));
        assertTrue(shown(page.getWindow().getDecorView(), R.id.rz_layout));
        assertEquals("秀宝官方内容编辑", text(page, R.id.rz_name));
        PullToRefreshListView list = list(page, R.id.friend_listview);
        assertEquals(10, rows(list));
        scrollToEnd(list);
        assertEquals(posts, rows(list));
        assertTrue(texts(row(list, 0)).contains("小编的第11条"));

        // This follow button reads 取消关注 while following and 关注 otherwise, and each click is
        // checked against the server.
        assertEquals("取消关注", text(page, R.id.btn_attent));
        click(page, R.id.btn_attent);
        assertEquals("关注", text(page, R.id.btn_attent));
        assertFalse(follows(me, editor));
        click(page, R.id.btn_attent);
        assertEquals("取消关注", text(page, R.id.btn_attent));
        assertTrue(follows(me, editor));
        click(page, R.id.btn_im);
        // Both chat and report receive the user as the serializable extra list, and its 用户编码 is
        // the viewed member.
        assertEquals("90001", ((HashMap<?, ?>) opened(page, IMActivity.class).getSerializableExtra("list")).get("用户编码"));
        click(page, R.id.btn_inform);
        assertEquals("90001", ((HashMap<?, ?>) opened(page, InformPage.class).getSerializableExtra("list")).get("用户编码"));
        click(row(list, 0).findViewById(R.id.txt_content));
        assertEquals("小编的第11条", ((HashMap<?, ?>) opened(page, DynamicDetail.class).getSerializableExtra("dynamic_data")).get("消息内容"));

        // the change goes back to the feed, which reloads
        post(editor, "小编的新一条");
        // The editor posted while the page was open. Going back makes the friends feed reload, so
        // the new post is on top.
        click(page, R.id.top_back);
        back(page, main);
        assertTrue(texts(row(list(main, R.id.listview), 0)).contains("小编的新一条"));

        // one's own page has no follow, chat or report bar
        click(main.findViewById(R.id.tab_nearby));
        PullToRefreshListView nearby = list(main, R.id.listview_nearby);
        // The viewer's own post reaches the nearby feed because it sits at the stored fix. Its
        // avatar opens the viewer's own page, whose bottom bar is hidden.
        click(row(nearby, rowOf(nearby, "我的一条")).findViewById(R.id.img_head));
        Activity own = open(main);
        assertEquals("小明", text(own, R.id.name));
        assertFalse(shown(own.getWindow().getDecorView(), R.id.bottom));
    }

    @Test
    public void reportSendsTheCheckedReasons() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        post(a, "买买买");
        MainActivity main = dynamicTab(me);
        Activity page = userFromFriends(main, "买买买");
        click(page, R.id.btn_inform);
        Activity report = open(page);
        assertEquals("阿甲", text(report, R.id.inform_name));
        click(report, R.id.btn_ok);
        assertEquals("举报信息不能为空", toast());
        ((CheckBox) report.findViewById(R.id.garbage_marketing)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.body_attack)).setChecked(true);
        click(report, R.id.btn_ok);
        assertTrue(report.isFinishing());
        assertEquals("举报成功", toast());
        // The newest report is the last element of the server's stored list, read through
        // reflection.
        List<Map<String, String>> reports = stored("reports");
        Map<String, String> last = reports.get(reports.size() - 1);
        assertEquals(id(a), last.get("被举报用户编码"));
        assertEquals(id(me), last.get("用户编码"));
        assertEquals("垃圾营销,人身攻击", last.get("举报原因"));
    }

    @Test
    public void chatShowsNewestAtTheBottomLoadsOlderAndSends() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        post(a, "有人吗");
        for (int i = 1; i <= 12; i++) {
            Map<String, String> from = i % 2 == 0 ? me : a, to = i % 2 == 0 ? a : me;
            api("WRITEDATA", "P私信_发送私信", "用户编码", id(from), "用户编码2", id(to), "私信内容", "信" + i);
        }
        MainActivity main = dynamicTab(me);
        Activity page = userFromFriends(main, "有人吗");
        click(page, R.id.btn_im);
        Activity chat = open(page);
        assertTrue(texts(chat).contains("阿甲"));
        PullToRefreshListView list = list(chat, R.id.lv_im);
        assertEquals(10, rows(list));
        assertTrue(texts(row(list, 0)).contains("信3"));
        View newest = row(list, 9);
        assertTrue(texts(newest).contains("信12"));
        // Number 12 was sent by the viewer, so its row shows only the outgoing layout. Number 11
        // came from the other member and shows the incoming layout.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.layout_out).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.layout_in).getVisibility());
        assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.layout_in).getVisibility());

        // A pull loads older messages, putting number 1 on top for twelve rows. A second pull
        // finds nothing older and leaves twelve.
        pull(list);
        assertEquals(12, rows(list));
        assertTrue(texts(row(list, 0)).contains("信1"));
        pull(list);
        assertEquals(12, rows(list));

        EditText input = (EditText) chat.findViewById(R.id.edit_content);
        input.setText("  ");
        click(chat, R.id.btn_send);
        assertEquals("私信内容不能为空", toast());
        input.setText("你好");
        click(chat, R.id.btn_send);
        // A send clears the input and reloads the newest ten, so the list drops back to ten rows
        // with the new message at the bottom. A pull then reaches all thirteen.
        assertEquals("", input.getText().toString());
        assertEquals(10, rows(list));
        assertTrue(texts(row(list, 9)).contains("你好"));
        pull(list);
        assertEquals(13, rows(list));
        input.setText("再见");
        // The keyboard's send action sends like the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
        assertTrue(texts(row(list, rows(list) - 1)).contains("再见"));
        // The server returns the conversation newest first, so element 0 is the last message sent.
        assertEquals("再见", api("READDATA", "P私信_根据用户编码查询私信详情", "用户编码", id(a), "用户编码2", id(me)).get(0).get("私信内容"));
    }

    @Test
    public void postUserAndChatScreensRecoverFromAFailedRequest() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        for (int i = 1; i <= 12; i++) {
            post(a, "甲的第" + i + "条");
            api("WRITEDATA", "P私信_发送私信", "用户编码", id(a), "用户编码2", id(me), "私信内容", "信" + i);
        }
        // Element 0 is the newest post, number 12, so the eleven comments land on the post that
        // the detail screen opens.
        String postId = postsOf(a).get(0).get("消息id");
        for (int i = 1; i <= 11; i++) api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(a), "消息ID", postId, "评论内容", "评论" + i);
        MainActivity main = dynamicTab(me);

        // the post: the next page of comments, the like dialog, the pull
        DynamicDetail detail = (DynamicDetail) detailFromFriends(main, "甲的第12条");
        ListView comments = (ListView) detail.findViewById(R.id.listview_evaluate);
        PullToRefreshHeadScrollView pullDetail = (PullToRefreshHeadScrollView) detail.findViewById(R.id.pull_refresh_scrollview);
        ScrollView scroll = pullDetail.getRefreshableView();
        // the first try finds the server down, the second gets the page
        serverDown();
        // startServer() runs at the end of each pass. The first scroll therefore fails and the
        // second loads the page, reaching all eleven comments.
        for (int attempt = 0; attempt < 2; attempt++) {
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
            settle();
            startServer();
        }
        assertEquals(11, comments.getAdapter().getCount());
        serverDown();
        click(detail, R.id.layout_praise);
        // A like that fails must not leave the detail screen's progress dialog showing.
        assertFalse(detail.progressDialog.isShowing());
        scroll.scrollTo(0, 0);
        // The pull is made at the top of the scroll view while the server is down. The next pull,
        // after a new comment is written, must show that comment.
        pull(pullDetail);
        startServer();
        api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(me), "消息ID", postId, "评论内容", "拉下来看");
        pull(pullDetail);
        assertTrue(listTexts(comments).contains("拉下来看"));
        click(detail, R.id.top_back);
        back(detail, main);

        // the user page: the next page of posts, the pull
        Activity page = userFromFriends(main, "甲的第11条");
        PullToRefreshListView posts = list(page, R.id.friend_listview);
        serverDown();
        scrollToEnd(posts);
        startServer();
        scrollToEnd(posts);
        assertEquals(12, rows(posts));
        serverDown();
        pull(posts);
        startServer();
        scrollToEnd(posts);
        // As in the feeds, a failed pull keeps both pages, so the next scroll does not add page
        // two again.
        assertEquals(12, rows(posts));
        post(a, "甲的新一条");
        pull(posts);
        assertTrue(texts(row(posts, 0)).contains("甲的新一条"));

        // the chat: pulling for older messages
        click(page, R.id.btn_im);
        Activity chat = open(page);
        PullToRefreshListView messages = list(chat, R.id.lv_im);
        serverDown();
        pull(messages);
        startServer();
        pull(messages);
        // A failed pull for older messages must not stop a later pull from loading them all.
        assertEquals(12, rows(messages));
    }

    /** The page the pager shows. */
    private static ImageView page(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too. The current page is the child whose
        // left edge equals the pager's scrollX, not necessarily child 0.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ImageView) pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }

    /**
     * The expected colour is "#RRGGBB". Each of the blue, green and red bytes (shift 0, 8, 16)
     * must be within 12 of the expected value. For example, 0xF88C60 against "#FF8A65" differs by
     * 5, 2 and 7, so it matches.
     */
    private static boolean near(int rgb, String expected) {
        int e = Integer.parseInt(expected.substring(1), 16);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((e >> shift) & 0xFF)) > 12) return false;
        }
        return true;
    }

    /**
     * NATIVE graphics mode makes decoded bitmaps hold real pixels, so colorShown() can read them.
     * Six seed names give three pictures. Each viewer must show the original of the tapped
     * picture, told apart by its centre colour, and must close on a tap or the back key.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoViewersShowTheTappedOriginalPicture() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        post(a, "三张图", "图片信息", pictures("d1.png", "d2.png", "d3.png", "d4.png", "d5.png", "d6.png"));
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        click(picture(row(friends, 0), 1));
        Activity album = open(main);
        // Tapping cell 1 opens the album at page 2 of 3. The page label counts from one.
        assertEquals("2/3", text(album, R.id.txt_page));
        ViewPager pager = (ViewPager) album.findViewById(R.id.network_indicate_view);
        ImageView shown = page(pager);
        // The page is read before the pager is moved, so this is the tapped picture's original.
        assertTrue(near(colorShown(shown), "#FF8A65"));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(album, R.id.txt_page));
        // Tapping the picture closes the album.
        click(shown);
        assertTrue(album.isFinishing());
        back(album, main);
        click(picture(row(friends, 0), 0));
        album = open(main);
        pressBack(album);
        assertTrue(album.isFinishing());
        back(album, main);

        Activity detail = detailFromFriends(main, "三张图");
        GridView grid = (GridView) detail.findViewById(R.id.gridview);
        // In the detail screen, cell 2 opens the big-picture screen on its third page.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Activity big = open(detail);
        assertEquals("3/3", text(big, R.id.txt_page));
        assertTrue(near(colorShown(page((ViewPager) big.findViewById(R.id.network_indicate_view))), "#FFD54F"));
    }

    /**
     * Twenty seed names give ten pictures. The feed row, the detail grid and the user page row
     * must each build a tenth cell, not stop at nine. An older post is added first so the picture
     * post is row 0 in the feed.
     */
    @Test
    public void aPostWithMoreThanNinePicturesShowsThemAll() throws Exception {
        Map<String, String> me = member("小明"), a = member("阿甲");
        follow(me, a);
        String[] names = new String[20];
        // The names cycle through four seed files, so the ten pictures reuse them.
        for (int i = 0; i < 20; i++) names[i] = "d" + (i % 4 + 1) + ".png";
        post(a, "另一条");
        post(a, "十张图", "图片信息", pictures(names));
        MainActivity main = dynamicTab(me);
        PullToRefreshListView friends = list(main, R.id.listview);
        // Cell index 9 is the tenth picture. Building it must yield an ImageView.
        assertTrue(picture(row(friends, 0), 9) instanceof ImageView);
        Activity detail = detailFromFriends(main, "十张图");
        GridView grid = (GridView) detail.findViewById(R.id.gridview);
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getView(9, null, grid).findViewById(R.id.image) instanceof ImageView);
        pressBack(detail);
        back(detail, main);
        Activity page = userFromFriends(main, "另一条");
        // The user page lists the same author's posts newest first, so row 0 is the ten-picture
        // post there too.
        assertTrue(picture(row(list(page, R.id.friend_listview), 0), 9) instanceof ImageView);
    }
}
