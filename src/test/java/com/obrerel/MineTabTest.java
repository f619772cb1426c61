/*
 * Drives the mine tab of MainActivity end to end under Robolectric. Each test builds members and
 * their follows, posts, likes, comments and letters through api calls to the test server, logs in
 * as one member, taps through the tab's screens and checks what they show and what the server then
 * holds. Screens are reached by tapping a view of the fragment tagged "mine" and taking the
 * activity it started; back and pressBack return to the tab so its counts can be read again. The
 * list screens are checked for paging ten rows at a time, for getting over a server that goes down
 * mid-page or mid-pull, and for asking for one page at a time.
 */
package com.obrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrerel.pull.lib.PullToRefreshListView;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.discover.DisCover_AdverActivity;
import com.obrerel.ui.dynamic.IMActivity;
import com.obrerel.ui.login.SplashActivity;
import com.obrerel.ui.login.WelcomeActivity;
import com.obrerel.ui.mine.PersonInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab's jobs, run from MainActivity as a member whom other members follow, like, comment on and write to. */
public class MineTabTest extends AppTestBase {

    // ---- the people and what they do, through the stand-in ----

    /** Posts a text and returns its 消息id. */
    private static String post(Map<String, String> who, String text) throws Exception {
        // Publishing returns no id, so the id is read back from the member's own message list as
        // viewed by the member. The first row is taken as the post just made, which relies on that
        // list putting the newest first, as the posts screen also shows.
        api("WRITEDATA", "P用户消息_发布消息", "用户编码", id(who), "消息内容", text);
        return api("READDATA", "P用户消息_获取我的消息", "用户编码", id(who), "被查看用户编码", id(who)).get(0).get("消息id");
    }

    // ---- screens ----

