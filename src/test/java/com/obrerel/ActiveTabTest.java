/*
 * Robolectric tests of the active tab, driven through the UI as a user would drive it. Each test
 * signs in a fresh member and, mostly through activeTab, taps through nearby activities, topics,
 * activity detail, topic posts and publishing. The helpers near the top locate pages, rows and
 * footers of the pull-to-refresh lists. Assertions compare visible text, the extras of started
 * intents, and data read back through api calls. Lists load ten rows a page, and the footer row's
 * text shows whether everything has loaded.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrerel.adapter.ActiveNearbyAdapter;
import com.obrerel.adapter.ActiveTopicAdapter;
import com.obrerel.adapter.ActiveTopicDetailAdapter;
import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PhotoAlbumActivity;
import com.obrerel.ui.active.ActiveDetail;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.ui.dynamic.DynamicDetail;
import com.obrerel.ui.dynamic.DynamicIssue;
import com.obrerel.ui.dynamic.FriendDetail;
import com.obrerel.ui.login.WelcomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The active tab's jobs, run from the launcher as a logged-in member at the default location. */
public class ActiveTabTest extends AppTestBase {

    /**
     * Offline activity titles in the order the nearby page lists them from the default location;
     * the first ten make up page one and the last two make up page two.
     */
    private static final String[] NEAREST = {"人民公园亲子寻宝", "复兴公园绘本共读", "亲子烘焙课：小熊饼干", "徐家汇公园放风筝",
            "科技馆探索日", "世纪公园自然观察", "长风公园划船", "动物园半日游", "共青森林公园露营", "滨江森林公园骑行",
            "佘山亲子登山", "朱家角古镇一日游"};

    // ---- screens ----

