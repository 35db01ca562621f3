/*
 * Covers comments posted and paged from the article page and from the comment list, and feedback
 * sent to the server. Articles are opened through NewsTest helpers. Later screens are reached by
 * following the activity each screen starts. Every action is checked on screen (toasts,
 * visibility, rows shown) and against the comments or feedbacks the stub server stored.
 */
package com.cymeRel.views;

import static com.cymeRel.TestSupport.follow;
import static com.cymeRel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymeRel.TestSupport;
import com.cymeRel.entity.Comment;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.NewspaperServer;

/** Comments, from the article page and the comment list, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Stub server, queried for the comments and feedbacks it has stored.
     */
    private NewspaperServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The pull-to-refresh list wraps the comment adapter in a HeaderViewListAdapter, so the
     * wrapped adapter is unwrapped before its comment list is read.
     */
    @SuppressWarnings("unchecked")
    static List<Comment> shown(CommentListActivity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.comment_list_listview)).getRefreshableView();
        return ((com.cymeRel.views.adapter.CommentListViewAdapter) ((android.widget.HeaderViewListAdapter) rows
                .getAdapter()).getWrappedAdapter()).getCommentList();
    }

    @Test
    public void commentListPagesPullsAndTakesANewComment() {
        NewsContentActivity content = NewsTest.article(NewsTest.newsList(), 1);
        // The article at row 1 has today's yyyyMMdd followed by 0101 as its id.
        String nsid = ReadingTest.today("yyyyMMdd") + "0101";
        // Runs the page's more-comments script hook, which opens the comment list.
        NewsTest.js(content, "getMoreComments");
        CommentListActivity list = follow(content, CommentListActivity.class);
        // The first page holds 20 rows in the server's stored order.
        waitFor("the first comments", () -> shown(list).size() == 20);
        List<NewspaperServer.Comment> kept = server.comments(nsid);
        assertEquals(kept.get(0).id, shown(list).get(0).getCommentId());
        assertEquals(kept.get(19).id, shown(list).get(19).getCommentId());

        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.comment_list_listview);
        ListView rows = pull.getRefreshableView();
        // Scrolling to the end loads the rest of the server's comments.
        TestSupport.scrollToEnd(rows);
        waitFor("the next comments", () -> shown(list).size() == kept.size());
        assertEquals(kept.get(kept.size() - 1).id, shown(list).get(kept.size() - 1).getCommentId());

        // a pull on the footer past the last comment finds no more
        TestSupport.drag(rows, 400, 10);
        // The footer pull ends without adding rows.
        waitFor("the footer", () -> !pull.isRefreshing());
        assertEquals(kept.size(), shown(list).size());

        ((EditText) list.findViewById(R.id.comment_edit_tx)).setText(" ");
        // A blank message is refused with the too-short toast and never reaches the server.
        list.findViewById(R.id.comment_submit_btn).performClick();
        assertEquals(list.getString(R.string.comment_tooshort), ShadowToast.getTextOfLatestToast());
        assertEquals(kept.size(), server.comments(nsid).size());

        ((EditText) list.findViewById(R.id.comment_edit_tx)).setText("说得好");
        // After posting, the list reloads from the start: the new comment shows first and only 20
        // rows are kept.
        list.findViewById(R.id.comment_submit_btn).performClick();
        waitFor("the reload", () -> "说得好".equals(shown(list).get(0).getMessage()));
        assertEquals(list.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(20, shown(list).size());

        // a pull on the header reloads from the start
        rows.setSelection(0);
        // Dragging down from the top starts a refresh at once.
        TestSupport.drag(rows, 10, 400);
        assertTrue(pull.isRefreshing());
        waitFor("the header refresh", () -> !pull.isRefreshing());
        assertEquals(20, shown(list).size());
    }

    @Test
    public void commentFromTheArticlePage() {
        // The row 2 article, so the comment lands on the id ending in 0102.
        NewsContentActivity content = NewsTest.article(NewsTest.newsList(), 2);
        View box = content.findViewById(R.id.comment_layout);
        // The comment button opens the input box. Submitting it empty gives the too-short toast.
        content.findViewById(R.id.comment).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        content.findViewById(R.id.comment_submit_btn).performClick();
        assertEquals(content.getString(R.string.comment_tooshort), ShadowToast.getTextOfLatestToast());

        ((EditText) content.findViewById(R.id.comment_edit_tx)).setText("很方便");
        content.findViewById(R.id.comment_submit_btn).performClick();
        // Success is seen in the page script, which receives the new text as a preview; the box
        // then hides.
        waitFor("the preview", () -> NewsTest.lastScript(content).contains("很方便"));
        assertEquals(content.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("很方便", server.comments(ReadingTest.today("yyyyMMdd") + "0102").get(0).message);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedBackActivity feedback = TestSupport.start(FeedBackActivity.class, TestSupport.intent(FeedBackActivity.class));
        EditText text = (EditText) feedback.findViewById(R.id.feedback_msg);
        // Index at which the server will store this feedback, used to read it back.
        int before = server.feedbacks.size();
        feedback.findViewById(R.id.feedback_sub_button).performClick();
        assertEquals(feedback.getString(R.string.feedback_tooshort), ShadowToast.getTextOfLatestToast());

        text.setText("希望增加夜间模式");
        feedback.findViewById(R.id.feedback_sub_button).performClick();
        waitFor("the answer", () -> feedback.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> kept = server.feedbacks.get(before);
        assertEquals("希望增加夜间模式", kept.get("message"));
        // Besides the message, the request carries a device type and a client version.
        assertEquals("Android", kept.get("device_type"));
        assertEquals("2", kept.get("client_ver"));
        assertEquals(before + 1, server.feedbacks.size());

        // With the server stopped the submit shows the failure toast. The server is restarted in
        // finally so later tests can reach it.
        server.stop();
        try {
            text.setText("再试一次");
            feedback.findViewById(R.id.feedback_sub_button).performClick();
            waitFor("the failure", () -> feedback.getString(R.string.feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.start(System.getProperty("stub.server.address", "127.0.0.81"));
        }
    }
}
