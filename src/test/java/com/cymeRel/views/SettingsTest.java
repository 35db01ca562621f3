/*
 * Robolectric tests of the settings screen and the screens it reaches: font size, cache clearing,
 * the push switch, the update check, autoload switches, account binding for two sharing clients,
 * sharing an article three ways, the about page, recommended apps and the web site. Settings are
 * read back from the default SharedPreferences, and their effect is checked on other screens built
 * with the NewsTest and CommentsTest helpers. choose finds a preference by key in the settings
 * list and taps it. Version info changed on the server is restored to "2," in a finally block.
 */
package com.cymeRel.views;

import static com.cymeRel.TestSupport.follow;
import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeRel.TestSupport;
import com.cymeRel.common.URLConstants;
import com.cymeRel.service.MsgPushService;
import com.cymeRel.share.sina.Weibo;
import com.cymeRel.share.wy.WyWeibo;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import stubserver.NewspaperServer;

/** Settings, accounts, sharing, about, recommended apps and the web site. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private NewspaperServer server;
    /**
     * This is the same default preference file the screens write, so tests can read stored tokens
     * and settings directly and also plant tokens.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        sp = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
    }

    /** Taps the preference with this key in the settings list. */
    static void choose(SettingActivity setting, String key) {
        // Items that are not Preference objects are skipped. The first item whose key matches is
        // clicked with a null view, and the search stops there.
        ListView list = setting.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails the test when no preference carries the key, for example after a key is renamed.
        throw new AssertionError("no preference " + key);
    }

    static SettingActivity settings() {
        return TestSupport.start(SettingActivity.class, TestSupport.intent(SettingActivity.class));
    }

    @Test
    public void fontSizeChoiceIsUsedByTheArticlePage() {
        SettingActivity setting = settings();
        choose(setting, SettingActivity.KEY_FONT_SETTING);
        // The fourth entry is stored as 3, and the article page then reports a font size of
        // 24.0px.
        shadowOf(TestSupport.dialog()).clickOnItem(3);
        assertEquals(3, sp.getInt(SettingActivity.KEY_FONT_SETTING, 0));
        NewsContentActivity content = NewsTest.article(NewsTest.newsList(), 1);
        NewsTest.js(content, "getBody");
        assertEquals("24.0px", NewsTest.js(content, "getFontSize"));
    }

    @Test
    public void cacheAndPushAndUpdateCheck() throws Exception {
        SettingActivity setting = settings();
        // A file in an image folder under the cache directory makes the clearing visible: after
        // the success toast, both the file and its folder must be gone.
        File cached = new File(setting.getCacheDir(), "image/img_0_x");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        choose(setting, SettingActivity.KEY_CACHE);
        waitFor("the cache toast", () -> setting.getString(R.string.del_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());

        Application app = setting.getApplication();
        // Push starts out on, so the first tap records a stop of the push service and the second
        // tap records a start. Each getNext call pops one record.
        choose(setting, SettingActivity.KEY_AUTO_PUSH);
        assertEquals(MsgPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        choose(setting, SettingActivity.KEY_AUTO_PUSH);
        assertEquals(MsgPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        choose(setting, SettingActivity.KEY_CHECK_UPDATE);
        waitFor("no update", () -> setting.getString(R.string.check_update_nonews).equals(ShadowToast.getTextOfLatestToast()));
        server.setVersionInfo("<html>proxy error</html>");
        try {
            // Clearing the toasts keeps the "no update" toast from the previous check from
            // satisfying this wait at once.
            ShadowToast.reset();
            choose(setting, SettingActivity.KEY_CHECK_UPDATE);
            waitFor("no update from a page that is no version",
                    () -> setting.getString(R.string.check_update_nonews).equals(ShadowToast.getTextOfLatestToast()));
            // With nothing after the comma, the offer shows the stock dialog_update_message text.
            server.setVersionInfo("99,");
            choose(setting, SettingActivity.KEY_CHECK_UPDATE);
            waitFor("the update offer", () -> TestSupport.dialog() != null && TestSupport.dialog().isShowing()
                    && shadowOf(TestSupport.dialog()).getMessage().toString().equals(setting.getString(R.string.dialog_update_message)));
        } finally {
            server.setVersionInfo("2,");
        }

        // Keys and screens are paired by index; each tap must start exactly the screen at the same
        // position.
        String[] keys = { SettingActivity.KEY_USER_SETTING, SettingActivity.KEY_RECMD, SettingActivity.KEY_FEEDBACK,
                SettingActivity.KEY_ABOUTINFO };
        Class<?>[] screens = { AccountSettingActivity.class, MoreRecmdActivity.class, FeedBackActivity.class,
                AboutInfoActivity.class };
        for (int i = 0; i < keys.length; i++) {
            choose(setting, keys[i]);
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pictureAndCommentAutoloadSwitches() {
        SettingActivity setting = settings();
        // Each choose toggles its switch from the default. The phone is then put on a mobile
        // network, so the article body is built without "imgcontent" blocks.
        choose(setting, SettingActivity.KEY_IS_LOAD_IMG);
        choose(setting, SettingActivity.KEY_COMMENT_LOAD_AUTO);
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        NewsContentActivity content = NewsTest.article(NewsTest.newsList(), 1);
        assertFalse(((String) NewsTest.js(content, "getBody")).contains("imgcontent"));

        CommentListActivity comments = TestSupport.start(CommentListActivity.class, TestSupport.intent(
                CommentListActivity.class, "comment.news.id", ReadingTest.today("yyyyMMdd") + "0101"));
        waitFor("the first comments", () -> CommentsTest.shown(comments).size() == 20);
        PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.comment_list_listview);
        // With comment autoload off, scrolling to the end must neither start a refresh nor add to
        // the first 20 comments.
        TestSupport.scrollToEnd(pull.getRefreshableView());
        TestSupport.waitFor("a while", () -> true);
        assertFalse(pull.isRefreshing());
        assertEquals(20, CommentsTest.shown(comments).size());
    }

    @Test
    public void accountsBindAndUnbind() {
        AccountSettingActivity accounts = TestSupport.start(AccountSettingActivity.class,
                TestSupport.intent(AccountSettingActivity.class));
        accounts.findViewById(R.id.sina_account_signin).performClick();
        // Signing in stores a token of three comma-separated parts, the third being the expiry in
        // milliseconds. It must lie more than six days ahead (518,400,000 ms).
        String[] token = sp.getString("sina.access.token.expert", "").split(",");
        assertEquals(3, token.length);
        long expiry = Long.parseLong(token[2]);
        assertTrue(expiry > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        TextView expire = (TextView) accounts.findViewById(R.id.sina_account_expire);
        // The expiry label is "过期时间：" followed by the expiry formatted as yyyy-MM-dd HH:mm.
        assertEquals("过期时间：" + CommonUtils.date2String(new Date(expiry), "yyyy-MM-dd HH:mm"), expire.getText().toString());

        // A new account screen reads the stored token, shows the sign-out button and repeats the
        // same expiry text.
        AccountSettingActivity again = TestSupport.start(AccountSettingActivity.class,
                TestSupport.intent(AccountSettingActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.sina_account_signout).getVisibility());
        assertEquals(expire.getText(), ((TextView) again.findViewById(R.id.sina_account_expire)).getText());
        // Signing out removes the token key entirely and brings the sign-in button back.
        again.findViewById(R.id.sina_account_signout).performClick();
        assertFalse(sp.contains("sina.access.token.expert"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.sina_account_signin).getVisibility());

        again.findViewById(R.id.wy_account_signin).performClick();
        WyLoginActivity login = follow(again, WyLoginActivity.class);
        // Submitting with empty fields only shows a toast. Filled fields bind the account and
        // close the login screen.
        login.findViewById(R.id.wy_sub_button).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.wy_username)).setText("reader");
        ((EditText) login.findViewById(R.id.wy_password)).setText("secret");
        login.findViewById(R.id.wy_sub_button).performClick();
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // A fresh account screen shows the bound state from the stored "wy.access.token", and
        // signing out removes that key.
        AccountSettingActivity bound = TestSupport.start(AccountSettingActivity.class,
                TestSupport.intent(AccountSettingActivity.class));
        assertEquals(View.VISIBLE, bound.findViewById(R.id.wy_account_signout).getVisibility());
        bound.findViewById(R.id.wy_account_signout).performClick();
        assertFalse(sp.contains("wy.access.token"));
    }

    /**
     * Opens the share dialog and taps an entry: 0 and 1 are the two clients, and 2 is email.
     */
    static void share(NewsContentActivity content, int item) {
        content.findViewById(R.id.share).performClick();
        shadowOf(TestSupport.dialog()).clickOnItem(item);
    }

    @Test
    public void sharingAnArticle() {
        NewsContentActivity content = NewsTest.article(NewsTest.newsList(), 1);
        String url = "http://wap.newsapp.example/n/" + ReadingTest.today("yyyyMMdd") + "0101.html";
        String text = "本报讯 全市冬季供暖工作日前全面启动。供热部门介绍，今年各区共检修管网三百余公里，更换老旧阀门两千余个。市民如遇室温不达标，可拨打供热服务热线反映。";
        // The article text is 74 characters long, under the 100-character limit, so cut is the
        // whole text.
        String cut = text.length() > 100 ? text.substring(0, 100) : text;

        // Without a stored token the share signs in first, stores a three-part token and uses
        // full-width "...，详见：" before the link. With a token that is still valid, the text uses ",
        // 详见: " instead.
        share(content, 0);
        assertEquals(cut + "...，详见：" + url, Weibo.getInstance().getLastSharedText());
        assertEquals(3, sp.getString("sina.access.token.expert", "").split(",").length);
        sp.edit().putString("sina.access.token.expert", "t,s," + (System.currentTimeMillis() + 60000)).commit();
        share(content, 0);
        assertEquals(cut + "..., 详见: " + url, Weibo.getInstance().getLastSharedText());

        // Without a "wy.access.token" the share opens the login screen, and the text is sent after
        // logging in.
        share(content, 1);
        WyLoginActivity login = follow(content, WyLoginActivity.class);
        ((EditText) login.findViewById(R.id.wy_username)).setText("reader");
        ((EditText) login.findViewById(R.id.wy_password)).setText("secret");
        login.findViewById(R.id.wy_sub_button).performClick();
        assertEquals(cut + "..., 详见: " + url, WyWeibo.getInstance().getLastSharedText());
        // With a token already stored, the share is sent without starting any further screen.
        sp.edit().putString("wy.access.token", "t,s").commit();
        share(content, 1);
        assertNull(shadowOf(content).getNextStartedActivity());

        // Email goes through a chooser wrapping the mail intent. Its body must contain the title,
        // the paper's name, today's date, the page label and the article link.
        share(content, 2);
        Intent chooser = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(content.getString(R.string.share_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        for (String part : new String[] { "全市冬季供暖工作全面启动", "晨光报", ReadingTest.today("yyyy-MM-dd"), "01版 要闻", url }) {
            assertTrue(part, body.contains(part));
        }
    }

    @Test
    public void aboutRecommendedAppsAndWebSite() {
        Activity about = TestSupport.start(AboutInfoActivity.class, TestSupport.intent(AboutInfoActivity.class));
        // The version name and build number shown here match the "2," version info that keeps the
        // update check quiet.
        assertEquals("2.0.1", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("版本号 2", ((TextView) about.findViewById(R.id.app_version_build_num)).getText().toString());

        Activity recmd = TestSupport.start(MoreRecmdActivity.class, TestSupport.intent(MoreRecmdActivity.class));
        // The recommended-apps list is expected to be empty here.
        assertEquals(0, ((ListView) recmd.findViewById(R.id.list_1)).getAdapter().getCount());

        CoverActivity cover = ReadingTest.loadedCover();
        // The web entry on the cover opens a screen whose WebView is loaded with
        // URLConstants.WAP_URL.
        cover.findViewById(R.id.open_wap).performClick();
        Activity wap = follow(cover, PeopleWapActivity.class);
        assertEquals(URLConstants.WAP_URL, shadowOf((WebView) wap.findViewById(R.id.people_wap)).getLastLoadedUrl());
    }
}
