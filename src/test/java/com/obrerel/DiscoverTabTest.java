/*
 * Drives MainActivity's discover tab end to end against the local server as a freshly registered
 * member. It covers tag tabs and their paged lists, the recommend page's banner and hot topics,
 * the channel picker, search, the collection screen, the detail page with its web content, and
 * what lists do when requests fail. Every test begins with discoverTab(), which logs a new member
 * in before MainActivity starts, then moves screens with the base class's start/open/back so
 * lifecycles run in order. Expected counts come from the server: either written through api()
 * beforehand, or read back from the HTML the detail WebView loads.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.active.ActiveTopicDetail;
import com.google.gson.Gson;
import com.obrerel.ui.discover.DisCoverMainListViewAdapter;
import com.obrerel.ui.discover.DisCover_AdverActivity;
import com.obrerel.ui.discover.DisCover_AdvertAdapter;
import com.obrerel.ui.discover.DisCover_MainFragment;
import com.obrerel.ui.discover.DisCover_OtherTitleAdapter;
import com.obrerel.ui.discover.DisCover_SelectDetailActivity;
import com.obrerel.ui.discover.DisCover_OtherTitleFragment;
import com.obrerel.ui.discover.DisCover_RecommendFragment;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalnemex.bulb.androidstandard.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The discover tab's jobs, run from MainActivity as a logged-in member. */
public class DiscoverTabTest extends AppTestBase {
    /**
     * Member code of the member logged in by discoverTab(); tests collect discoveries under this
     * code.
     */
    private String me;

