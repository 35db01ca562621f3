/*
 * Robolectric tests that drive the launch screen and the cover screen. WelcomeActivity records the
 * screen width, starts the push service, may offer an update, and then hands over to
 * CoverActivity. The cover tests check the dated title, the page labels while flinging, the
 * fallback to yesterday's paper when today's is not out, the entry buttons and the back-key
 * confirmation. Each test takes the server from TestSupport.server() and goes online over wifi.
 * Tests that change the server's version info or its today-published flag restore it in a finally
 * block, so later tests see the defaults again.
 */
package com.cymeRel.views;

import static com.cymeRel.TestSupport.follow;
import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cymeRel.TestSupport;
import com.cymeRel.common.MyApplication;
import com.cymeRel.entity.History;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.service.MsgPushService;
import com.cymeRel.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import stubserver.NewspaperServer;

/** Start and cover, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Taken afresh in setUp so each test can change the server's answers and put them back.
     */
    private NewspaperServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Every test starts online over wifi; the offline test switches back to wifi before its
        // main part.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void startRecordsTheScreenStartsPushAndGoesToTheCover() {
        // setup() takes the activity through create, start and resume, so the width and the
        // service start request are already recorded when the next lines read them.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MyApplication app = (MyApplication) welcome.getApplication();
        assertEquals(welcome.getResources().getDisplayMetrics().widthPixels, app.getScreenWidth());
        // getNextStartedService pops the oldest recorded start, so this asserts that the push
        // service is the first service started.
        assertEquals(MsgPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Welcome finishes itself once it moves on; only after that is the cover expected as the
        // next screen.
        waitFor("the cover", () -> welcome.isFinishing());
        follow(welcome, CoverActivity.class);
    }

    @Test
    public void aHigherVersionOffersTheUpdateAndCancelGoesOn() {
        // The number before the comma is compared with the app's build (2, as the about screen
        // shows), so 99 triggers the dialog, and the text after the comma is appended to the fixed
        // message prefix.
        server.setVersionInfo("99,有新的功能");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("检测到新版本。有新的功能", shadowOf(dialog).getMessage().toString());
            // The negative button declines the update, and startup still continues to the cover.
            TestSupport.press(dialog, DialogInterface.BUTTON_NEGATIVE);
            follow(welcome, CoverActivity.class);

            // an answer that is no version, such as an error page, goes on to the cover
            server.setVersionInfo("<html>proxy error</html>");
            // A reply that cannot be read as a version must not block startup, so this second
            // launch also ends on the cover.
            WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the cover", again::isFinishing);
            follow(again, CoverActivity.class);
        } finally {
            // "2," matches the installed build, so other tests see no update offer.
            server.setVersionInfo("2,");
        }
    }

    /**
     * Formats the current date, so expectations follow the day the test runs on.
     */
    static String today(String pattern) {
        return CommonUtils.date2String(new Date(), pattern);
    }

    /**
     * visible() attaches the window so the switcher's views exist. The helper returns only after
     * the corner label has text, for example "01版", which means the first page has been shown.
     */
    public static CoverActivity loadedCover() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().visible().get();
        waitFor("the cover image", () -> pageLabel(cover).length() > 0);
        return cover;
    }

    /**
     * Returns "" while the corner layout is not yet in the switcher, so callers can poll on
     * length() > 0.
     */
    static String pageLabel(CoverActivity cover) {
        LinearLayout corner = (LinearLayout) cover.findViewById(R.id.cover_switcher)
                .findViewById(R.id.hot_area_corner_title);
        return corner == null ? "" : ((TextView) corner.getChildAt(0)).getText().toString();
    }

    @Test
    public void coverShowsTheNewestFirstPageAndFlingsBetweenPages() {
        CoverActivity cover = loadedCover();
        TextView title = (TextView) ((LinearLayout) cover.findViewById(R.id.hot_area_title)).getChildAt(0);
        assertEquals(today("yyyy年MM月dd日") + " " + CommonUtils.date2Week(new Date()), title.getText().toString());
        assertEquals("01版", pageLabel(cover));
        ImageView page = (ImageView) cover.findViewById(R.id.cover_channel_image);
        assertNotNull(page.getDrawable());

        // A fling from 300 to 20 moves forward a page and one from 20 to 300 moves back. From 01 a
        // second backward fling has nowhere to go and only shows the pdf_is_first toast.
        TestSupport.fling(cover, 300, 20);
        waitFor("page 02", () -> "02版".equals(pageLabel(cover)));
        TestSupport.fling(cover, 20, 300);
        waitFor("page 01", () -> "01版".equals(pageLabel(cover)));
        TestSupport.fling(cover, 20, 300);
        assertEquals(cover.getString(R.string.pdf_is_first), ShadowToast.getTextOfLatestToast());
        // The paper has three pages: from 01 the first two forward flings reach 02 and 03, and the
        // third shows the pdf_is_last toast while the label stays at 03.
        for (int i = 0; i < 3; i++) {
            TestSupport.fling(cover, 300, 20);
            TestSupport.waitFor("a page", () -> pageLabel(cover).length() > 0);
        }
        assertEquals(cover.getString(R.string.pdf_is_last), ShadowToast.getTextOfLatestToast());
        assertEquals("03版", pageLabel(cover));
    }

    @Test
    public void coverBeforeTodaysPaperIsOutShowsYesterdays() {
        // with nothing stored and no network, turning the device leaves the empty cover standing
        TestSupport.offline();
        // Turning the device with nothing stored and no network must not crash; reaching the next
        // line is the check.
        ActivityController<CoverActivity> empty = Robolectric.buildActivity(CoverActivity.class).setup();
        Configuration land = new Configuration(empty.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        empty.configurationChange(land);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);

        // With today's paper unpublished, the first history day is the previous day. Its channels
        // and the history list are saved to the database so the cover can show them without
        // waiting on the network.
        server.setTodayPublished(false);
        try {
            HistoryManager histories = new HistoryManager();
            List<History> days = histories.getHistoryListByWeb();
            String yesterday = days.get(0).getHistoryDay();
            ChannelManager channels = new ChannelManager();
            channels.saveChannelList(TestSupport.db(), channels.getChannelListByWeb(yesterday), yesterday);
            histories.saveHistoryList(TestSupport.db(), days);

            // the startup refresh looks for today's paper: its spinner stands beside yesterday's cover
            List<Runnable> refresh = TestSupport.holdTasks();
            CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().visible().get();
            ViewSwitcher switcher = (ViewSwitcher) cover.findViewById(R.id.cover_switcher);
            assertEquals(2, switcher.getChildCount());
            TestSupport.fling(cover, 300, 20);
            assertEquals(2, switcher.getChildCount());
            // Releasing the held tasks lets the refresh finish, which removes the spinner and
            // leaves one child.
            TestSupport.release(refresh);
            // no newer paper: the spinner goes and yesterday's cover stays
            waitFor("the refresh", () -> switcher.getChildCount() == 1);
            waitFor("yesterday's cover", () -> "01版".equals(pageLabel(cover)));
        } finally {
            server.setTodayPublished(true);
        }
    }

    @Test
    public void coverEntriesOpenTheirScreensAndBackAsksFirst() {
        CoverActivity cover = loadedCover();
        // entries and screens are paired by index, so both arrays must keep the same order.
        int[] entries = { R.id.open_history_list, R.id.open_wap, R.id.open_recmd };
        Class<?>[] screens = { HistoryListActivity.class, PeopleWapActivity.class, MoreRecmdActivity.class };
        for (int i = 0; i < entries.length; i++) {
            cover.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
        }
        // Tapping the page image opens the news list for that page, with the date passed as
        // yyyy-MM-dd and the page number as "01".
        cover.findViewById(R.id.cover_channel_image).performClick();
        Intent list = shadowOf(cover).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(today("yyyy-MM-dd"), list.getStringExtra("intent.channel.date.key"));
        assertEquals("01", list.getStringExtra("intent.channel.pagenum.key"));

        // A fresh cover is built so the key checks start without any pending started activities.
        // onKeyDown returns false for the volume key, leaving it to the system.
        CoverActivity again = loadedCover();
        assertFalse(again.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back only shows the confirmation dialog; the activity finishes after the positive button
        // is pressed.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(!again.isFinishing());
        TestSupport.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }
}
