/*
 * Checks the SQLite-backed managers and the SAX handlers. Each test uses the database that
 * TestSupport.db() returns in @Before. The channel, news and comment builders fill only the fields
 * the assertions depend on. Tests save lists through a manager and read them back to check per-day
 * replacement, ordering, neighbour lookups and paging. The PDF test turns hot-area point maps into
 * text and back before storing page images per orientation. The handler test feeds literal XML
 * through a namespace-aware SAX reader and inspects what each handler collects.
 */
package com.cymeRel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.TestSupport;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.Comment;
import com.cymeRel.entity.Favorite;
import com.cymeRel.entity.History;
import com.cymeRel.entity.News;
import com.cymeRel.entity.PdfImage;
import com.cymeRel.manager.handler.xml.BaseHandler;
import com.cymeRel.manager.handler.xml.ChannelListHandler;
import com.cymeRel.manager.handler.xml.CommentListHandler;
import com.cymeRel.manager.handler.xml.HistoryListHandler;
import com.cymeRel.manager.handler.xml.NewsListHandler;
import com.cymeRel.manager.handler.xml.PdfImageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/** The rules that the managers and the XML handlers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * Database handle shared by the test methods; open() sets it before each test, so it is never
     * null when a manager is called.
     */
    private SQLiteDatabase db;

    @Before
    public void open() {
        db = TestSupport.db();
    }

    /**
     * Builds a channel for one day and page number. The page name comes from the number, so
     * channel(d, "02") is named "page 02", which the lookup assertion below relies on.
     */
    private static Channel channel(String day, String num) {
        Channel c = new Channel();
        c.setChannelDay(day);
        c.setChannelPageNum(num);
        c.setChannelPageName("page " + num);
        return c;
    }

    /**
     * Builds a story with only its id, title ("title " plus the id), date and page number set.
     */
    private static News news(String id, String day, String page) {
        News n = new News();
        n.setNewsNsId(id);
        n.setNewsTitle("title " + id);
        n.setNewsNsDate(day);
        n.setNewsPageNum(page);
        return n;
    }

    /**
     * Builds a comment on news "n1" with message "m" plus the id. Callers pass eight-digit
     * zero-padded ids, so text order matches numeric order: "00000025" sorts above "00000005".
     */
    private static Comment comment(String id) {
        Comment c = new Comment();
        c.setNewsId("n1");
        c.setCommentId(id);
        c.setMessage("m" + id);
        return c;
    }

    @Test
    public void channelsAreKeptPerDayInPageOrderWithTheirNeighbours() {
        ChannelManager m = new ChannelManager();
        // Day 11 gets one page. Day 12 is saved twice, so the second save must replace the first
        // rather than add to it: three rows, not five.
        m.saveChannelList(db, Arrays.asList(channel("2026-12-11", "01")), "2026-12-11");
        m.saveChannelList(db, Arrays.asList(channel("2026-12-12", "09"), channel("2026-12-12", "01")), "2026-12-12");
        // saving a day again replaces that day only
        m.saveChannelList(db, Arrays.asList(channel("2026-12-12", "02"), channel("2026-12-12", "01"),
                channel("2026-12-12", "03")), "2026-12-12");
        // Rows come back sorted by page number, not in save order: 02, 01, 03 reads back as 01,
        // 02, 03.
        List<Channel> list = m.getChannelListByDb(db, "2026-12-12");
        assertEquals(3, list.size());
        assertEquals("01", list.get(0).getChannelPageNum());
        assertEquals("03", list.get(2).getChannelPageNum());
        // The other day's single row survives the re-save of day 12.
        assertEquals(1, m.getChannelListByDb(db, "2026-12-11").size());
        assertEquals("page 02", m.getChannelByDb(db, "2026-12-12", "02").getChannelPageName());
        // Direction 1 steps to the next page number and direction 0 to the previous one; from 02
        // that gives 03 and 01.
        assertEquals("03", m.getChannelNearByDb(db, "2026-12-12", "02", 1).getChannelPageNum());
        assertEquals("01", m.getChannelNearByDb(db, "2026-12-12", "02", 0).getChannelPageNum());
        // At either end of the day there is no neighbour, so null comes back and nothing wraps
        // around.
        assertNull(m.getChannelNearByDb(db, "2026-12-12", "03", 1));
        assertNull(m.getChannelNearByDb(db, "2026-12-12", "01", 0));
    }

    @Test
    public void newsKeepTheirOrderAndStepToThePreviousAndNextStory() {
        NewsManager m = new NewsManager();
        // The two saves for the same day and page are meant to replace each other. Page 02 is kept
        // apart, so page 01 counts the three stories of the second save.
        m.saveNewsList(db, Arrays.asList(news("a", "2026-12-12", "01"), news("b", "2026-12-12", "01")),
                "2026-12-12", "01");
        List<News> page = Arrays.asList(news("c", "2026-12-12", "01"), news("d", "2026-12-12", "01"),
                news("e", "2026-12-12", "01"));
        m.saveNewsList(db, page, "2026-12-12", "01");
        m.saveNewsList(db, Arrays.asList(news("x", "2026-12-12", "02")), "2026-12-12", "02");
        assertEquals(3, m.getNewsCountByDb(db, "2026-12-12", "01"));
        // Story a was dropped by the replacement, so looking it up gives null.
        assertNull(m.getNewsContentByDb(db, "2026-12-12", "01", "a"));
        News d = m.getNewsContentByDb(db, "2026-12-12", "01", "d");
        // The order is the zero-based position in the saved list: c is 0, d is 1, e is 2.
        assertEquals(1, d.getNewsOrder());
        // From d at order 1, direction 1 gives order 2 (e) and direction 0 gives order 0 (c).
        assertEquals("e", m.getNearByNewsByDb(db, 1, d).getNewsNsId());
        assertEquals("c", m.getNearByNewsByDb(db, 0, d).getNewsNsId());
        // e is last and c is first on the page, so stepping past either end gives null.
        assertNull(m.getNearByNewsByDb(db, 1, m.getNewsContentByDb(db, "2026-12-12", "01", "e")));
        assertNull(m.getNearByNewsByDb(db, 0, m.getNewsContentByDb(db, "2026-12-12", "01", "c")));
    }

    @Test
    public void commentsPageByCommentIdNewestFirst() {
        CommentManager m = new CommentManager();
        List<Comment> first = new ArrayList<Comment>();
        for (int i = 1; i <= 25; i++) {
            first.add(comment(String.format("%08d", i)));
        }
        // false replaces what is stored for n1; the block below shows that true appends.
        m.saveCommentList(db, first, "n1", false);
        // A start id of "0" asks for the first page. Newest first, the 20 rows run from 00000025
        // down to 00000006.
        List<Comment> page1 = m.getCommentListByDb(db, "n1", "0", 20);
        assertEquals(20, page1.size());
        assertEquals("00000025", page1.get(0).getCommentId());
        // The next page starts below the last id shown (00000006), leaving five rows from 00000005
        // down.
        List<Comment> page2 = m.getCommentListByDb(db, "n1", page1.get(19).getCommentId(), 20);
        assertEquals(5, page2.size());
        assertEquals("00000005", page2.get(0).getCommentId());
        // appending keeps the rows, a fresh first page replaces them
        m.saveCommentList(db, Arrays.asList(comment("00000030")), "n1", true);
        // 25 stored plus one appended makes 26 rows; asking for 21 caps the page at 21.
        assertEquals(21, m.getCommentListByDb(db, "n1", "0", 21).size());
        m.saveCommentList(db, Arrays.asList(comment("00000031")), "n1", false);
        // A non-appending save leaves only 00000031.
        assertEquals(1, m.getCommentListByDb(db, "n1", "0", 20).size());
    }

    @Test
    public void favoritesListStoredArticlesNewestFirst() {
        // Only a and b exist as stored news; the favorite for "gone" points at no stored story.
        new NewsManager().saveNewsList(db, Arrays.asList(news("a", "2026-12-12", "01"), news("b", "2026-12-12", "01")),
                "2026-12-12", "01");
        FavoriteManager m = new FavoriteManager();
        // Each pair is a news id and a favorite time. The times rise, so b (200) is newer than a
        // (100).
        for (String[] f : new String[][] { { "a", "100" }, { "b", "200" }, { "gone", "300" } }) {
            Favorite fav = new Favorite();
            fav.setFavoriteNewsId(f[0]);
            fav.setFavoriteTime(Integer.parseInt(f[1]));
            // saveFavorite reports true even for an id with no stored story.
            assertTrue(m.saveFavorite(db, fav));
        }
        List<News> list = m.getFavoriteList(db);
        // Only favorites whose story is stored come back, so "gone" drops out. b is listed first
        // as the newest.
        assertEquals(2, list.size());
        assertEquals("b", list.get(0).getNewsNsId());
        assertTrue(m.isFavoriteExist(db, "a"));
        m.delFavorite(db, "a");
        assertFalse(m.isFavoriteExist(db, "a"));
        assertEquals(1, m.getFavoriteList(db).size());
    }

    @Test
    public void pdfAreasGoToTextAndBackAndAreKeptPerOrientation() {
        PdfImageManager m = new PdfImageManager();
        Map<String, List<String[]>> areas = new LinkedHashMap<String, List<String[]>>();
        // n1 holds three well-formed x,y points.
        areas.put("n1", Arrays.asList(new String[] { "0", "0" }, new String[] { "10", "0" }, new String[] { "10", "5" }));
        // n2 holds a one-coordinate point between two full ones.
        areas.put("n2", Arrays.<String[]>asList(new String[] { "1", "2" }, new String[] { "3" }, new String[] { "4", "5" }));
        String text = m.transPointsMap2Str(areas);
        // Entries are joined by |, each as id:points. Points are split by ; and coordinates by ,.
        // n2's {"3"} is dropped, leaving 1,2;4,5.
        assertEquals("n1:0,0;10,0;10,5|n2:1,2;4,5", text);
        Map<String, List<String[]>> back = m.transStr2PointsMap(text);
        assertEquals(2, back.size());
        assertEquals("10", back.get("n1").get(2)[0]);
        // An empty map gives "", and "" parses back to an empty map.
        assertEquals("", m.transPointsMap2Str(new LinkedHashMap<String, List<String[]>>()));
        assertTrue(m.transStr2PointsMap("").isEmpty());

        // Orientation 1 is saved twice and the second save still reports true. Orientation 2 is
        // stored apart from 1.
        for (String orientation : new String[] { "1", "2", "1" }) {
            PdfImage img = new PdfImage();
            img.setDate("2026-12-12");
            img.setPageNum("01");
            img.setOrientation(orientation);
            img.setImageUrl("http://img/" + orientation);
            img.setAreas(areas);
            assertTrue(m.savePdfImage(db, img));
        }
        // Orientation 2 returns its own URL, and its areas are parsed back from storage: n2 keeps
        // two points after the drop.
        PdfImage landscape = m.getPdfImageByDb(db, "2026-12-12", "01", "2");
        assertEquals("http://img/2", landscape.getImageUrl());
        assertEquals(2, landscape.getAreas().get("n2").size());
        assertNull(m.getPdfImageByDb(db, "2026-12-12", "02", "1"));
    }

    /**
     * Runs one SAX parse of the literal XML with the handler as content handler. It returns the
     * handler so the caller can read what it collected. Namespace awareness is on, so the handler
     * receives local element names.
     */
    private static BaseHandler parse(BaseHandler handler, String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void handlersReadTheServersDocuments() throws Exception {
        // The first ITEM is complete and the second holds only a page number; both still become
        // channels.
        List<?> channels = parse(new ChannelListHandler(), "<xml><ITEM><PAGENUM>01</PAGENUM><PAGENAME>要闻</PAGENAME>"
                + "<PUBDATA>2026-12-12</PUBDATA><imageURL>http://i/1\n.png</imageURL><NEWSCOUNT>3</NEWSCOUNT></ITEM>"
                + "<ITEM><PAGENUM>02</PAGENUM></ITEM></xml>").getObjectList();
        assertEquals(2, channels.size());
        Channel c = (Channel) channels.get(0);
        assertEquals("要闻", c.getChannelPageName());
        // The handler removes the line break inside the image URL.
        assertEquals("http://i/1.png", c.getChannelImage());
        assertEquals("3", c.getChannelNewsCount());

        // CDATA keeps the & and the <br/> as plain text. PAGENUM and PAGENAME sit nested inside
        // PDFCONTENT.
        List<?> news = parse(new NewsListHandler(), "<xml><ITEM><NSID>n1</NSID><TITLE><![CDATA[A & B]]></TITLE>"
                + "<CONTENT><![CDATA[one<br/>two]]></CONTENT><PDFCONTENT><PAGENUM>01</PAGENUM><PAGENAME>要闻</PAGENAME>"
                + "</PDFCONTENT><GRADE>4.5</GRADE></ITEM><ITEM><NSID>n2</NSID></ITEM></xml>").getObjectList();
        News n1 = (News) news.get(0);
        assertEquals("A & B", n1.getNewsTitle());
        assertEquals("one<br/>two", n1.getNewsContent());
        assertEquals("01", n1.getNewsPageNum());
        assertEquals("4.5", n1.getNewsGrade());
        // A story with no GRADE reads "0.0".
        assertEquals("0.0", ((News) news.get(1)).getNewsGrade());

        // Comments nest under items that carry the news id. Each comment takes the nsid of its
        // enclosing item, and the three comments across two items come out as one flat list.
        List<?> comments = parse(new CommentListHandler(), "<xml><comments><item><nsid>n1</nsid>"
                + "<comment><cmtid>00000002</cmtid><author>甲</author><message>line1\nline2</message></comment>"
                + "<comment><cmtid>00000001</cmtid></comment></item>"
                + "<item><nsid>n2</nsid><comment><cmtid>00000003</cmtid></comment></item></comments></xml>").getObjectList();
        assertEquals(3, comments.size());
        Comment first = (Comment) comments.get(0);
        assertEquals("n1", first.getNewsId());
        // Line breaks in a message are turned into <br/>.
        assertEquals("line1<br/>line2", first.getMessage());
        assertEquals("n1", ((Comment) comments.get(1)).getNewsId());
        assertEquals("n2", ((Comment) comments.get(2)).getNewsId());

        List<?> days = parse(new HistoryListHandler(), "<xml><ITEM><DATE>2026-12-12</DATE><WEEK>星期六</WEEK>"
                + "<imageURL>http://i/c.png</imageURL></ITEM></xml>").getObjectList();
        assertEquals("星期六", ((History) days.get(0)).getHistoryWeek());

        // PdfImageHandler yields a single image, read through getObject. Its areas map news ids to
        // point arrays parsed from the POINTS text.
        PdfImage pdf = (PdfImage) parse(new PdfImageHandler(), "<xml><ITEM><IMG>http://i/p.png</IMG><AREAS>"
                + "<AREA><NEWSID>n1</NEWSID><POINTS>0,0;10,0;10,5</POINTS></AREA>"
                + "<AREA><NEWSID>n2</NEWSID><POINTS>0,5;10,5</POINTS></AREA></AREAS></ITEM></xml>").getObject();
        assertEquals("http://i/p.png", pdf.getImageUrl());
        assertEquals(3, pdf.getAreas().get("n1").size());
        // n2's second point is 10,5, so its y is "5".
        assertEquals("5", pdf.getAreas().get("n2").get(1)[1]);
    }
}