    /** Starts the app logged in as a new member; it opens on the discover tab. */
    private MainActivity discoverTab() throws Exception {
        // The login is stored before MainActivity is started, so the main screen is created
        // already logged in as this member.
        me = loginAs(member(newPhone(), "123456", "发现者")).get("会员编码");
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The screen the app asked to open from this one (with its request code, -1 for none). */
    private static ShadowActivity.IntentForResult started(Activity from) {
        // Takes the newest recorded start off the list, so a later call sees an older start, or
        // null when none is left.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static Fragment page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The lookup
        // finds only pages the pager has already created, and returns null otherwise.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    /** A finger dragging the list down from its top. */
    private static void pull(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Scrolls up half a list height at a time until the first row sits fully at the top, where
        // a downward drag can start a refresh.
        while (view.getFirstVisiblePosition() > 0 || view.getChildAt(0).getTop() < 0) {
            view.scrollListBy(-view.getHeight() / 2);
        }
        // The cast selects the base class's pull(View), not this overload, which would call
        // itself.
        pull((View) list);
    }

    @Test
    public void tagsBecomeTabsAndPagesOfTheirDiscoveries() throws Exception {
        MainActivity main = discoverTab();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        // The server's tags give five tabs, and page 0 is the recommend fragment.
        assertEquals(5, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("手工", tabs.getTabAt(4).getText());
        assertTrue(page(main, 0) instanceof DisCover_RecommendFragment);

        tabs.getTabAt(4).select();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getCurrentItem());
        Fragment crafts = page(main, 4);
        assertTrue(crafts instanceof DisCover_OtherTitleFragment);
        PullToRefreshListView list = (PullToRefreshListView) crafts.getView().findViewById(R.id.listview_othertitle);
        ListView view = list.getRefreshableView();
        assertShown(row(view, 0), "用纸盒做一座城堡");
        // The first row's collect count before anything changes, compared after another member
        // collects below.
        int collects = Integer.parseInt(((TextView) row(view, 0).findViewById(R.id.num_collect)).getText().toString());
        // One page holds 20 rows; scrolling to the end loads a second page with one more row for
        // this tag.
        assertEquals(20, rows(list));
        scrollToEnd(list);
        assertEquals(21, rows(list));

        // The list has one header before its data, so data row 20 is adapter position 21.
        view.performItemClick(row(view, 20), 21, 21);
        Activity detail = open(main);
        assertEquals("手工：彩纸风车", JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data")).get("发现标题"));
        click(detail, R.id.top_back);
        back(detail, main);
        // Back on the main screen the list holds 20 rows again, so its first page was loaded anew.
        assertEquals(20, rows(list));

        Map<String, String> other = member(newPhone(), "123456", "手工达人");
        // The first row's count rises by one only if that row is discovery 4, the one collected
        // here.
        api("WRITEDATA", "P发现收藏_保存收藏", "用户编码", other.get("会员编码"), "发现ID", "4");
        pull(list);
        // The pull reloads the first page, and the count is read from the row's num_collect text.
        assertShown(row(view, 0).findViewById(R.id.num_collect), "" + (collects + 1));

        // the tags load again: each is still one tab
        ((DisCover_MainFragment) main.getSupportFragmentManager().findFragmentByTag("discover")).initSetData();
        // Settles the reload before counting, so a duplicated tab would show as a count above
        // five.
        settle();
        assertEquals(5, tabs.getTabCount());
        assertEquals("手工", tabs.getTabAt(4).getText());
    }

    @Test
    public void recommendPageShowsBannerHotTopicsAndTheTagList() throws Exception {
        MainActivity main = discoverTab();
        View banner = main.getSupportFragmentManager().findFragmentById(R.id.cycleViewPager).getView();
        TextView bannerTitle = (TextView) banner.findViewById(R.id.cycle_title);
        assertEquals("宝宝第一次发烧怎么办", bannerTitle.getText().toString());
        // Advances the main looper four seconds; the banner is expected to have moved on to its
        // second title by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("一周辅食食谱", bannerTitle.getText().toString());
        // The indicator holds one child per banner slide.
        assertEquals(5, ((ViewGroup) banner.findViewById(R.id.cycle_indicator)).getChildCount());

        PullToRefreshListView list = (PullToRefreshListView) page(main, 0).getView().findViewById(R.id.listview_discover);
        // Adapter position 1 is the banner-and-topics header; getView builds its view so the inner
        // hot-topic ListView can be reached.
        ListView topics = (ListView) list.getRefreshableView().getAdapter().getView(1, null, list).findViewById(R.id.discover_hottopic);
        assertShown(topics, "周末去哪儿", "晒晒宝宝辅食", "亲子手工秀");
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        Intent topic = started(main).intent;
        assertEquals(ActiveTopicDetail.class.getName(), topic.getComponent().getClassName());
        // Clicking the second topic starts ActiveTopicDetail with this exact address extra.
        // started() takes that start off the list, so the later check at position 1 sees nothing
        // new.
        assertEquals("2;#晒晒宝宝辅食#", topic.getStringExtra("active_address"));

        assertEquals(20, rows(list));
        scrollToEnd(list);
        // The recommend list's second page adds three rows: 20 becomes 23.
        assertEquals(23, rows(list));
        ListView view = list.getRefreshableView();
        // Back at the top, child 1 is the header and child 2 is the first data row;
        // performItemClick is given children that match those positions.
        view.setSelection(0);
        settle();
        view.performItemClick(view.getChildAt(1), 1, 1); // the banner and topics header opens nothing
        assertEquals(null, started(main));
        view.performItemClick(view.getChildAt(2), 2, 2);
        DisCover_SelectDetailActivity detail = open(main);
        assertEquals("宝宝第一次发烧怎么办", JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data")).get("发现标题"));
        click(detail, R.id.top_back);
        back(detail, main);
        // Returning from detail must not add hot topics again: the adapter still has three.
        assertEquals(3, topics.getAdapter().getCount());

        click(main.findViewById(R.id.hottopic_more));
        Intent more = started(main).intent;
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(2, more.getIntExtra("page", -1));
        // The "more" link restarts MainActivity on page 2 with a page extra and finishes the
        // current one.
        assertTrue(main.isFinishing());
    }

    @Test
    public void allTagsPageReturnsThePickedTag() throws Exception {
        MainActivity main = discoverTab();
        click(main, R.id.img_more);
        Activity more = open(main);
        assertEquals("所有频道", ((TextView) more.findViewById(R.id.top_titie)).getText().toString());
        GridView grid = (GridView) more.findViewById(R.id.grid_main);
        assertShown(grid, "推荐", "育儿", "美食", "亲子游", "手工");
        // Picking the fourth channel sets a result. back() delivers it because the screen was
        // opened for a result, and the main screen moves pager and tabs to index 3.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        back(more, main);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        // Page 3 must now show that tag's discoveries, which the server serves for it.
        assertShown(page(main, 3).getView(), "周末带娃去郊外", "雨天在家玩什么");

        click(main, R.id.img_more);
        more = open(main);
        // Leaving with back sets no pick, so the pager stays where it was.
        more.onBackPressed();
        back(more, main);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        click(main, R.id.img_more);
        more = open(main);
        grid = (GridView) more.findViewById(R.id.grid_main);
        // Picking the first channel moves the pager back to index 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        back(more, main);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void searchFindsTitlesAndSummaries() throws Exception {
        MainActivity main = discoverTab();
        EditText keyword = (EditText) main.findViewById(R.id.edt_search);
        // A keyword of blanks only gives a toast, and no screen is started.
        keyword.setText("  ");
        click(main, R.id.btn_search);
        assertEquals("请输入搜索内容", toast());
        assertEquals(null, started(main));

        keyword.setText("五个");
        click(main, R.id.btn_search);
        Activity search = open(main);
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listview_othertitle);
        // The search matches titles and summaries, so two rows come back, and each title may come
        // from either field.
        assertEquals(2, rows(list));
        assertShown(list, "周末带娃去郊外", "宝宝不爱吃饭的五个原因");
        ListView view = list.getRefreshableView();
        // With one header row, child 2 is the second result.
        view.performItemClick(view.getChildAt(2), 2, 2);
        Activity detail = open(search);
        assertEquals("宝宝不爱吃饭的五个原因", JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data")).get("发现标题"));

        keyword.setText("火星");
        click(main, R.id.btn_search);
        search = open(main);
        // A keyword with no match shows the empty layout.
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void myCollectionPagesTogglesAndReloads() throws Exception {
        MainActivity main = discoverTab();
        // Collects discoveries 1 to 21, one more than a page, so the collection list has a second
        // page.
        for (int id = 1; id <= 21; id++) {
            api("WRITEDATA", "P发现收藏_保存收藏", "用户编码", me, "发现ID", "" + id);
        }
        click(main, R.id.mineLayout);
        click(main, R.id.item_collect);
        Activity mine = open(main);
        assertEquals("我的收藏", ((TextView) mine.findViewById(R.id.top_titie)).getText().toString());
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.discover_adverlist_list);
        ListView view = list.getRefreshableView();
        assertEquals(20, rows(list));
        assertShown(row(view, 0), "一张报纸折一顶帽子", "评论0", "赞0", "收藏1");
        // Praise goes from 0 to 1 and switches to the hover icon. Collection clicked twice goes 1,
        // then 0 with icon sc, then 1 with icon sc1.
        click(row(view, 0).findViewById(R.id.discover_advertlist_item_layout_praise));
        assertShown(row(view, 0), "赞1");
        assertIcon(R.drawable.img_parise_hover, row(view, 0), R.id.discover_advertlist_item_img_praise);
        click(row(view, 0).findViewById(R.id.discover_advertlist_item_layout_collection));
        assertShown(row(view, 0), "赞1", "收藏0");
        assertIcon(R.drawable.sc, row(view, 0), R.id.discover_advertlist_item_img_collection);
        click(row(view, 0).findViewById(R.id.discover_advertlist_item_layout_collection));
        assertShown(row(view, 0), "收藏1");
        assertIcon(R.drawable.sc1, row(view, 0), R.id.discover_advertlist_item_img_collection);

        scrollToEnd(list);
        assertEquals(21, rows(list));
        // The text reads "评论N"; substring(2) drops the two-character label, so "评论3" gives 3 and
        // after one sent comment the row must read "评论4".
        String comments = ((TextView) row(view, 20).findViewById(R.id.discover_advertlist_item_tv_comment)).getText().toString();
        click(row(view, 20).findViewById(R.id.discover_advertlist_item_layout_comment));
        Activity comment = open(mine);
        // The comment screen gets the discovery's id inside the intentData JSON.
        assertEquals("1", JsonUtils.fromJsonToHashMap(comment.getIntent().getStringExtra("intentData")).get("discoverId"));
        ((EditText) comment.findViewById(R.id.edit_content)).setText("退烧后还要注意什么");
        click(comment, R.id.btn_send);
        back(comment, mine);
        // Coming back reloads only the first page, so the end must be scrolled to again to see row
        // 20.
        assertEquals(20, rows(list));
        scrollToEnd(list);
        assertShown(row(view, 20), "体温多少需要就医", "评论" + (Integer.parseInt(comments.substring(2)) + 1));
        click(row(view, 20).findViewById(R.id.discover_advertlist_item_layout_message));
        Activity detail = open(mine);
        assertEquals("1", JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data")).get("发现id"));
        // Uncollecting on the detail page takes the discovery out of this member's collection, so
        // after back the reloaded list no longer contains its title.
        click(detail, R.id.discover_select_detail_layout_collection);
        click(detail, R.id.top_back);
        back(detail, mine);
        assertEquals(20, rows(list));
        assertFalse(texts(list).contains("体温多少需要就医"));

        // its "发现" mode (a tag's list), opened by nothing in the app, started with its extras
        Activity tag = start(DisCover_AdverActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisCover_AdverActivity.class)
                .putExtra("judgeView", "发现").putExtra("title", "手工").putExtra("data", "{\"标签id\":\"5\"}"));
        assertEquals("手工", ((TextView) tag.findViewById(R.id.top_titie)).getText().toString());
        view = ((PullToRefreshListView) tag.findViewById(R.id.discover_adverlist_list)).getRefreshableView();
        assertShown(row(view, 0), "废旧纸箱变身城堡");
        click(row(view, 0).findViewById(R.id.discover_advertlist_item_img));
        detail = open(tag);
        // The tag list's first row opens its detail with id 4, and the "发现" judgeView is passed
        // on.
        assertEquals("4", JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data")).get("发现id"));
        assertEquals("发现", detail.getIntent().getStringExtra("judgeView"));
    }

    @Test
    public void discoveryDetailRecordsReadsTogglesCommentsAndShares() throws Exception {
        MainActivity main = discoverTab();
        ListView view = ((PullToRefreshListView) page(main, 0).getView().findViewById(R.id.listview_discover)).getRefreshableView();
        // Child 2 is the first data row below the pull header and the banner header.
        view.performItemClick(view.getChildAt(2), 2, 2);
        DisCover_SelectDetailActivity detail = open(main);
        WebView web = (WebView) detail.findViewById(R.id.discover_select_detail_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.obrerel.example/discover/1.html", url);
        Map<?, ?> row = JsonUtils.fromJsonToHashMap(detail.getIntent().getStringExtra("data"));
        // Both counts come from the HTML the server serves for this URL, so every fetch sees the
        // server's current numbers.
        int likes = count(html(url), "赞"), collects = count(html(url), "收藏");
        // Opening the detail records one read: the page shows the row's read count plus one.
        assertEquals(Integer.parseInt((String) row.get("阅读次数")) + 1, count(html(url), "阅读"));

        click(detail, R.id.discover_select_detail_layout_praise);
        assertIcon(R.drawable.img_parise_hover, detail, R.id.discover_select_detail_img_praise);
        click(detail, R.id.discover_select_detail_layout_collection);
        assertIcon(R.drawable.img_collection_red, detail, R.id.discover_select_detail_img_collection);
        // Praise and collect each add one on the server, checked through the page rather than the
        // app.
        assertEquals(likes + 1, count(html(url), "赞"));
        assertEquals(collects + 1, count(html(url), "收藏"));
        click(detail, R.id.discover_select_detail_layout_praise);
        assertIcon(R.drawable.img_praise_normal, detail, R.id.discover_select_detail_img_praise);
        // A second praise takes the like back, so the count returns to where it started.
        assertEquals(likes, count(html(url), "赞"));

        click(detail, R.id.edt_comment);
        Activity comment = open(detail);
        ((EditText) comment.findViewById(R.id.edit_content)).setText("退烧贴有用吗");
        click(comment, R.id.btn_send);
        back(comment, detail);
        // The sent comment appears in the page the server serves afterwards.
        assertTrue(html(url).contains("退烧贴有用吗"));

        // The client must handle this link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.obrerel.example/discover/Index/100%"));

        click(detail, R.id.top_share);
        // Item 0 of the share dialog; the toast is what the app shows when that share succeeds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("分享到微信成功", toast());
        // The share link is taken from the page's own HTML, then passed to the client as if
        // tapped.
        Matcher link = Pattern.compile("href=\"(Index/[^\"]+)\">QQ空间<").matcher(html(url));
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.obrerel.example/discover/" + link.group(1));
        settle();
        assertEquals("分享到QQ空间成功", toast());
    }

    @Test
    public void discoveriesWithoutPicturesShowNoPicture() throws Exception {
        MainActivity main = discoverTab();
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // One row lacks the picture field and one has an empty JSON array; all three adapters must
        // build a view for both.
        for (String pictures : new String[] {null, "[]"}) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("发现id", "1");
            row.put("发现标题", "没有图片的发现");
            row.put("发现简介", "只有文字");
            if (pictures != null) row.put("发现图片", pictures);
            rows.add(row);
        }
        DisCover_RecommendFragment recommend = (DisCover_RecommendFragment) page(main, 0);
        Activity mine = start(DisCover_AdverActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisCover_AdverActivity.class).putExtra("judgeView", "我的收藏"));
        ListView parent = new ListView(main);
        for (int i = 0; i < rows.size(); i++) {
            assertShown(new DisCoverMainListViewAdapter(recommend, rows).getView(i, null, parent), "没有图片的发现");
            assertShown(new DisCover_OtherTitleAdapter(recommend, rows).getView(i, null, parent), "没有图片的发现");
            assertShown(new DisCover_AdvertAdapter(mine, rows).getView(i, null, parent), "只有文字");
        }
        // The same rows go straight into the fragment's response handler, which must accept a full
        // reply whose rows have no pictures.
        recommend.onResponse("{\"result\":\"成功\",\"dataset\":" + new Gson().toJson(rows) + "}", 8192);

        Activity detail = start(DisCover_SelectDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisCover_SelectDetailActivity.class)
                .putExtra("data", JsonUtils.toJson(rows.get(0))).putExtra("judgeView", "发现"));
        // A detail opened with a picture-less row still sets its title.
        assertEquals("详情", text(detail, R.id.top_titie));
    }

    @Test
    public void failedRequestsEndThePullAndTheNextPageComesLater() throws Exception {
        MainActivity main = discoverTab();
        // The recommend page's second page brings it to 23 rows, and tag 4's brings it to 21.
        failThenPageOn((PullToRefreshListView) page(main, 0).getView().findViewById(R.id.listview_discover), 23);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        settle();
        failThenPageOn((PullToRefreshListView) page(main, 4).getView().findViewById(R.id.listview_othertitle), 21);

        for (int id = 1; id <= 21; id++) {
            api("WRITEDATA", "P发现收藏_保存收藏", "用户编码", me, "发现ID", "" + id);
        }
        // Started directly in its "我的收藏" mode, so the 21 collections just written give a first
        // page of 20 and a second of 1.
        Activity mine = start(DisCover_AdverActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisCover_AdverActivity.class).putExtra("judgeView", "我的收藏"));
        failThenPageOn(list(mine, R.id.discover_adverlist_list), 21);

        ((EditText) main.findViewById(R.id.edt_search)).setText("五个");
        click(main, R.id.btn_search);
        Activity search = open(main);
        serverDown();
        pull(list(search, R.id.listview_othertitle));
        // On the search results, a failed pull still ends its refresh.
        assertFalse(refreshing(list(search, R.id.listview_othertitle)));
    }

    /**
     * With the server down a pull ends and the next page fails; with it back, that page comes. A pull that fails
     * with two pages shown keeps them, and the next page asked for is none of them.
     */
    private static void failThenPageOn(PullToRefreshListView list, int rowsThen) {
        // Every list checked here starts with one full page of 20 rows.
        assertEquals(20, rows(list));
        serverDown();
        pull(list);
        // The failed pull's refresh header is hidden again.
        assertFalse(refreshing(list));
        scrollToEnd(list);
        // The next-page request also fails, and the footer spinner is left hidden.
        assertEquals(View.GONE, list.findViewById(R.id.layout_loading).getVisibility());
        startServer();
        scrollToEnd(list);
        // For the recommend list this is 20 becoming 23.
        assertEquals(rowsThen, rows(list));
        serverDown();
        pull(list);
        startServer();
        scrollToEnd(list);
        // Recommend list traced: 20, failed pull 20, server back 23, failed pull still 23, scroll
        // again still 23, so no page is added twice.
        assertEquals(rowsThen, rows(list));
    }

    private static boolean refreshing(PullToRefreshListView list) {
        // The pull header is the list's first child, and the list counts as refreshing while it is
        // visible.
        return list.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTagListOfExactlyOnePageStopsItsFooterSpinner() throws Exception {
        discoverTab();
        // the stand-in's discoveries tagged exactly "1,5" are one full page, 20 rows
        Activity tag = start(DisCover_AdverActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisCover_AdverActivity.class)
                .putExtra("judgeView", "发现").putExtra("title", "推荐手工").putExtra("data", "{\"标签id\":\"1,5\"}"));
        PullToRefreshListView list = list(tag, R.id.discover_adverlist_list);
        assertEquals(20, rows(list));
        scrollToEnd(list);
        // The tag has exactly 20 discoveries, so scrolling finds no second page and the count
        // stays 20.
        assertEquals(20, rows(list));
        // Even with no further page, the footer spinner must be hidden.
        assertEquals(View.GONE, list.findViewById(R.id.layout_loading).getVisibility());
    }

    private static void assertIcon(int drawable, Activity screen, int id) {
        assertIcon(drawable, screen.getWindow().getDecorView(), id);
    }

    private static void assertIcon(int drawable, View parent, int id) {
        // Compares the resource id the ImageView's drawable was created from.
        assertEquals(drawable, shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /** The shown view of a list's data row. */
    private static View row(ListView view, int index) {
        // Data index to child index: add the header count and subtract the first visible position.
        // With one header and first visible 5, data row 20 is child 16; getChildAt returns null
        // when the row is off screen.
        return view.getChildAt(index + view.getHeaderViewsCount() - view.getFirstVisiblePosition());
    }

    /** Each text is shown somewhere under the view. */
    private static void assertShown(View view, String... shown) {
        String all = texts(view);
        for (String text : shown) {
            assertTrue(text + " not in:\n" + all, all.contains(text));
        }
    }

    /** A count the discovery's page shows after its label. */
    private static int count(String html, String label) {
        // Finds the first "label N" in the page, for example "赞 12" gives 12; fails when the label
        // is absent.
        Matcher m = Pattern.compile(label + " (\\d+)").matcher(html);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** A page as the WebView gets it (the *.example hosts go to the stand-in). */
    private static String html(String url) throws Exception {
        // Each call fetches the page anew, so counts read before and after a click differ by what
        // the click changed on the server.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
