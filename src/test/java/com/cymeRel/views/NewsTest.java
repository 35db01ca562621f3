package com.cymeRel.views;

import static com.cymeRel.TestSupport.follow;
import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The news list, the article page and the menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    static ListView newsRows(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.news_list_listview)).getRefreshableView();
    }

    static int articles(Activity list) {
        // The adapter also counts the pull-to-refresh header and footer, hence the 2 subtracted.
        return newsRows(list).getAdapter().getCount() - 2;
    }

    /** The news list of today's page 01, reached from the cover as a reader does. */
    static NewsListActivity newsList() {
        CoverActivity cover = ReadingTest.loadedCover();
        cover.findViewById(R.id.open_news_list).performClick();
        NewsListActivity list = follow(cover, NewsListActivity.class);
        // Page 01 of the stub server has 3 articles.
        waitFor("the articles", () -> articles(list) == 3);
        return list;
    }

    static String pageName(Activity list) {
        return ((TextView) list.findViewById(R.id.channel_pagenname)).getText().toString();
    }

    /**
     * Only laid-out children are searched, so the row must be on screen; otherwise this throws.
     */
    static View row(ListView list, Object tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + tag);
    }

    @Test
    public void newsListShowsStoresAndSwitchesPages() {
        NewsListActivity list = newsList();
        String today = ReadingTest.today("yyyy-MM-dd");
        assertEquals("01版 要闻", pageName(list));
        assertEquals(3, new NewsManager().getNewsListByDb(TestSupport.db(), today, "01").size());
        // The volume key is not consumed and goes on to the system.
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        ListView pages = ((PullToRefreshListView) list.findViewById(R.id.news_page_channel_listview)).getRefreshableView();
        row(pages, "02").performClick();
        waitFor("page 02", () -> pageName(list).equals("02版 经济") && articles(list) == 2);

        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.news_list_listview);
        TestSupport.drag(newsRows(list), 10, 400);
        assertTrue(pull.isRefreshing());
        waitFor("the refresh", () -> !pull.isRefreshing());

        ListView rows = newsRows(list);
        // Position 0 is the header, so position 1 is the first article: its id is the date without
        // dashes plus "0201".
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(today.replace("-", "") + "0201", article.getStringExtra("intent.news.newsid.key"));

        // Menu entries and the screens they open are paired by index.
        int[] entries = { R.id.open_pdf, R.id.open_history_list, R.id.open_wap, R.id.open_channel_list };
        Class<?>[] screens = { PDFContentActivity.class, HistoryListActivity.class, PeopleWapActivity.class,
                CoverActivity.class };
        for (int i = 0; i < entries.length; i++) {
            list.findViewById(entries[i]).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // the next visit reads the day's pages and articles back from the database at once
        NewsListActivity again = TestSupport.start(NewsListActivity.class, TestSupport.intent(NewsListActivity.class,
                "intent.channel.date.key", today, "intent.channel.pagenum.key", "01"));
        assertEquals(3, articles(again));
    }

    @Test
    public void newsListWithoutADayOpensTheNewestStoredDayOffline() {
        HistoryManager histories = new HistoryManager();
        List<History> days = histories.getHistoryListByWeb();
        String yesterday = days.get(1).getHistoryDay();
        ChannelManager channels = new ChannelManager();
        // Stores yesterday's channels and page 02 only, and the history without today, so
        // yesterday is the newest stored day.
        channels.saveChannelList(TestSupport.db(), channels.getChannelListByWeb(yesterday), yesterday);
        NewsManager news = new NewsManager();
        news.saveNewsList(TestSupport.db(), news.getNewsListByWeb(yesterday, "02"), yesterday, "02");
        histories.saveHistoryList(TestSupport.db(), days.subList(1, days.size()));
        TestSupport.offline();

        // opened as the new-paper notification opens it, with no day
        NewsListActivity list = TestSupport.start(NewsListActivity.class, TestSupport.intent(NewsListActivity.class, "position", "0"));
        ListView pages = ((PullToRefreshListView) list.findViewById(R.id.news_page_channel_listview)).getRefreshableView();
        row(pages, "02").performClick();
        // Read straight from the database, so no wait is needed while offline.
        assertEquals("02版 经济", pageName(list));
        assertEquals(2, articles(list));
    }

    static NewsContentActivity article(NewsListActivity list, int row) {
        ListView rows = newsRows(list);
        // The position is passed as both position and id, and row 0 is the header.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return TestSupport.follow(list, NewsContentActivity.class);
    }

    static WebView page(NewsContentActivity content) {
        return (WebView) ((android.widget.ViewSwitcher) content.findViewById(R.id.news_content_switcher))
                .getCurrentView().findViewById(R.id.detail_page_webview1);
    }

    /** What the article page gets through its "news" interface, as the page's script asks. */
    static Object js(NewsContentActivity content, String method) {
        Object news = shadowOf(page(content)).getJavascriptInterface("news");
        try {
            // setAccessible lets invoke reach a public method declared in a class that is not
            // itself public.
            java.lang.reflect.Method m = news.getClass().getMethod(method);
            m.setAccessible(true);
            return m.invoke(news);
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static String lastScript(NewsContentActivity content) {
        // This is either the page asset URL or the latest "javascript:" call made on the page.
        return shadowOf(page(content)).getLastLoadedUrl();
    }

    @Test
    public void articlePageGetsTheArticleAndItsPictures() {
        NewsContentActivity content = article(newsList(), 1);
        assertEquals("file:///android_asset/shownews.html", lastScript(content));
        assertEquals("全市冬季供暖工作全面启动", js(content, "getTitle"));
        assertEquals("各区供热管网完成检修", js(content, "getSubTitle"));
        assertEquals(ReadingTest.today("yyyy-MM-dd"), js(content, "getTime"));
        assertEquals("作者: 本报记者 李明", js(content, "getAuthor"));
        // The default font size is 20.0px.
        assertEquals("20.0px", js(content, "getFontSize"));
        String body = (String) js(content, "getBody");
        // Each of the two pictures gets a placeholder, numbered from 0.
        assertTrue(body.contains("id=\"imgcontent0\"") && body.contains("id=\"imgcontent1\""));
        assertTrue(body.contains("供热部门介绍"));
        waitFor("the pictures", () -> lastScript(content).startsWith("javascript:resizePic("));

        js(content, "getComments");
        waitFor("the comments", () -> lastScript(content).startsWith("javascript:setComments("));
        // Splitting on "comment_item" gives 4 parts, which means 3 items.
        assertEquals(4, lastScript(content).split("comment_item").length);
        assertTrue(lastScript(content).contains("getMoreComments()"));

        // offline, a stored article still shows on its page
        TestSupport.offline();
        String today = ReadingTest.today("yyyy-MM-dd");
        NewsContentActivity offline = TestSupport.start(NewsContentActivity.class, TestSupport.intent(NewsContentActivity.class,
                "intent.channel.date.key", today, "intent.channel.pagenum.key", "01",
                "intent.news.newsid.key", today.replace("-", "") + "0101"));
        assertEquals("file:///android_asset/shownews.html", lastScript(offline));
        assertEquals("全市冬季供暖工作全面启动", js(offline, "getTitle"));
    }

    @Test
    public void aPictureThatFailsToDownloadLeavesTheArticleStanding() {
        // The story exists only in the database, so the page is built from the stored row.
        News news = new News();
        news.setNewsNsId("broken1");
        news.setNewsNsDate("2000-01-03");
        news.setNewsPageNum("01");
        news.setNewsContent("<br/><br/>正文");
        news.setNewsPicCount("2");
        // the first picture is not on the server; the second, downloaded after it, shows it was handled
        news.setNewsPicUrl("http://mobile.app.example:81/missing.png#http://mobile.app.example:81/img/40/30/broken1.png");
        new NewsManager().saveNewsList(TestSupport.db(), Arrays.asList(news), "2000-01-03", "01");
        NewsContentActivity content = TestSupport.start(NewsContentActivity.class, TestSupport.intent(NewsContentActivity.class,
                "intent.channel.date.key", "2000-01-03", "intent.channel.pagenum.key", "01", "intent.news.newsid.key", "broken1"));
        js(content, "getBody");
        // Only the call for the second picture is awaited. It arrives only if the failure of the
        // first did not stop the chain.
        waitFor("the second picture", () -> lastScript(content).equals("javascript:resizePic(360,270,1)"));
    }

    @Test
    public void fontSizeStopsAtItsBounds() {
        NewsContentActivity content = article(newsList(), 1);
        View bigger = content.findViewById(R.id.font_size_add);
        View smaller = content.findViewById(R.id.font_size_sub);
        // Steps are 2px: 20 to 22 to 24. A third press at 24 only shows the maximum-size message.
        bigger.performClick();
        bigger.performClick();
        assertEquals("24.0px", js(content, "getFontSize"));
        bigger.performClick();
        assertEquals(content.getString(R.string.news_content_tx_maxsize), ShadowToast.getTextOfLatestToast());
        // Four presses step down 22, 20, 18, and the fourth stops at 18 with the minimum-size
        // message.
        for (int i = 0; i < 4; i++) {
            smaller.performClick();
        }
        assertEquals("18.0px", js(content, "getFontSize"));
        assertEquals(content.getString(R.string.news_content_tx_minsize), ShadowToast.getTextOfLatestToast());
        // The size is kept in the preferences, not only on the page.
        assertEquals(18f, PreferenceManager.getDefaultSharedPreferences(content).getFloat("news.content.tx.size", 0), 0);
    }

    @Test
    public void flingAndThePopupMoveBetweenThePagesArticles() {
        NewsContentActivity content = article(newsList(), 1);
        WebView first = page(content);
        // Picture tasks are held until after the fling, so their results arrive once another
        // article is shown.
        List<Runnable> pictures = TestSupport.holdTasks();
        js(content, "getBody");
        TestSupport.fling(content, 300, 20);
        assertEquals("城市公交新增十条夜间线路", js(content, "getTitle"));
        // the pictures asked for before the swipe go to the article they belong to
        TestSupport.release(pictures);
        waitFor("the first article's pictures", () -> shadowOf(first).getLastLoadedUrl().startsWith("javascript:resizePic("));
        // The current page shows only its asset; the held pictures did not land on it.
        assertEquals("file:///android_asset/shownews.html", lastScript(content));
        // A fling from left to right goes back. From the first article a further one shows the "no
        // more" message.
        TestSupport.fling(content, 20, 300);
        assertEquals("全市冬季供暖工作全面启动", js(content, "getTitle"));
        TestSupport.fling(content, 20, 300);
        assertEquals(content.getString(R.string.news_nomore_text), ShadowToast.getTextOfLatestToast());

        content.findViewById(R.id.news_btn).performClick();
        // Waits until the popup has laid out enough rows for the tag lookup.
        waitFor("the popup", () -> TestSupport.popupList().getChildCount() >= 4);
        ListView popup = TestSupport.popupList();
        row(popup, ReadingTest.today("yyyyMMdd") + "0103").performClick();
        assertEquals("社区图书馆延长开放时间", js(content, "getTitle"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSideListSwitchesTheArticle() {
        String today = ReadingTest.today("yyyy-MM-dd");
        // Opening the list first stores the day's articles before the content screen is started
        // directly.
        newsList();
        NewsContentActivity content = TestSupport.start(NewsContentActivity.class, TestSupport.intent(
                NewsContentActivity.class, "intent.channel.date.key", today, "intent.channel.pagenum.key", "01",
                "intent.news.newsid.key", today.replace("-", "") + "0101"));
        ListView side = ((PullToRefreshListView) content.findViewById(R.id.news_page_content_listview)).getRefreshableView();
        waitFor("the side list", () -> side.getChildCount() >= 4);
        row(side, today.replace("-", "") + "0102").performClick();
        assertEquals("城市公交新增十条夜间线路", js(content, "getTitle"));
    }

    @Test
    public void favoriteButtonAddsAndRemoves() {
        NewsContentActivity content = article(newsList(), 1);
        ImageView favorite = (ImageView) content.findViewById(R.id.favorite);
        // The icon starts as favorite_added, the first click adds and shows favorite, and the
        // second removes it.
        assertEquals(R.drawable.favorite_added, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        favorite.performClick();
        assertEquals(content.getString(R.string.favorite_opt_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        favorite.performClick();
        assertEquals(content.getString(R.string.favorite_opt_del_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_added, shadowOf(favorite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuRefreshesOpensAndExits() {
        NewsListActivity list = newsList();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.news_list_listview);
        TestSupport.menu(list, R.id.menu_refresh);
        assertTrue(pull.isRefreshing());
        waitFor("the refresh", () -> !pull.isRefreshing());
        assertEquals(3, articles(list));
        TestSupport.menu(list, R.id.menu_my_collect);
        follow(list, FavoriteListActivity.class);
        TestSupport.menu(list, R.id.menu_setting);
        follow(list, SettingActivity.class);

        ChannelManager channels = new ChannelManager();
        Channel old = new Channel();
        old.setChannelDay("2000-01-01");
        old.setChannelPageNum("01");
        // A channel from an old day, which the exit clean-up is expected to delete.
        channels.saveChannelList(TestSupport.db(), Arrays.asList(old), "2000-01-01");
        // favorites keep their time in seconds: one from eight days ago goes, today's stays
        FavoriteManager favorites = new FavoriteManager();
        // Eight days is 8 * 86400 = 691200 seconds, which the int time holds.
        long now = System.currentTimeMillis() / 1000;
        for (String[] f : new String[][] { { "oldFavorite", String.valueOf(now - 8 * 86400) }, { "newFavorite", String.valueOf(now) } }) {
            Favorite fav = new Favorite();
            fav.setFavoriteNewsId(f[0]);
            fav.setFavoriteTime(Integer.parseInt(f[1]));
            favorites.saveFavorite(TestSupport.db(), fav);
        }
        CoverActivity cover = ReadingTest.loadedCover();
        TestSupport.menu(cover, R.id.menu_exit);
        // Exit asks first; only the positive button finishes the cover.
        assertFalse(cover.isFinishing());
        TestSupport.press(TestSupport.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(cover.isFinishing());
        // The clean-up runs after the screen finishes, so it is waited for.
        waitFor("old data deleted", () -> channels.getChannelListByDb(TestSupport.db(), "2000-01-01").isEmpty());
        // Today's channels survive the clean-up.
        assertEquals(3, channels.getChannelListByDb(TestSupport.db(), ReadingTest.today("yyyy-MM-dd")).size());
        assertFalse(favorites.isFavoriteExist(TestSupport.db(), "oldFavorite"));
        assertTrue(favorites.isFavoriteExist(TestSupport.db(), "newFavorite"));
    }
}