    /** Launches the app as the member (it stores the location on the way) and taps the active tab. */
    private MainActivity activeTab(Map<String, String> member) throws Exception {
        // The member is signed in before launch so the welcome screen leads on to MainActivity.
        loginAs(member);
        MainActivity main = open(start(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)),
                MainActivity.class);
        click(main, R.id.activeLayout);
        return main;
    }

    private static Fragment activeFragment(MainActivity main) {
        // The tab's fragment is looked up by the tag "active".
        return main.getSupportFragmentManager().findFragmentByTag("active");
    }

    /** The list of page 0 (nearby) or 1 (topics) of the active tab. */
    private static PullToRefreshListView page(MainActivity main, int index) {
        // Both pages use the id listview_active, so the list is reached through child fragment 0
        // or 1 rather than by id alone.
        return (PullToRefreshListView) activeFragment(main).getChildFragmentManager().getFragments().get(index).getView()
                .findViewById(R.id.listview_active);
    }

    /** The user taps row i. */
    private static void tapRow(PullToRefreshListView list, int i) {
        ListView view = list.getRefreshableView();
        // ListView positions count header views first, so data row i sits at i plus the header
        // count.
        int position = i + view.getHeaderViewsCount();
        view.performItemClick(row(list, i), position, position);
        settle();
    }

    private static View footer(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // The last adapter position is the footer row, and a freshly built view shows its current
        // loading text.
        return view.getAdapter().getView(view.getCount() - 1, null, view);
    }

    private static String titles(PullToRefreshListView list, int id) {
        StringBuilder out = new StringBuilder();
        // Each title is followed by a comma, the same format join produces, so a whole page
        // compares in one assertEquals.
        for (int i = 0; i < rows(list); i++) out.append(text(row(list, i), id)).append(',');
        return out.toString();
    }

    private static String join(String[] titles, int from, int to) {
        StringBuilder out = new StringBuilder();
        // Half-open range: join(NEAREST, 0, 10) gives the first ten titles, each followed by a
        // comma.
        for (int i = from; i < to; i++) out.append(titles[i]).append(',');
        return out.toString();
    }

    private static void awaitPicture(View root, int id) throws InterruptedException {
        ImageView image = (ImageView) root.findViewById(id);
        // Waits until the image view holds a BitmapDrawable, meaning the picture has actually
        // arrived.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /** Another member posts into a topic the way the topic page's comment button does. */
    private static void postInTopic(Map<String, String> who, String topic, String active, String text) throws Exception {
        // After the first two arguments, parameter names and values alternate; an empty 图片信息 posts
        // without pictures.
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(who), "话题ID", topic, "活动ID", active, "评论内容", text, "图片信息", "");
    }

    /** From the topics page of the active tab, the user taps row i and the topic page opens. */
    private ActiveTopicDetail topicPage(MainActivity main, int i) throws Exception {
        // Switches to the topics page first, since page 1's rows are only tapped there.
        click(activeFragment(main).getView().findViewById(R.id.btn_circle));
        tapRow(page(main, 1), i);
        return open(main, ActiveTopicDetail.class);
    }

    // ---- jobs ----

    @Test
    public void cityAndCircleButtonsSwitchPagesAndColours() throws Exception {
        // A new phone number per test keeps each member's data apart from other tests.
        MainActivity main = activeTab(member(newPhone(), "123456", "活动迷"));
        View tab = activeFragment(main).getView();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.active_pager);
        Button city = (Button) tab.findViewById(R.id.btn_city), circle = (Button) tab.findViewById(R.id.btn_circle);
        // nav_txt marks the selected button and gray the other one.
        int red = main.getResources().getColor(R.color.nav_txt), gray = main.getResources().getColor(R.color.gray);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red, city.getCurrentTextColor());
        assertEquals(gray, circle.getCurrentTextColor());

        click(circle);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(gray, city.getCurrentTextColor());
        assertEquals(red, circle.getCurrentTextColor());
        // Backgrounds are checked by the drawable resource they were created from.
        assertEquals(R.drawable.btn_red, shadowOf(circle.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_gray, shadowOf(city.getBackground()).getCreatedFromResId());

        click(city);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red, city.getCurrentTextColor());
        assertEquals(R.drawable.btn_red, shadowOf(city.getBackground()).getCreatedFromResId());
        // a swipe restyles them too
        pager.setCurrentItem(1);
        settle();
        assertEquals(red, circle.getCurrentTextColor());
        assertEquals(gray, city.getCurrentTextColor());
    }

    @Test
    public void nearbyListsOfflineActivitiesNearestFirstTenAPage() throws Exception {
        MainActivity main = activeTab(member(newPhone(), "123456", "活动迷"));
        PullToRefreshListView list = page(main, 0);
        assertEquals(join(NEAREST, 0, 10), titles(list, R.id.title_nearby));
        // The first activity is read from the server for the default coordinates so the shown
        // start time can be compared with the stored one.
        Map<String, String> park = api("READDATA", "P活动信息_查询活动", "活动类型", "线下活动", "经度", "121.4737", "纬度", "31.2304").get(0);
        View first = row(list, 0);
        assertEquals(park.get("开始时间"), text(first, R.id.time_nearby));
        assertEquals("人民公园北门", text(first, R.id.address_nearby));
        awaitPicture(first, R.id.img);
        // While rows remain, the footer must not claim that everything is loaded.
        assertFalse(texts(footer(list)).contains("已加载全部"));

        // Reaching the end loads page two, 12 titles in all, after which the footer says all
        // loaded.
        scrollToEnd(list);
        assertEquals(join(NEAREST, 0, 12), titles(list, R.id.title_nearby));
        assertTrue(texts(footer(list)).contains("已加载全部"));

        // pulling reloads page 1 from the location stored now
        config().setLng("121.0530");
        config().setLat("31.1100");
        list.setRefreshing(true);
        settle();
        // The reload replaces the list with a first page of ten, now ordered by distance from the
        // new location.
        assertEquals(10, rows(list));
        assertEquals("朱家角古镇一日游", text(row(list, 0), R.id.title_nearby));

        tapRow(list, 0);
        ActiveDetail detail = open(main, ActiveDetail.class);
        @SuppressWarnings("unchecked")
        Map<String, String> sent = (Map<String, String>) detail.getIntent().getSerializableExtra("active_address");
        // The detail receives the tapped row's map, and activity 5 is the one nearest the new
        // coordinates.
        assertEquals("5", sent.get("活动id"));
        assertTrue(texts(detail).contains("青浦区朱家角古镇放生桥"));
    }

    @Test
    public void topicsListOnlineActivitiesAndOpenTheirTopic() throws Exception {
        MainActivity main = activeTab(member(newPhone(), "123456", "活动迷"));
        click(activeFragment(main).getView().findViewById(R.id.btn_circle));
        PullToRefreshListView list = page(main, 1);
        // Only two online activities exist, so one page holds both and the footer already says all
        // loaded.
        assertEquals("晒出宝宝的第一口辅食,手工作品征集,", titles(list, R.id.title));
        View first = row(list, 0), second = row(list, 1);
        assertEquals("进行中", text(first, R.id.activite_state));
        assertEquals("未开始", text(second, R.id.activite_state));
        assertEquals("在话题#晒晒宝宝辅食#里发布宝宝辅食照片。", text(first, R.id.content).trim());
        awaitPicture(second, R.id.img);
        assertTrue(texts(footer(list)).contains("已加载全部"));

        // the footer row opens nothing
        ListView view = list.getRefreshableView();
        view.performItemClick(footer(list), view.getCount() - 1, view.getCount() - 1);
        // Nothing was started by the footer tap.
        assertNull(shadowOf(main).peekNextStartedActivity());

        tapRow(list, 1);
        ActiveTopicDetail topic = open(main, ActiveTopicDetail.class);
        // The topic extra has the form "id;#name#": topic 3 named #亲子手工秀#, and only the name part
        // is shown as the title.
        assertEquals("3;#亲子手工秀#", topic.getIntent().getStringExtra("active_address"));
        assertEquals("#亲子手工秀#", text(topic.getWindow().getDecorView(), R.id.top_titie));
    }

    @Test
    public void activityDetailShowsTheActivityAndPagesItsSignUps() throws Exception {
        MainActivity main = activeTab(member(newPhone(), "123456", "活动迷"));
        tapRow(page(main, 0), 0);
        ActiveDetail detail = open(main, ActiveDetail.class);
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.lv_person);
        ListView view = list.getRefreshableView();
        // Adapter position 1 holds the block describing the activity itself, above the sign-up
        // rows.
        View head = view.getAdapter().getView(1, null, view);
        assertEquals("人民公园亲子寻宝", text(head, R.id.active_title));
        // The detail's time is compared with the nearby row's time text, so both screens must
        // format it the same way.
        assertEquals(text(row(page(main, 0), 0), R.id.time_nearby), text(head, R.id.active_time));
        assertEquals("人民公园北门", text(head, R.id.active_place));
        assertEquals("按照线索卡在公园里寻找宝藏，3-8岁的孩子都可以参加。", text(head, R.id.active_describe).trim());
        assertTrue(texts(head).contains("在公园北门集合，领取线索卡。\n找到宝藏的小朋友可以获得纪念徽章。"));
        awaitPicture(head, R.id.active_img);

        // Sign-ups page ten at a time: 11 in all, so the eleventh arrives only after scrolling.
        assertEquals(10, rows(list));
        View first = row(list, 0);
        assertEquals("果果妈", text(first, R.id.person_name));
        assertEquals("2015-11-02 08:12:00", text(first, R.id.person_time));
        awaitPicture(first, R.id.person_head);
        assertEquals("可可妈", text(row(list, 9), R.id.person_name));
        scrollToEnd(list);
        assertEquals(11, rows(list));
        assertEquals("球球爸", text(row(list, 10), R.id.person_name));
        assertTrue(texts(footer(list)).contains("已加载全部"));
    }

    @Test
    public void topicPageShowsItsActivityPagesItsPostsAndFollows() throws Exception {
        Map<String, String> other = member(newPhone(), "123456", "果果");
        // Eleven posts by another member into topic 3 of activity 7, one more than a page holds.
        for (int i = 1; i <= 11; i++) postInTopic(other, "3", "7", "纸盒城堡" + i);
        Map<String, String> me = member(newPhone(), "123456", "活动迷");
        MainActivity main = activeTab(me);
        ActiveTopicDetail topic = topicPage(main, 1);
        PullToRefreshListView list = (PullToRefreshListView) topic.findViewById(R.id.lv_topic);
        ListView view = list.getRefreshableView();
        View head = view.getAdapter().getView(1, null, view);
        assertEquals("手工作品征集\n秀宝小编\n发布于 2015-11-04 12:00:00\n和孩子一起完成的作品都可以参加。\n", texts(head));
        awaitPicture(head, R.id.topic_image);
        assertEquals(10, rows(list));
        // Newest first: post 11 tops the list, with the topic name put before the text.
        assertEquals("#亲子手工秀#纸盒城堡11", text(row(list, 0), R.id.txt_content));
        assertEquals("果果", text(row(list, 0), R.id.txt_name));
        scrollToEnd(list);
        assertEquals(11, rows(list));
        // A second scroll to the end fetches nothing new and switches the footer to all loaded.
        scrollToEnd(list);
        assertTrue(texts(footer(list)).contains("已加载全部"));

        // The button toggles: the first tap follows and the second unfollows, each checked on the
        // server and on the button text.
        click(row(list, 0).findViewById(R.id.btn_state));
        assertTrue(follows(me, other));
        assertEquals("已关注", text(row(list, 0), R.id.btn_state));
        click(row(list, 0).findViewById(R.id.btn_state));
        assertFalse(follows(me, other));
        assertEquals("关注", text(row(list, 0), R.id.btn_state));
        // the reload after a follow pages on again
        scrollToEnd(list);
        // Still 11 rows, so paging after the reload neither duplicates nor drops posts.
        assertEquals(11, rows(list));

        click(row(list, 0).findViewById(R.id.img_head));
        Intent user = shadowOf(topic).getNextStartedActivity();
        assertEquals(FriendDetail.class.getName(), user.getComponent().getClassName());
        assertEquals(id(other), ((Map<?, ?>) user.getSerializableExtra("dynamic_data")).get("用户编码"));

        // the post's detail: a like there shows on the topic page on return
        click(row(list, 0).findViewById(R.id.txt_content));
        DynamicDetail detail = open(topic, DynamicDetail.class);
        // The detail is told which screen opened it; the expected extra has a space between the
        // two characters.
        assertEquals("活 动", detail.getIntent().getStringExtra("judgeView"));
        click(detail, R.id.layout_praise);
        click(detail, R.id.top_back);
        // Coming back to the topic page refreshes the row, so the like made in the detail counts
        // 1.
        back(detail, topic);
        assertEquals("1", text(row(list, 0), R.id.num_praise));
    }

    @Test
    public void commentButtonPublishesAPostWithAPictureIntoTheTopic() throws Exception {
        // A blank 300x200 PNG in the public pictures folder gives the image picker one picture to
        // offer.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "puree.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        Map<String, String> me = member(newPhone(), "123456", "辅食妈妈");
        MainActivity main = activeTab(me);
        ActiveTopicDetail topic = topicPage(main, 0);
        PullToRefreshListView list = (PullToRefreshListView) topic.findViewById(R.id.lv_topic);
        // The first topic, #晒晒宝宝辅食#, starts with no posts.
        assertEquals(0, rows(list));

        click(topic, R.id.top_comment);
        DynamicIssue issue = open(topic, DynamicIssue.class);
        assertEquals("发表评论", text(issue.getWindow().getDecorView(), R.id.title));
        EditText content = (EditText) issue.findViewById(R.id.edit_content);
        shadowOf(issue).setCurrentFocus(content); // the member typed into it
        content.setText("南瓜泥");
        click(issue, R.id.add_image);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_album));
        Activity picker = open(issue, me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        // The picker lists the file just written as its first item.
        assertEquals(picture.getAbsolutePath(), grid.getAdapter().getItem(0));
        // Select that picture, then confirm with the first Button found in the picker.
        grid.performItemClick(null, 0, 0);
        click(find(picker.getWindow().getDecorView(), Button.class));
        back(picker, issue);
        click(issue, R.id.btn_issue);
        // Publishing finishes the screen when it is done; the toast is read only after that.
        await(issue::isFinishing);
        assertEquals("发布成功", toast());
        back(issue, topic);

        assertEquals(1, rows(list));
        View mine = row(list, 0);
        assertEquals("#晒晒宝宝辅食#南瓜泥", text(mine, R.id.txt_content));
        // A member's own post shows no follow button.
        assertEquals(View.GONE, mine.findViewById(R.id.btn_state).getVisibility());
        // The stored post records activity 6 and the topic name, confirming the post went into the
        // right topic.
        Map<String, String> stored = api("READDATA", "P用户消息_获取我的消息", "用户编码", id(me), "被查看用户编码", id(me)).get(0);
        assertEquals("6", stored.get("活动id"));
        assertEquals("#晒晒宝宝辅食#", stored.get("话题名称"));
        // Publishing also raises the member's published-message count to 1.
        assertEquals("1", api("READDATA", "P用户信息_获取用户信息", "用户编码", id(me)).get(0).get("发布消息数"));

        // The post's picture grid is the first child of grid_layout.
        GridView pictures = (GridView) ((ViewGroup) mine.findViewById(R.id.grid_layout)).getChildAt(0);
        View first = pictures.getAdapter().getView(0, null, pictures);
        click(first.findViewById(R.id.tag_img));
        PhotoAlbumActivity album = open(topic, PhotoAlbumActivity.class);
        List<?> sent = (List<?>) album.getIntent().getSerializableExtra("list");
        // The album receives the stored full-size picture URL, and the counter reads page 1 of 1.
        assertTrue(stored.get("图片信息").contains((String) ((Map<?, ?>) sent.get(0)).get("原图")));
        assertEquals("1/1", text(album.getWindow().getDecorView(), R.id.txt_page));
    }

    @Test
    public void topicWithoutAnActivityStillShowsItsPosts() throws Exception {
        // An empty activity id: the topic still lists its posts, but the comment button starts no
        // activity.
        postInTopic(member(newPhone(), "123456", "睡眠专家"), "5", "", "按时睡觉");
        loginAs(member(newPhone(), "123456", "活动迷"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveTopicDetail.class);
        // Same "id;#name#" form as the extra sent from the topics list.
        intent.putExtra("active_address", "5;#宝宝睡眠#");
        ActiveTopicDetail topic = start(ActiveTopicDetail.class, intent);
        PullToRefreshListView list = (PullToRefreshListView) topic.findViewById(R.id.lv_topic);
        assertEquals(1, rows(list));
        assertEquals("#宝宝睡眠#按时睡觉", text(row(list, 0), R.id.txt_content));
        click(topic, R.id.top_comment);
        assertNull(shadowOf(topic).peekNextStartedActivity());
    }

    @Test
    public void topicPageRecoversFromFailedRequests() throws Exception {
        Map<String, String> other = member(newPhone(), "123456", "果果");
        for (int i = 1; i <= 11; i++) postInTopic(other, "4", "3", "第一步" + i);
        loginAs(member(newPhone(), "123456", "活动迷"));
        // The server is down before the page opens, so the first load fails with a connection
        // toast.
        serverDown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveTopicDetail.class);
        intent.putExtra("active_address", "4;#宝宝成长记#");
        ActiveTopicDetail topic = start(ActiveTopicDetail.class, intent);
        assertEquals("无法连接到服务器", toast());
        PullToRefreshListView list = list(topic, R.id.lv_topic);
        startServer();
        // Refreshing once the server is back loads the first ten posts.
        list.setRefreshing(true);
        settle();
        assertEquals(10, rows(list));

        serverDown();
        scrollToEnd(list);
        // A failed page load leaves the footer blank, and a later scroll to the end tries again.
        assertEquals("", texts(footer(list)));
        startServer();
        scrollToEnd(list);
        assertEquals(11, rows(list));
        serverDown();
        // A failed refresh keeps the 11 rows already shown, and paging still works afterwards.
        list.setRefreshing(true);
        settle();
        assertEquals("", texts(list.getChildAt(0))); // the refresh header is hidden
        startServer();
        scrollToEnd(list);
        assertEquals(11, rows(list));
    }

    @Test
    public void activityRowsWithoutPicturesStillShow() {
        Context app = RuntimeEnvironment.getApplication();
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Both an empty JSON array and a missing 活动图片 value must still render the row.
        for (String images : new String[] {"[]", null}) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("活动标题", "无图活动");
            row.put("活动描述", "");
            row.put("活动图片", images);
            rows.add(row);
        }
        ListView parent = new ListView(app);
        // Each row goes through both activity adapters.
        for (BaseAdapter adapter : new BaseAdapter[] {new ActiveNearbyAdapter(app, rows, 720), new ActiveTopicAdapter(app, rows, 720)}) {
            for (int i = 0; i < rows.size(); i++) assertTrue(texts(adapter.getView(i, null, parent)).contains("无图活动"));
        }
    }

    @Test
    public void topicPostWithMoreThanNinePicturesStillShowsThem() {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder images = new StringBuilder("[");
        // Ten thumbnails, one more than a nine-picture grid holds.
        for (int i = 0; i < 10; i++) images.append(i == 0 ? "" : ",").append("{\"缩略图\":\"http://img.example/").append(i).append(".jpg\"}");
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("图片信息", images.append("]").toString());
        ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
        posts.add(post);
        ActiveTopicDetailAdapter adapter = new ActiveTopicDetailAdapter(app, posts, 720, null);
        GridView grid = (GridView) ((ViewGroup) adapter.getView(0, null, new ListView(app)).findViewById(R.id.grid_layout)).getChildAt(0);
        // Every cell, the tenth included, is (720 − 70) / 3 = 216 tall, derived from the 720 width
        // given to the adapter.
        assertEquals((720 - 70) / 3, grid.getAdapter().getView(9, null, grid).findViewById(R.id.tag_img).getLayoutParams().height);
    }
}
