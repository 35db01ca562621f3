/*
 * Exercises the page-image screen, the history gallery and the favorite lists against the stub
 * server on Wi-Fi. The page-image test taps hot areas, steps between pages, and checks what is
 * stored for each orientation. The history tests move a gallery that goes round its days by
 * setting absolute positions, and they read its title. The favorite tests add favorites from
 * articles or straight to the database. They then delete some or all of them through the edit
 * screen and reopen the list to confirm.
 */
package com.cymeRel.views;

import static com.cymeRel.TestSupport.follow;
import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeRel.TestSupport;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.Favorite;
import com.cymeRel.entity.History;
import com.cymeRel.entity.News;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.FavoriteManager;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.manager.PdfImageManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.view.FlowGallery;
import com.cymeRel.views.view.HotAreaImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.NewspaperServer;

/** The page image, the history and the favorites. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() {
        // The server handle is not kept here; the six-day test asks for it itself.
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Reads the page label from the corner title's first child, or gives "" while the corner is
     * hidden.
     */
    static String cornerLabel(PDFContentActivity pdf) {
        View corner = pdf.findViewById(R.id.hot_area_corner_title);
        return corner.getVisibility() == View.VISIBLE
                ? ((TextView) ((android.widget.LinearLayout) corner).getChildAt(0)).getText().toString() : "";
    }

    @Test
    public void pageImageOpensTheTappedStoryAndMovesBetweenPages() {
        NewsListActivity list = NewsTest.newsList();
        list.findViewById(R.id.open_pdf).performClick();
        PDFContentActivity pdf = follow(list, PDFContentActivity.class);
        HotAreaImageView image = (HotAreaImageView) pdf.findViewById(R.id.pdf_image);
        // Waits until the image is set and the corner reads the first page.
        waitFor("the page image", () -> image.getDrawable() != null && "01版".equals(cornerLabel(pdf)));
        String today = ReadingTest.today("yyyy-MM-dd");
        PdfImageManager pdfs = new PdfImageManager();
        // Opening the page stored its image for orientation 1 with three areas, and stored
        // orientation 2 as well.
        assertEquals(3, pdfs.getPdfImageByDb(TestSupport.db(), today, "01", "1").getAreas().size());
        assertNotNull(pdfs.getPdfImageByDb(TestSupport.db(), today, "01", "2"));

        int w = image.getLayoutParams().width;
        int h = image.getLayoutParams().height;
        // A tap near the left edge at half height hits no area, so nothing starts. The centre hits
        // the second story.
        TestSupport.tap(image, 2, h / 2f);
        assertNull(shadowOf(pdf).getNextStartedActivity());
        TestSupport.tap(image, w / 2f, h / 2f);
        Intent story = shadowOf(pdf).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), story.getComponent().getClassName());
        // The story id is the day without dashes followed by 0102.
        assertEquals(today.replace("-", "") + "0102", story.getStringExtra("intent.news.newsid.key"));

        // Previous on the first page and next on the last page only show a toast.
        pdf.findViewById(R.id.pre_pdf).performClick();
        assertEquals(pdf.getString(R.string.pdf_is_first), ShadowToast.getTextOfLatestToast());
        pdf.findViewById(R.id.next_pdf).performClick();
        pdf.findViewById(R.id.next_pdf).performClick();
        // Two steps from 01 reach 03.
        waitFor("page 03", () -> "03版".equals(cornerLabel(pdf)));
        pdf.findViewById(R.id.next_pdf).performClick();
        assertEquals(pdf.getString(R.string.pdf_is_last), ShadowToast.getTextOfLatestToast());

        // a page whose articles can't be had shows no other page's image
        ChannelManager channels = new ChannelManager();
        // Today's pages are read, extended by an 04 page and saved back, so next has a page to
        // move to.
        List<Channel> pages = new ArrayList<Channel>(channels.getChannelListByDb(TestSupport.db(), today));
        Channel extra = new Channel();
        extra.setChannelDay(today);
        extra.setChannelPageNum("04");
        extra.setChannelPageName("副刊");
        pages.add(extra);
        channels.saveChannelList(TestSupport.db(), pages, today);
        pdf.findViewById(R.id.next_pdf).performClick();
        // Its data cannot be fetched: a failure toast shows and the corner is cleared rather than
        // left on 03.
        waitFor("the failure", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", cornerLabel(pdf));
        // Going back shows 03 again at once.
        pdf.findViewById(R.id.pre_pdf).performClick();
        assertEquals("03版", cornerLabel(pdf));

        // Back returns to the news list on the page last shown.
        pdf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(pdf).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("03", back.getStringExtra("intent.channel.pagenum.key"));

        // stored for this orientation: shown from the database at once
        PDFContentActivity again = TestSupport.start(PDFContentActivity.class, TestSupport.intent(
                PDFContentActivity.class, "intent.channel.date.key", today, "intent.channel.pagenum.key", "01"));
        // The label is checked without waiting because the image for this orientation is already
        // stored.
        assertEquals("01版", cornerLabel(again));
    }

    @Test
    public void historyShowsTheDaysAndOpensOne() {
        CoverActivity cover = ReadingTest.loadedCover();
        cover.findViewById(R.id.open_history_list).performClick();
        HistoryListActivity history = follow(cover, HistoryListActivity.class);
        FlowGallery gallery = (FlowGallery) history.findViewById(R.id.flow_gallery);
        waitFor("the gallery", () -> gallery.getVisibility() == View.VISIBLE);
        TextView title = (TextView) history.findViewById(R.id.history_title);
        // One day in milliseconds.
        long day = 24L * 60 * 60 * 1000;
        // the gallery starts on yesterday; the day before it, then today, are its neighbours
        waitFor("the title", () -> title.getText().toString().endsWith("昨天"));
        // The title is the date, the week day and a relative label, joined by full-width spaces.
        assertEquals(CommonUtils.date2String(new Date(System.currentTimeMillis() - day), "yyyy年MM月dd日") + "　"
                + CommonUtils.date2Week(new Date(System.currentTimeMillis() - day)) + "　昨天", title.getText().toString());
        // Positions are absolute: 70001 is the day before yesterday, 70006 today and 70002 three
        // days back.
        gallery.setSelection(70001);
        waitFor("the day before", () -> title.getText().toString().endsWith("前天"));
        gallery.setSelection(70006);
        waitFor("today", () -> title.getText().toString().endsWith("今天"));
        gallery.setSelection(70002);
        waitFor("three days ago", () -> title.getText().toString().endsWith(CommonUtils.date2Week(
                new Date(System.currentTimeMillis() - 3 * day))));

        // each cover carries its reflection below it
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
        // A height above width times 640/400 means the bitmap holds more than a cover of that
        // shape.
        assertTrue(shown.getHeight() > shown.getWidth() * 640 / 400);

        // The refresh ends with the gallery shown again.
        TestSupport.menu(history, R.id.menu_refresh);
        waitFor("the refresh", () -> gallery.getVisibility() == View.VISIBLE);

        // Opening today's cover starts the news list with the channel bar hidden.
        gallery.performItemClick(gallery.getSelectedView(), 70006, 70006);
        NewsListActivity list = follow(history, NewsListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.news_channel_bottom).getVisibility());
        waitFor("the articles", () -> NewsTest.articles(list) == 3);
        // Back finishes the list without starting another screen.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void historyOfSixDaysLoadsItsPicturesApartAndOpensEachDay() {
        NewspaperServer server = TestSupport.server();
        // With today unpublished the server lists six days; publishing is restored in finally.
        server.setTodayPublished(false);
        try {
            HistoryManager histories = new HistoryManager();
            List<History> days = histories.getHistoryListByWeb();
            assertEquals(6, days.size());
            histories.saveHistoryList(TestSupport.db(), days);
            // the pictures are fetched off the main thread: the gallery waits for them
            List<Runnable> pictures = TestSupport.holdTasks();
            HistoryListActivity history = TestSupport.start(HistoryListActivity.class, TestSupport.intent(HistoryListActivity.class));
            FlowGallery gallery = (FlowGallery) history.findViewById(R.id.flow_gallery);
            assertEquals(View.GONE, gallery.getVisibility());
            // The gallery stays hidden until the held picture tasks are released.
            TestSupport.release(pictures);
            waitFor("the gallery", () -> gallery.getVisibility() == View.VISIBLE);

            // the gallery goes round the six days: yesterday, the newest, comes sixth
            TextView title = (TextView) history.findViewById(R.id.history_title);
            // 70007 lands on yesterday, which is the sixth day of the list.
            gallery.setSelection(70007);
            waitFor("yesterday", () -> title.getText().toString().endsWith("昨天"));
            gallery.performItemClick(gallery.getSelectedView(), 70006, 70006);
            Intent day = shadowOf(history).getNextStartedActivity();
            assertEquals(days.get(5).getHistoryDay(), day.getStringExtra("intent.channel.date.key"));
        } finally {
            server.setTodayPublished(true);
        }
    }

    /**
     * The favorites ListView of a favorite list screen.
     */
    static ListView favorites(FavoriteListActivity list) {
        return (ListView) list.findViewById(R.id.favorite_list_listview);
    }

    @Test
    public void favoritesListOpenAndDelete() throws InterruptedException {
        // With no favorites the empty notice shows and the edit button is hidden.
        FavoriteListActivity empty = TestSupport.start(FavoriteListActivity.class, TestSupport.intent(FavoriteListActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.favorite_list_norecord).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.edit).getVisibility());

        NewsListActivity news = NewsTest.newsList();
        // The last article marked has the latest time, so the list shows rows 3, 2, 1 from the
        // top.
        for (int row = 1; row <= 3; row++) {
            NewsTest.article(news, row).findViewById(R.id.favorite).performClick();
            Thread.sleep(1000); // favorites keep their time in whole seconds
        }
        TestSupport.menu(news, R.id.menu_my_collect);
        FavoriteListActivity list = follow(news, FavoriteListActivity.class);
        ListView rows = favorites(list);
        assertEquals(3, rows.getAdapter().getCount());
        String today = ReadingTest.today("yyyyMMdd");
        assertEquals("社区图书馆延长开放时间", ((TextView) rows.getChildAt(0).findViewById(R.id.favorite_list_item_title)).getText());
        // The second row is row 2's story, so its id ends in 0102.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(today + "0102", shadowOf(list).getNextStartedActivity().getStringExtra("intent.news.newsid.key"));

        list.findViewById(R.id.edit).performClick();
        FavoriteEditListActivity edit = follow(list, FavoriteEditListActivity.class);
        ListView editRows = (ListView) edit.findViewById(R.id.favorite_list_e_listview);
        // Ticking the first row and deleting removes one favorite and finishes the edit screen.
        // The reopened list then has two.
        editRows.getChildAt(0).findViewById(R.id.favorite_list_e_item_checkbox).performClick();
        edit.findViewById(R.id.edit).performClick();
        assertEquals("成功删除1条收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        FavoriteListActivity back = TestSupport.start(FavoriteListActivity.class, TestSupport.intent(FavoriteListActivity.class));
        assertEquals(2, favorites(back).getAdapter().getCount());

        back.findViewById(R.id.edit).performClick();
        FavoriteEditListActivity all = follow(back, FavoriteEditListActivity.class);
        ((CheckBox) all.findViewById(R.id.favorite_list_e_selectall)).performClick();
        // Select-all then delete removes the remaining two, and the empty notice returns.
        all.findViewById(R.id.edit).performClick();
        assertEquals("成功删除2条收藏", ShadowToast.getTextOfLatestToast());
        FavoriteListActivity none = TestSupport.start(FavoriteListActivity.class, TestSupport.intent(FavoriteListActivity.class));
        assertEquals(View.VISIBLE, none.findViewById(R.id.favorite_list_norecord).getVisibility());
    }

    @Test
    public void favoritesEditKeepsEachTickWithItsArticleOnALongList() {
        // Twelve favorites with times 100 to 111 are saved straight to the database, so fav11 is
        // the newest and listed first.
        FavoriteManager favorites = new FavoriteManager();
        List<News> stored = new ArrayList<News>();
        for (int i = 0; i < 12; i++) {
            News news = new News();
            news.setNewsNsId("fav" + i);
            news.setNewsTitle("收藏的文章 " + i);
            stored.add(news);
            Favorite fav = new Favorite();
            fav.setFavoriteNewsId("fav" + i);
            fav.setFavoriteTime(100 + i);
            favorites.saveFavorite(TestSupport.db(), fav);
        }
        // Their stories are stored too, since favorites whose story is not stored are not listed.
        new NewsManager().saveNewsList(TestSupport.db(), stored, "2000-01-03", "01");

        FavoriteEditListActivity edit = TestSupport.start(FavoriteEditListActivity.class, TestSupport.intent(FavoriteEditListActivity.class));
        ListView rows = (ListView) edit.findViewById(R.id.favorite_list_e_listview);
        // Fewer than 12 rows are laid out, so rows are reused while scrolling.
        assertTrue(rows.getChildCount() < 12);
        // Ticks the first row (fav11) and scrolls to the end. No reused row may carry that tick.
        rows.getChildAt(0).findViewById(R.id.favorite_list_e_item_checkbox).performClick();
        TestSupport.scrollToEnd(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertFalse(((CheckBox) rows.getChildAt(i).findViewById(R.id.favorite_list_e_item_checkbox)).isChecked());
        }
        // Only fav11 is deleted.
        edit.findViewById(R.id.edit).performClick();
        assertEquals("成功删除1条收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(favorites.isFavoriteExist(TestSupport.db(), "fav11"));

        // select-all reaches the rows not shown yet
        FavoriteEditListActivity all = TestSupport.start(FavoriteEditListActivity.class, TestSupport.intent(FavoriteEditListActivity.class));
        ((CheckBox) all.findViewById(R.id.favorite_list_e_selectall)).performClick();
        // Select-all ticks all 11 remaining, including rows never shown.
        all.findViewById(R.id.edit).performClick();
        assertEquals("成功删除11条收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites.getFavoriteList(TestSupport.db()).size());
    }
}