    /** Starts the app logged in as the member and taps the mine tab. */
    private MainActivity mineTab(Map<String, String> member) {
        // The login has to come before the start so MainActivity comes up already logged in; the
        // mine fragment is then reached by tapping its tab.
        loginAs(member);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.mineLayout);
        return main;
    }

    private static View mine(MainActivity main) {
        // The fragment is looked up again on every call rather than kept, so a test always reads
        // its current view. Before the mine tab is tapped no fragment has the tag, and getView on
        // the null result throws.
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** Taps a view of the mine tab and returns the screen it opens (the tab's activity pauses). */
    private <T extends Activity> T openFromMine(MainActivity main, int id) throws Exception {
        click(mine(main).findViewById(id));
        // open(main) yields the activity main started, which is why the tap has to come first.
        return open(main);
    }

    /** Waits for the image loader to put a new picture into the view. */
    private static void awaitImage(ImageView view, Drawable before) throws InterruptedException {
        // Polls up to 200 times, idling the main looper and sleeping 25 ms each round, so the
        // loader gets about five seconds of real time. The loop ends as soon as the drawable is no
        // longer the same object as before.
        for (int i = 0; i < 200 && view.getDrawable() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Identity, not equality, is compared: any new Drawable object counts as a new picture,
        // and after the five seconds the same object fails the test.
        assertNotSame(before, view.getDrawable());
    }

    // ---- jobs ----

    @Test
    public void profileShowsTheMemberAndReloads() throws Exception {
        // Worked counts: one post and one follow each way, so posts, follows and fans all read 1
        // before the refresh.
        Map<String, String> me = member(newPhone(), "123456", "小明"), a = member(newPhone(), "123456", "阿甲");
        post(me, "第一条");
        follow(me, a);
        follow(a, me);
        MainActivity main = mineTab(me);
        View tab = mine(main);
        assertEquals("小明", text(tab, R.id.name));
        assertEquals("未认证", text(tab, R.id.address));
        assertEquals("1", text(tab, R.id.my_dynamic));
        assertEquals("1", text(tab, R.id.my_attent));
        assertEquals("1", text(tab, R.id.my_fans));

        // pull to refresh
        follow(member(newPhone(), "123456", "阿乙"), me);
        // The follow made after the tab loaded shows only after the pull, which takes fans from 1
        // to 2.
        pull(tab.findViewById(R.id.personal_scrollView));
        assertEquals("2", text(tab, R.id.my_fans));

        // coming back to the tab reloads only when a screen asked for it
        post(me, "第二条");
        // Leaving the tab and coming back must not reload it, so the post made through the api
        // still leaves the count at 1.
        click(main, R.id.discoverLayout);
        click(main, R.id.mineLayout);
        assertEquals("1", text(tab, R.id.my_dynamic));
        click(main, R.id.issue_dynamic);
        Activity issue = open(main);
        EditText content = (EditText) issue.findViewById(R.id.edit_content);
        shadowOf(issue).setCurrentFocus(content); // the member typed into it
        content.setText("第三条");
        click(issue, R.id.btn_issue);
        // Publishing from the tab's own issue screen asks for a reload, so the count jumps to 3:
        // the first post, the one made through the api, and this one.
        back(issue, main);
        assertEquals("3", text(tab, R.id.my_dynamic));
    }

    @Test
    public void editProfileUploadsTheNewHeadAndSavesTheNickname() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "旧名字");
        // A 300×200 picture in the public Pictures folder gives the album picker exactly one image
        // to list.
        File album = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png"), 300, 200);
        MainActivity main = mineTab(me);
        ImageView tabHead = (ImageView) mine(main).findViewById(R.id.head);
        // Kept to prove at the end that the tab's own head picture changes after saving.
        Drawable shown = tabHead.getDrawable();
        Activity person = openFromMine(main, R.id.head);
        EditText nickname = (EditText) person.findViewById(R.id.mine_person_edt_nickname);
        assertEquals("旧名字", nickname.getText().toString());
        // A nickname of only spaces counts as empty: the save shows the empty-name toast and the
        // screen stays open.
        nickname.setText("  ");
        click(person, R.id.mine_person_ok);
        assertEquals("昵称不能为空", toast());
        assertFalse(person.isFinishing());

        // from the album
        ImageView head = (ImageView) person.findViewById(R.id.mine_person_img_head);
        Drawable before = head.getDrawable();
        click(head);
        clickInPopup(R.id.btn_album);
        Activity picker = open(person);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        // The picker's adapter items are file paths, and the only picture is at position 0.
        assertEquals(album.getAbsolutePath(), grid.getAdapter().getItem(0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Returning from the picker hands the chosen path back to the profile screen, which then
        // loads it into the head view.
        back(picker, person);
        awaitImage(head, before);

        // from the camera: it writes the photo where the screen asked
        ResolveInfo camera = new ResolveInfo();
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the screen something to start
        // when the camera button is tapped.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // MediaScanner is installed as the provider for MediaStore.AUTHORITY before the photo
        // comes back.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(head);
        clickInPopup(R.id.btn_takephoto);
        Intent capture = shadowOf(person).getNextStartedActivity();
        // This test plays the camera here: it writes a 120×240 picture at the path of the
        // EXTRA_OUTPUT uri that the screen put into its capture intent.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 240);
        before = head.getDrawable();
        // The result carries no data intent, as with a camera that wrote to EXTRA_OUTPUT, so the
        // screen has to read the picture from the file it asked for.
        shadowOf(person).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        awaitImage(head, before);

        nickname.setText("新名字");
        click(person, R.id.mine_person_ok);
        assertEquals("修改成功!", toast());
        back(person, main);
        assertEquals("新名字", text(mine(main), R.id.name));
        awaitImage(tabHead, shown);
        // The saved head URL must match both the server profile and the local config. The image
        // behind it must be the camera's 120×240 picture, not the 300×200 album one, so the last
        // choice is what was uploaded.
        Map<String, String> profile = api("READDATA", "P用户信息_获取用户信息", "用户编码", id(me)).get(0);
        assertEquals(profile.get("用户头像"), config().getHead());
        BufferedImage saved = ImageIO.read(new URL(profile.get("用户头像")));
        assertEquals(120, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }

    @Test
    public void myPostsPageAndDeleteOne() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明");
        // Twelve posts make a first page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) post(me, "第" + i + "条");
        loginAs(me);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.dynamicLayout);
        PullToRefreshListView nearby = list(main, R.id.listview_nearby);
        // The newest post also appears in the dynamic tab's nearby list; this is checked again
        // after the delete.
        assertTrue(texts(nearby).contains("第12条"));
        click(main, R.id.mineLayout);
        assertEquals("12", text(mine(main), R.id.my_dynamic));

        Activity posts = openFromMine(main, R.id.layout_dynamic);
        PullToRefreshListView list = list(posts, R.id.lv_dynamic);
        // Only the first page of 10 is loaded until the list is scrolled to its end, and then the
        // other 2 come.
        assertEquals(10, rows(list));
        scrollToEnd(list);
        assertEquals(12, rows(list));
        assertTrue(texts(row(list, 0)).contains("第12条"));
        // Row 0 is the newest post, and its menu button opens the popup that holds the delete
        // action.
        click(row(list, 0).findViewById(R.id.btn_down));
        clickInPopup(R.id.btn_delete);
        assertEquals("删除成功", toast());
        // After the delete the list is scrolled to its end again before counting, so all 11 rows
        // left are loaded.
        scrollToEnd(list);
        assertEquals(11, rows(list));
        assertFalse(rowTexts(list).contains("第12条"));

        click(posts, R.id.top_back);
        back(posts, main);
        // Back on the tab the count reads 11. The nearby list no longer has the deleted post but
        // keeps the one before it.
        assertEquals("11", text(mine(main), R.id.my_dynamic));
        click(main, R.id.dynamicLayout);
        assertFalse(texts(nearby).contains("第12条"));
        assertTrue(texts(nearby).contains("第11条"));
    }

    @Test
    public void myFollowsShowMutualAndUnfollow() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明"), a = member(newPhone(), "123456", "阿甲"),
                c = member(newPhone(), "123456", "阿丙");
        // Worked follows: the member follows two others and one of them follows back, so the count
        // is 2 and only one row is mutual.
        follow(me, a);
        follow(a, me);
        follow(me, c);
        MainActivity main = mineTab(me);
        assertEquals("2", text(mine(main), R.id.my_attent));
        Activity follows = openFromMine(main, R.id.layout_attention);
        PullToRefreshListView list = list(follows, R.id.lv_attent);
        // The later follow is listed first, and each row's button shows the relation: followed
        // only, or mutual.
        assertEquals("阿丙 已关注\n阿甲 互相关注\n", rowTexts(list));

        // Unfollowing row 0 removes it from the list at once and leaves the tab's count at 1.
        click(row(list, 0).findViewById(R.id.btn_state));
        clickInPopup(R.id.btn_attent_cancel);
        assertEquals("已取消关注", toast());
        assertEquals("阿甲 互相关注\n", rowTexts(list));
        pressBack(follows);
        back(follows, main);
        assertEquals("1", text(mine(main), R.id.my_attent));
    }

    @Test
    public void myFansFollowBackOrUnfollow() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明"), a = member(newPhone(), "123456", "阿甲"),
                b = member(newPhone(), "123456", "阿乙");
        // One fan is already followed back and one is not, so the rows start as follow and mutual.
        follow(me, a);
        follow(a, me);
        follow(b, me);
        MainActivity main = mineTab(me);
        Activity fans = openFromMine(main, R.id.layout_fans);
        PullToRefreshListView list = list(fans, R.id.lv_fans);
        assertEquals("阿乙 关注\n阿甲 互相关注\n", rowTexts(list));

        click(row(list, 0).findViewById(R.id.btn_state));
        // The same popup button changes its label with the relation: follow for a fan not followed
        // back, cancel for a mutual one.
        assertEquals("关注", ((TextView) popup().getContentView().findViewById(R.id.btn_attent_cancel)).getText());
        clickInPopup(R.id.btn_attent_cancel);
        assertEquals("操作完成", toast());
        // Following back turns the first row mutual.
        assertEquals("阿乙 互相关注\n阿甲 互相关注\n", rowTexts(list));

        click(row(list, 1).findViewById(R.id.btn_state));
        assertEquals("取消关注", ((TextView) popup().getContentView().findViewById(R.id.btn_attent_cancel)).getText());
        clickInPopup(R.id.btn_attent_cancel);
        // Cancelling on the second row leaves that fan following the member but no longer
        // followed, so the row's button offers to follow again.
        assertEquals("阿乙 互相关注\n阿甲 关注\n", rowTexts(list));
        click(fans, R.id.top_back);
        back(fans, main);
        // Worked follows count: 1 at the start, plus the follow back, minus the cancel, is 1.
        assertEquals("1", text(mine(main), R.id.my_attent));
    }

    @Test
    public void messagesListWhatOthersDid() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明"), a = member(newPhone(), "123456", "阿甲"),
                b = member(newPhone(), "123456", "阿乙");
        // Both members comment on topic 1, and the notice list at the end shows only the other
        // member's comment, not the member's own.
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(me), "话题ID", "1", "活动ID", "1", "评论内容", "周末去公园");
        String mine = post(me, "我家宝宝");
        follow(a, me);
        follow(b, me);
        api("WRITEDATA", "P消息点赞_保存", "用户编码", id(a), "消息ID", mine);
        // Eleven comments by one member is one more than a page of ten, so the comment screen
        // needs a second page.
        for (int i = 1; i <= 11; i++) api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(b), "消息ID", mine, "评论内容", "评论" + i);
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(a), "话题ID", "1", "活动ID", "1", "评论内容", "我也去");
        MainActivity main = mineTab(me);

        Activity screen = openFromMine(main, R.id.item_fans);
        // Each row's texts are joined into one line, so splitting on newlines gives one entry per
        // row.
        List<String> lines = java.util.Arrays.asList(rowTexts(list(screen, R.id.lv_fans_new)).split("\n"));
        assertEquals(2, lines.size());
        // Fan notices are listed newest first, so the second follower is on top.
        assertTrue(lines.get(0).startsWith("阿乙 ") && lines.get(0).endsWith(" 关注了你"));
        assertTrue(lines.get(1).startsWith("阿甲 "));
        pressBack(screen);
        back(screen, main);

        screen = openFromMine(main, R.id.item_praise);
        String praise = rowTexts(list(screen, R.id.lv_praise));
        // The two tokens between the name and the action vary, so they are matched as any
        // non-blank text; the like row ends with the liked post's text.
        assertTrue(praise, praise.matches("阿甲 \\S+ \\S+ 赞了你 我家宝宝\n"));
        pressBack(screen);
        back(screen, main);

        screen = openFromMine(main, R.id.item_evaluate);
        PullToRefreshListView comments = list(screen, R.id.lv_comment);
        assertEquals(10, rows(comments));
        // Newest comment first: the eleventh heads page one, and the first is the single row of
        // page two, at index 10.
        assertTrue(rowTexts(comments).split("\n")[0].matches("阿乙 \\S+ \\S+ 评论11 我家宝宝"));
        scrollToEnd(comments);
        assertEquals(11, rows(comments));
        assertTrue(rowTexts(comments).split("\n")[10].contains(" 评论1 "));
        pressBack(screen);
        back(screen, main);

        screen = openFromMine(main, R.id.item_notify);
        assertEquals("#周末去哪儿# 我也去\n", rowTexts(list(screen, R.id.lv_notify)));
    }

    @Test
    public void lettersOnePerConversationOpenTheChat() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明"), a = member(newPhone(), "123456", "阿甲"),
                b = member(newPhone(), "123456", "阿乙");
        // Three letters in two conversations. Each conversation shows one row with its latest
        // letter, and the newest conversation comes first.
        api("WRITEDATA", "P私信_发送私信", "用户编码", id(a), "用户编码2", id(me), "私信内容", "你好呀");
        api("WRITEDATA", "P私信_发送私信", "用户编码", id(me), "用户编码2", id(b), "私信内容", "在吗");
        api("WRITEDATA", "P私信_发送私信", "用户编码", id(b), "用户编码2", id(me), "私信内容", "在的");
        MainActivity main = mineTab(me);
        Activity letters = openFromMine(main, R.id.private_letter);
        PullToRefreshListView list = list(letters, R.id.lv_letter);
        String[] lines = rowTexts(list).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("阿乙 ") && lines[0].endsWith(" 在的"));
        assertTrue(lines[1], lines[1].startsWith("阿甲 ") && lines[1].endsWith(" 你好呀"));

        ListView view = list.getRefreshableView();
        // ListView item positions count header views, so the second data row is at 1 plus the
        // header count.
        view.performItemClick(row(list, 1), 1 + view.getHeaderViewsCount(), 1);
        Activity chat = open(letters);
        assertTrue(chat instanceof IMActivity);
        String shown = texts(chat);
        // The chat opens on the conversation with the member whose row was tapped and shows that
        // member's letter.
        assertTrue(shown, shown.contains("阿甲") && shown.contains("你好呀"));
    }

    @Test
    public void changePasswordChecksThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        Map<String, String> me = member(phone, "123456", "小明");
        MainActivity main = mineTab(me);
        Activity pwd = openFromMine(main, R.id.item_pwd);
        EditText old = (EditText) pwd.findViewById(R.id.mine_updatepwd_edt_oldpwd), one = (EditText) pwd.findViewById(R.id.mine_updatepwd_edt_pwd1),
                two = (EditText) pwd.findViewById(R.id.mine_updatepwd_edt_pwd2);
        // The checks run in order: length first, then the two new fields matching, and only then
        // the old password, so each wrong value here is caught by its own toast.
        old.setText("123456");
        // Five characters is one short of the six-character minimum.
        one.setText("abc12");
        two.setText("abc12");
        click(pwd, R.id.mine_updatepwd_btn_finish);
        assertEquals("密码长度小于6位！", toast());
        one.setText("abc123");
        two.setText("abc124");
        click(pwd, R.id.mine_updatepwd_btn_finish);
        assertEquals("密码和确认密码不一致！", toast());
        // A wrong old password is refused even though both new fields agree, and the screen stays
        // open.
        old.setText("654321");
        two.setText("abc123");
        click(pwd, R.id.mine_updatepwd_btn_finish);
        assertEquals("原密码错误", toast());
        assertFalse(pwd.isFinishing());
        old.setText("123456");
        click(pwd, R.id.mine_updatepwd_btn_finish);
        assertEquals("修改密码成功!", toast());
        assertTrue(pwd.isFinishing());

        // Logging in with the new password returns the same member id.
        assertEquals(id(me), api("login", "login", "手机号码", phone, "会员密码", "abc123").get(0).get("会员编码"));
        try {
            // A refused login surfaces as an AssertionError carrying the server's message. The
            // IllegalStateException is not an AssertionError, so it escapes the catch and fails
            // the test if the old password still works.
            api("login", "login", "手机号码", phone, "会员密码", "123456");
            throw new IllegalStateException("the old password still logs in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage().contains("手机号码或密码错误"));
        }
    }

    @Test
    public void myCollectionOpensTheCollectionList() throws Exception {
        // Only the started intent is checked: the collection list is DisCover_AdverActivity, told
        // what to show by its judgeView extra.
        MainActivity main = mineTab(member(newPhone(), "123456", "小明"));
        click(mine(main).findViewById(R.id.item_collect));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DisCover_AdverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("我的收藏", intent.getStringExtra("judgeView"));
    }

    @Test
    public void logoutClearsTheMemberAndLoginShowsTheNextOne() throws Exception {
        String phone = newPhone();
        // The first member gets a fresh phone of its own, and the saved phone goes to a second
        // member who logs in after the logout.
        Map<String, String> first = member(newPhone(), "123456", "小明");
        member(phone, "123456", "小红");
        MainActivity main = mineTab(first);
        click(mine(main).findViewById(R.id.btn_exit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出?", shadowOf(dialog).getMessage());
        // Cancel only closes the dialog: the activity stays and the member id stays in config.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(id(first), config().getMemberSerialNumber());

        click(mine(main).findViewById(R.id.btn_exit));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // Confirming sets member id, token and head in config to empty strings and starts
        // SplashActivity.
        assertEquals("", config().getMemberSerialNumber());
        assertEquals("", config().getToken());
        assertEquals("", config().getHead());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // main's controller is taken to destroyed so that the next launch runs with no
        // MainActivity still around.
        screens.get(main).pause().stop().destroy();

        // the next launch asks to log in; logging in as another member shows that member
        Activity welcome = start(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // With nobody logged in, WelcomeActivity goes on to the splash screen rather than to
        // MainActivity.
        Activity splash = open(welcome);
        assertTrue(splash instanceof SplashActivity);
        click(splash, R.id.login_splash_login);
        Activity login = open(splash);
        ((EditText) login.findViewById(R.id.login_edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edt_pwd)).setText("123456");
        click(login, R.id.login_btn_login);
        main = open(login);
        click(main, R.id.mineLayout);
        // The tab shows the member who just logged in, not the one who logged out.
        assertEquals("小红", text(mine(main), R.id.name));
    }

    @Test
    public void aFailedReloadOrHeadUploadLetsTheMemberGoOn() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明");
        // One picture is put where the album picker finds it, for the upload later in the test.
        picture("a.png", 300, 200);
        MainActivity main = mineTab(me);
        View scroll = mine(main).findViewById(R.id.personal_scrollView);
        // With the server down, the pull must show the connection toast and end its refreshing
        // state rather than keep the refreshing label.
        serverDown();
        pull(scroll);
        assertEquals("无法连接到服务器", toast());
        assertFalse(texts(scroll), texts(scroll).contains("正在刷新..."));
        startServer();

        // The type parameter brings the profile screen back as PersonInfo, whose loadingDialog
        // field is read at the end.
        PersonInfo person = openFromMine(main, R.id.head);
        click(person, R.id.mine_person_img_head);
        clickInPopup(R.id.btn_album);
        Activity picker = open(person);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        System.setProperty("http.proxyPort", "1"); // the file host does not answer
        back(picker, person);
        // The failed upload must close the loading dialog and say so with a toast, leaving the
        // screen usable.
        assertFalse(person.loadingDialog.isShowing());
        assertEquals("上传失败", toast());
    }

    // ---- the list screens under a failing server and an early scroll ----

    /** Each list screen of the tab: the view that opens it and its list. */
    private static final int[][] LIST_SCREENS = {{R.id.layout_dynamic, R.id.lv_dynamic}, {R.id.layout_attention, R.id.lv_attent},
            {R.id.layout_fans, R.id.lv_fans}, {R.id.item_fans, R.id.lv_fans_new}, {R.id.item_praise, R.id.lv_praise},
            {R.id.item_evaluate, R.id.lv_comment}, {R.id.item_notify, R.id.lv_notify}, {R.id.private_letter, R.id.lv_letter}};

    /** A member with 11 rows in each list screen: own posts, follows both ways, likes, comments, others' posts in a topic of theirs, letters. */
    private static Map<String, String> elevenOfEach() throws Exception {
        Map<String, String> me = member(newPhone(), "123456", "小明");
        api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(me), "话题ID", "1", "活动ID", "1", "评论内容", "周末去公园");
        String mine = "";
        // The loop leaves mine holding the id of the tenth and last post, and all the likes and
        // comments below go to that post.
        for (int i = 1; i <= 10; i++) mine = post(me, "第" + i + "条");
        for (int i = 1; i <= 11; i++) {
            // Each new member follows the member and is followed back, likes and comments on the
            // last post, comments on topic 1 and sends one letter.
            Map<String, String> a = member(newPhone(), "123456", "成员" + i);
            follow(me, a);
            follow(a, me);
            api("WRITEDATA", "P消息点赞_保存", "用户编码", id(a), "消息ID", mine);
            api("WRITEDATA", "P动态评论_发表评论", "用户编码", id(a), "消息ID", mine, "评论内容", "评论" + i);
            api("WRITEDATA", "P活动评论_发表评论", "用户编码", id(a), "话题ID", "1", "活动ID", "1", "评论内容", "我也去" + i);
            api("WRITEDATA", "P私信_发送私信", "用户编码", id(a), "用户编码2", id(me), "私信内容", "你好" + i);
        }
        return me;
    }

    /** A finger dragging the list down from its top. */
    private static void pullList(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Scrolls up half a list height at a time until the first row sits fully at the top, since
        // a pull only starts from there; a negative top means the first row is partly hidden.
        while (view.getFirstVisiblePosition() > 0 || view.getChildAt(0).getTop() < 0) {
            view.scrollListBy(-view.getHeight() / 2);
        }
        // The cast picks the pull helper that takes a plain View.
        pull((View) list);
    }

    @Test
    public void listScreensGetOverAFailedPageOrPull() throws Exception {
        MainActivity main = mineTab(elevenOfEach());
        for (int[] s : LIST_SCREENS) {
            // Each pair opens its screen from the tab and finds its list, and the class name
            // labels every assertion so that a failure names the screen.
            Activity screen = openFromMine(main, s[0]);
            String name = screen.getClass().getSimpleName();
            PullToRefreshListView list = list(screen, s[1]);
            // Page one holds 10 of the 11 rows.
            assertEquals(name, 10, rows(list));
            // page 2 fails: the footer stops loading, and the next scroll asks for page 2 again
            serverDown();
            scrollToEnd(list);
            // The footer's loading text must be gone once the failed page ends.
            assertFalse(name, texts(list.getRefreshableView()).contains("加载中"));
            startServer();
            scrollToEnd(list);
            // The retry loads the one row left: 10 + 1 = 11.
            assertEquals(name, 11, rows(list));
            // a pull fails: the refresh stops, and the next scroll asks for no page already shown
            serverDown();
            pullList(list);
            // The refreshing text must be gone after the failed pull.
            assertFalse(name, texts(list).contains("正在刷新"));
            startServer();
            scrollToEnd(list);
            // Still 11: a page already shown, if appended again, would take the count past 11.
            assertEquals(name, 11, rows(list));
            pressBack(screen);
            back(screen, main);
        }
    }

    @Test
    public void listScreensAskForOnePageAtATime() throws Exception {
        MainActivity main = mineTab(elevenOfEach());
        for (int[] s : LIST_SCREENS) {
            Activity screen = openFromMine(main, s[0]);
            String name = screen.getClass().getSimpleName();
            PullToRefreshListView list = list(screen, s[1]);
            scrollToEnd(list);
            assertEquals(name, 11, rows(list));
            // page 1 of a refresh is on its way when the list comes to rest at its end again
            list.setRefreshing(true);
            list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
            // Only page one's 10 rows remain after the refresh settles, so the end-of-list scroll
            // added nothing during it.
            assertEquals(name, 10, rows(list));
            scrollToEnd(list);
            // A later scroll loads page 2 again, back to 11.
            assertEquals(name, 11, rows(list));
            pressBack(screen);
            back(screen, main);
        }
    }
}
