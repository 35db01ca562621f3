/*
 * Drives the offline download service, the new-paper push task, the progress screen and the update
 * download against the stub newspaper server. Before each test the network is set to Wi-Fi, unless
 * a test switches it to mobile data. A download is started as the app starts it, and the recorded
 * service intent is then replayed through Robolectric's service controller. waitFor polls until
 * the flags on the application object change. Progress travels through default SharedPreferences
 * keys, which the service writes and the progress screen reads. Results are seen through
 * notifications looked up by their ids.
 */
package com.cymeRel.service;

import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cymeRel.TestSupport;
import com.cymeRel.common.MyApplication;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.History;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.manager.PdfImageManager;
import com.cymeRel.views.CoverActivity;
import com.cymeRel.views.OffLineDownLoadActivity;
import com.cymeRel.views.R;
import com.cymeRel.views.ReadingTest;
import com.cymeRel.views.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.NewspaperServer;

/** Offline download, the new-paper notification and the update download. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Stub server, used for today's day string and to change what it serves.
     */
    private NewspaperServer server;
    /**
     * Application object holding the offline-download and cancel flags that the tests poll.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        app = (MyApplication) TestSupport.context();
    }

    /**
     * Shadow of the notification manager, used to look up notifications by the id they were posted
     * under.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Pops the next service start recorded on the application and checks that it targets
     * OffLineDownLoadService. The intent is later handed to buildService, so the service runs with
     * the extras the app set.
     */
    private Intent startedDownload() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(OffLineDownLoadService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void offlineDownloadStoresTodaysPaper() {
        CoverActivity cover = ReadingTest.loadedCover();
        // On Wi-Fi the menu item starts the download at once, shows a toast and sets the flag.
        TestSupport.menu(cover, R.id.menu_download_article);
        assertEquals("正在下载今天的报纸", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isOffLineDownLoad());
        Intent intent = startedDownload();
        assertEquals(1, intent.getIntExtra("pdf.orientation", 0));

        // The framework does not run the service here. It is created and given one start command
        // with the recorded intent.
        Robolectric.buildService(OffLineDownLoadService.class, intent).create().startCommand(0, 1);
        boolean[] progress = { false };
        // The progress notification shows only while pages are loading, so each poll records
        // whether it was ever seen. The wait ends when the offline flag drops.
        waitFor("the download", () -> {
            progress[0] |= notifications().getNotification(R.layout.offline_down_noti) != null;
            return !app.isOffLineDownLoad();
        });
        assertTrue(progress[0]);
        Notification done = notifications().getNotification(R.layout.offline_finish_noti);
        assertEquals("成功下载今天报纸内容", done.tickerText.toString());
        // When the download finishes, the finish notification is present and the progress one is
        // gone.
        assertNull(notifications().getNotification(R.layout.offline_down_noti));

        SQLiteDatabase db = TestSupport.db();
        String today = server.today();
        // Each of the three pages must have stored stories and a stored page image for both
        // orientations. Each image file must exist in the cache under img_0_ plus the MD5 of its
        // URL.
        for (String page : new String[] { "01", "02", "03" }) {
            assertTrue(new NewsManager().getNewsCountByDb(db, today, page) > 0);
            for (String orientation : new String[] { "1", "2" }) {
                String url = new PdfImageManager().getPdfImageByDb(db, today, page, orientation).getImageUrl();
                assertTrue(url, new File(app.getCacheDir(), "image/img_0_" + com.cymeRel.utils.MD5Util.getMD5(url.getBytes())).exists());
            }
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Stored progress ends at 100 percent and a count of (3/3).
        assertEquals(100, sp.getInt("offline.percent", 0));
        assertEquals("(3/3)", sp.getString("offline.current.count.in.totals", ""));
    }

    @Test
    public void mobileDataAsksFirstAndCancelStopsBetweenPages() {
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        CoverActivity cover = ReadingTest.loadedCover();
        TestSupport.press(TestSupport.dialog(), DialogInterface.BUTTON_NEGATIVE); // the picture setting prompt
        TestSupport.menu(cover, R.id.menu_download_article);
        // On mobile data the menu only asks first; the flag stays off until the dialog is
        // confirmed.
        assertFalse(app.isOffLineDownLoad());
        TestSupport.press(TestSupport.dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = startedDownload();
        // cancelled from the menu before the service got to its first page
        TestSupport.menu(cover, R.id.menu_download_article);
        // A second menu press while the download is pending sets the cancel flag.
        assertTrue(app.isCancelOfflineDown());
        // The service starts after the cancel flag is set. It saves no page, shows the cancel
        // toast and clears the flag.
        Robolectric.buildService(OffLineDownLoadService.class, intent).create().startCommand(0, 1);
        waitFor("the cancel", () -> "已取消离线下载".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isOffLineDownLoad());
        assertEquals(0, new NewsManager().getNewsCountByDb(TestSupport.db(), server.today(), "01"));
    }

    @Test
    public void noNewPaperWhenTheNewestStoredDayIsNotToday() {
        History old = new History();
        old.setHistoryDay("2000-01-01");
        new HistoryManager().saveHistoryList(TestSupport.db(), Arrays.asList(old));
        // The flag is set directly, and the service clears it when it ends, which is what the wait
        // below watches.
        app.setOffLineDownLoad(true);
        // Only a page width extra is given, yet the service still runs to an answer, unlike the
        // start with no extras further down.
        Intent intent = new Intent(app, OffLineDownLoadService.class).putExtra("pdf.width", 100);
        Robolectric.buildService(OffLineDownLoadService.class, intent).create().startCommand(0, 1);
        waitFor("the answer", () -> !app.isOffLineDownLoad());
        assertEquals("没有新的报纸可下载", notifications().getNotification(R.layout.offline_finish_noti).tickerText.toString());

        // today is stored but none of its pages: nothing to download either
        History today = new History();
        today.setHistoryDay(server.today());
        new HistoryManager().saveHistoryList(TestSupport.db(), Arrays.asList(today, old));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The previous run cleared the flag and the notifications were cancelled, so the second
        // finish notification is a new one.
        app.setOffLineDownLoad(true);
        Robolectric.buildService(OffLineDownLoadService.class, intent).create().startCommand(0, 2);
        waitFor("the second answer", () -> !app.isOffLineDownLoad());
        assertEquals("没有新的报纸可下载", notifications().getNotification(R.layout.offline_finish_noti).tickerText.toString());

        // started with no page sizes, as after a restart by the system: it stops at once
        OffLineDownLoadService bare = Robolectric.buildService(OffLineDownLoadService.class).create().startCommand(0, 3).get();
        // With no extras the service stops itself during the start command.
        assertTrue(shadowOf(bare).isStoppedBySelf());
    }

    @Test
    public void progressScreenFollowsTheStoredProgress() {
        // Progress values are written straight to preferences, the only source the screen has in
        // this test.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putString("offline.current.page.name", "02版经济").putString("offline.current.count.in.totals", "(2/3)")
                .putInt("offline.percent", 66).commit();
        OffLineDownLoadActivity screen = TestSupport.start(OffLineDownLoadActivity.class,
                TestSupport.intent(OffLineDownLoadActivity.class));
        TextView text = (TextView) screen.findViewById(R.id.offline_down_text);
        // The screen picks up the stored values. Its text joins a fixed prefix, the page name and
        // the count.
        waitFor("the progress", () -> text.getText().toString().equals("正在下载离线新闻 02版经济(2/3)"));
        assertEquals("66%", ((TextView) screen.findViewById(R.id.articles_count)).getText().toString());
        // Reaching 100 swaps the downloading layout for the finish layout.
        sp.edit().putInt("offline.percent", 100).commit();
        waitFor("the finish view", () -> screen.findViewById(R.id.offline_finish_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.offline_downloading_layout).getVisibility());

        // Below 100 the screen stays in its downloading state, which holds the cancel button.
        sp.edit().putInt("offline.percent", 10).commit();
        OffLineDownLoadActivity cancelled = TestSupport.start(OffLineDownLoadActivity.class,
                TestSupport.intent(OffLineDownLoadActivity.class));
        // Cancel sets the application flag, closes the screen and shows the cancel toast.
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(app.isCancelOfflineDown());
        waitFor("the close", cancelled::isFinishing);
        assertEquals("已取消离线下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotifiesOnceForANewerDay() {
        HistoryManager histories = new HistoryManager();
        List<History> web = histories.getHistoryListByWeb();
        // All but the first day of the server's list is stored, so the server's first day is new
        // to the reader.
        histories.saveHistoryList(TestSupport.db(), web.subList(1, web.size()));
        MsgPushService service = Robolectric.buildService(MsgPushService.class).create().get();
        try {
            // NotificationTask is an inner class, so it is created on the service instance and run
            // directly on the test thread.
            service.new NotificationTask().run();
            Notification note = notifications().getNotification(R.drawable.icon);
            assertEquals("有新的报纸可以更新了。", note.tickerText.toString());
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // A second run for the same day posts nothing, so the reader is told once per new day.
            service.new NotificationTask().run();
            assertEquals(0, notifications().size());
        } finally {
            // The service is torn down even when an assertion fails, before the next one is built.
            service.onDestroy();
        }
        // before today's paper is out, yesterday's is new to a reader who has only older days
        server.setTodayPublished(false);
        histories.saveHistoryList(TestSupport.db(), web.subList(2, web.size()));
        MsgPushService yesterday = Robolectric.buildService(MsgPushService.class).create().get();
        try {
            yesterday.new NotificationTask().run();
            assertEquals(1, notifications().size());
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            yesterday.new NotificationTask().run();
            assertEquals(0, notifications().size());
        } finally {
            yesterday.onDestroy();
            // Publishing is restored in finally so later tests see today's paper.
            server.setTodayPublished(true);
        }
        // With every server day stored nothing is newer, so no notification is posted.
        histories.saveHistoryList(TestSupport.db(), web);
        MsgPushService upToDate = Robolectric.buildService(MsgPushService.class).create().get();
        try {
            upToDate.new NotificationTask().run();
            assertEquals(0, notifications().size());
        } finally {
            upToDate.onDestroy();
        }
    }

    @Test
    public void updateDownloadKeepsAnApkNotSignedLikeTheAppUninstalled() throws Exception {
        // The update is saved to external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), "not signed like the app".getBytes());
        // With version "99," the server offers an update to the welcome screen. The finally block
        // restores "2,".
        server.setVersionInfo("99,");
        server.setApkPath(apk.getPath());
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("the update dialog", () -> TestSupport.dialog() != null);
            TestSupport.press(TestSupport.dialog(), DialogInterface.BUTTON_POSITIVE);
            File saved = new File(Environment.getExternalStorageDirectory(), "peopledaily_hd.apk");
            // The saved file is polled until its length matches the source, then until the
            // progress dialog closes after the check.
            waitFor("the download", () -> saved.length() == apk.length());
            waitFor("the check", () -> !org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
            // The bytes match, yet no install screen starts for an APK that is not signed like the
            // app.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
            assertNull(shadowOf(welcome).getNextStartedActivity());

            // a download that fails closes its progress dialog and says so
            server.setApkPath(null);
            // The first dialog is remembered so the wait can tell the new one apart.
            android.app.AlertDialog first = TestSupport.dialog();
            // A second welcome screen is set up to raise a fresh update dialog.
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            waitFor("the second update dialog", () -> TestSupport.dialog() != first);
            TestSupport.press(TestSupport.dialog(), DialogInterface.BUTTON_POSITIVE);
            waitFor("the failure", () -> "新版本下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
        } finally {
            // Restores the version and APK path so later tests see no update.
            server.setVersionInfo("2,");
            server.setApkPath(null);
        }
    }
}
