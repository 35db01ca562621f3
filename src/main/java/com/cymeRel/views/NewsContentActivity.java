/*
 * Shows one stored news article in a WebView and lets the reader move between the articles of the
 * same page, change the font size, toggle a favorite, share the article and post comments. Article
 * data comes from the local database through NewsManager. The article list for the page is read
 * from the database, or fetched from the network and saved when the database has none. Each
 * displayed article gets a freshly inflated WebView inside a ViewSwitcher, which loads a local
 * HTML asset; that page pulls the title, body, font size and comments back through a
 * JavaScriptInterface registered as "news". The news, webView and currentId fields are the shared
 * state: swipes, list clicks and refreshes replace them, while background tasks capture the
 * WebView and id when they start so late results land on the page that asked for them.
 */
package com.cymeRel.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.Comment;
import com.cymeRel.entity.Favorite;
import com.cymeRel.entity.News;
import com.cymeRel.manager.CommentManager;
import com.cymeRel.manager.FavoriteManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.share.sina.AccessToken;
import com.cymeRel.share.sina.DialogError;
import com.cymeRel.share.sina.Oauth2AccessTokenHeader;
import com.cymeRel.share.sina.Utility;
import com.cymeRel.share.sina.Weibo;
import com.cymeRel.share.sina.WeiboDialogListener;
import com.cymeRel.share.sina.WeiboException;
import com.cymeRel.share.wy.WyWeibo;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.FileUtil;
import com.cymeRel.utils.HttpUtil;
import com.cymeRel.utils.MD5Util;
import com.cymeRel.views.adapter.NewsPopupListViewAdapter;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshBase;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.List;

/**
 * Depends on the db handle and menuId from BaseDBActivity. Keeps one current article and one live
 * WebView at a time; views, listeners and the list adapter must exist before getData runs.
 */
public class NewsContentActivity extends BaseDBActivity {
    /**
     * Fed every touch from dispatchTouchEvent, so horizontal flings are seen even while the
     * WebView or list handles the touch.
     */
    private GestureDetector mGestureDetector;

    private ImageButton goBack;
    private Button btnNews; // 点击后弹出与其他版面一样的列表
    private Display display;
    private PopupWindow popupWindow; // 弹出窗口
    /**
     * In portrait this list lives inside the popup window; in landscape it is part of the activity
     * layout. Either way it is wired up by initListAdapter.
     */
    private PullToRefreshListView newsListView;
    private ListView listView;
    private NewsPopupListViewAdapter listAdapter;

    private ViewSwitcher viewSwitcher;
    /**
     * Always the WebView most recently created by makeView; swapping articles replaces it, which
     * is why async work copies it into a local first.
     */
    private WebView webView;

    private NewsManager newsManager;
    private FavoriteManager favoriteManager;
    private CommentManager comtManager;

    private ImageView fontSizeAddOpt;
    private ImageView fontSizeSubOpt;
    private ImageView favoriteOpt;
    private ImageView shareOpt;
    private ImageView commentOpt;
    private Button commentBtn;
    private EditText commentTx;
    private RelativeLayout commentLayout;
    private InputMethodManager imm;
    private ProgressDialog dg;
    private Handler handler;

    /**
     * Default shared preferences, holding the font size and level, the share tokens, and the
     * isNewsEqual/newsId pair that records the last viewed article.
     */
    private SharedPreferences sp;

    /**
     * Id passed in by the caller; compared with currentId to decide whether a resume point must be
     * saved.
     */
    private String newsId; // 传入的新闻ID
    /**
     * Id of the article on screen; it can differ from newsId after swiping or after resuming a
     * saved position.
     */
    private String currentId;

    /**
     * Together with pageNum, this identifies the page whose article list is loaded and searched
     * for neighbours.
     */
    private String channelDate;
    private String pageNum;
    /**
     * The article shown; replaced on every swipe or list click before makeView builds the new page
     * from it.
     */
    private News news;

    /**
     * Current body font size in px; reloaded from preferences by the click listener and by
     * JavaScriptInterface.getBody.
     */
    private float textSize = 20;
    /**
     * Font level that moves one step per 2px change; with the defaults it ranges from 0 (18px) to
     * 3 (24px).
     */
    private int position = 1; // 字号档位
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees the menu id while its own
        // onCreate runs.
        menuId = MENU_NEWS_CONTENT;
        super.onCreate(savedInstanceState);
        newsManager = new NewsManager();
        favoriteManager = new FavoriteManager();
        comtManager = new CommentManager();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();
        news = new News();

        setContentView(R.layout.news_content);
        Intent i = this.getIntent();
        // The launching intent must carry extras; getExtras() returns null otherwise and these
        // reads would throw.
        channelDate = i.getExtras().getString(ActionConstants.INTENT_CHANNEL_DATE_KEY);
        pageNum = i.getExtras().getString(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY);
        newsId = i.getExtras().getString(ActionConstants.INTENT_NEWS_NEWSID_KEY);

        // isNewsEqual 为真时显示传入的新闻，否则显示上次浏览到的新闻
        if (getSharedData()) {
            currentId = newsId;
        } else {
            currentId = sp.getString("newsId", newsId);
        }

        // Order matters: getData uses favoriteOpt, newsListView and listAdapter, which initLayout
        // creates.
        initLayout();
        getData();
    }

    @Override
    protected void onRestart() {
        // Runs when the user returns, for example from CommentListActivity, and rebuilds the
        // comment block from the database only, without a network request.
        super.onRestart();

        List<Comment> commentList = comtManager.getCommentListByDb(db, currentId, "0", 3);
        // Guards against the database call returning more than three rows, so at most three
        // comments are ever rendered.
        if (!CommonUtils.isListBlank(commentList) && commentList.size() > 3) {
            commentList = commentList.subList(0, 3);
        }

        if (!CommonUtils.isListBlank(commentList)) {
            StringBuilder commentStr = new StringBuilder();

            // Every field goes through htmlText, so markup typed in a comment is shown as text
            // rather than parsed by the page.
            for (Comment comment : commentList) {
                commentStr
                        .append("<div class=\"comment_item\"><div style=\"width:100%\"><div style=\"float:left;padding-top:10px;padding-bottom:10px;\">"
                                + htmlText(comment.getAuthor()) + "</div>").append(
                                "<div style=\"float:right;padding-top:10px;padding-bottom:10px;\">"
                                        + htmlText(comment.getCreateTime()) + "</div></div>");

                commentStr.append(
                        "<div style=\"float:left;padding-bottom:5px;width:100%;display:block\">"
                                + htmlText(comment.getMessage()) + "</div>").append(
                        "<div style=\"float:left;width:100%;display:block;color:#704610\">来自："
                                + htmlText(comment.getType()) + "</div>");
                commentStr
                        .append("<div style=\"float:left;border-bottom: dotted 2px #cccccc;width:100%\"></div></div>");
            }
            // Three shown comments is taken as the sign that more may exist, so a button calling
            // the page's getMoreComments is added.
            if (commentList.size() == 3) {
                commentStr
                        .append("<center><div style=\"float:left;width:100%;margin:5px 0px 15px 0px\"><button style=\"height:45px;width:80%\" onclick=\"javascript:getMoreComments();\">查看更多评论</button></div></center>");
            }

            // The HTML is placed inside a single-quoted JavaScript literal, so it must be escaped.
            // For example a backslash or a line break in a message would otherwise end or break
            // the call to setComments.
            webView.loadUrl("javascript:setComments('" + escapeJsString(commentStr.toString()) + "');");
        } else {
            String commentStr = "<center><div class=\"comment_body\">暂无评论..</div></center>";
            // This fixed markup has no quotes, backslashes or line breaks, so it is passed without
            // escaping.
            webView.loadUrl("javascript:setComments('" + commentStr + "');");
        }
    }

    /**
     * 转义后可放入 javascript 单引号字符串
     */
    private static String escapeJsString(String str) {
        // Backslashes are doubled first; if quotes were escaped first, their added backslashes
        // would be doubled too. Trace: a'b gives a\'b, a\b gives a\\b, and a real newline becomes
        // the two characters \n.
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 将评论字段作为纯文本放入 html
     */
    private static String htmlText(Object value) {
        // String.valueOf turns a null field into the text "null" instead of throwing. htmlEncode
        // then escapes <, >, &, and quote characters.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * True means "show the article passed in"; false means a different article was being read when
     * the page was last left.
     */
    private boolean getSharedData() {
        boolean isEqual = sp.getBoolean("isNewsEqual", true);
        return isEqual;
    }

    /**
     * Builds toolbar and list wiring according to orientation. Portrait gets a button that opens a
     * popup list, and landscape binds the list already in the layout. Both paths end in
     * initListAdapter.
     */
    private void initLayout() {

        dg = new ProgressDialog(this);
        dg.setMessage(getText(R.string.comment_submiting));
        goBack = (ImageButton) findViewById(R.id.goback);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回时恢复为显示传入的新闻
                sp.edit().putBoolean("isNewsEqual", true).commit();
                NewsContentActivity.this.finish();
            }
        });

        // 标题栏中的每个版面列表按钮
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // This view is looked up only in portrait, so it stays null in landscape.
            btnNews = (Button) findViewById(R.id.news_btn);
            btnNews.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopWindow();
                }
            });
            initPopWindow();
        } else {
            newsListView = (PullToRefreshListView) findViewById(R.id.news_page_content_listview);
            initListAdapter();
        }

        // Holds the article pages; viewSwitcherAddView swaps in each new WebView.
        viewSwitcher = (ViewSwitcher) findViewById(R.id.news_content_switcher);

        // 滑动事件监听
        mGestureDetector = new GestureDetector(mGestureListener);

        // All toolbar icons share btnClickListener, which tells them apart by comparing the
        // clicked view.
        fontSizeAddOpt = (ImageView) findViewById(R.id.font_size_add);
        fontSizeAddOpt.setOnClickListener(btnClickListener);
        fontSizeSubOpt = (ImageView) findViewById(R.id.font_size_sub);
        fontSizeSubOpt.setOnClickListener(btnClickListener);
        favoriteOpt = (ImageView) findViewById(R.id.favorite);
        favoriteOpt.setOnClickListener(btnClickListener);
        shareOpt = (ImageView) findViewById(R.id.share);
        shareOpt.setOnClickListener(btnClickListener);
        commentOpt = (ImageView) findViewById(R.id.comment);
        commentOpt.setOnClickListener(btnClickListener);

        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        commentTx = (EditText) findViewById(R.id.comment_edit_tx);
        commentBtn = (Button) findViewById(R.id.comment_submit_btn);
        commentBtn.setOnClickListener(btnClickListener);
        // May be null; every use below checks for that.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Loads the article for currentId, builds its WebView page (which starts loading the HTML
     * asset), then fills the article list.
     */
    private void getData() {
        news = newsManager.getNewsContentByDb(db, channelDate, pageNum, currentId);
        viewSwitcher.addView(makeView());
        // 获取版面的新闻列表
        getNewsListData();
    }

    /** 左右滑动切换到相邻的新闻 */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Flings covering less than 180px horizontally are ignored. For example, moving from
            // x=400 to x=300 covers only 100px.
            if (Math.abs(e2.getX() - e1.getX()) < 180) {// 横向滑动距离不足
                return true;
            }

            // Left swipe maps to 1 and right swipe to 0. If the distance is exactly 180px or
            // velocityX is 0, neither branch matches and direct stays 0. Example: starting at 500
            // and ending at 250 gives 250 > 180, so direct becomes 1.
            int direct = 0;
            if (e1.getX() - e2.getX() > 180 && Math.abs(velocityX) > 0)// 向左滑
                direct = 1;
            else if (e2.getX() - e1.getX() > 180 && Math.abs(velocityX) > 0)// 向右滑
                direct = 0;

            // 获取新闻列表中相邻版面的新闻
            News nearByNews = newsManager.getNearByNewsByDb(db, direct, news);

            if (nearByNews == null) {
                Toast.makeText(NewsContentActivity.this, getText(R.string.news_nomore_text),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The list highlight moves to the neighbour before either orientation branch runs.
                listAdapter.setCurrentId(nearByNews.getNewsNsId());

                // In portrait the page is swapped here directly. In landscape the swap is handed
                // to the adapter's performClick instead.
                if (NewsContentActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    News lastNews = news;
                    news = nearByNews;

                    // 左移动，右显示；右移动，左显示
                    if (news.getNewsOrder() > lastNews.getNewsOrder()) {
                        // 向前翻页
                        viewSwitcherLeftIn();
                    } else { // 向后翻页
                        viewSwitcherRightIn();
                    }
                    // Must run after news is reassigned, because makeView and the page's callbacks
                    // read the new article from that field.
                    viewSwitcherAddView(); // （报纸version的左右翻页时调用）news数据有更新，需要显示出来
                } else {
                    listAdapter.performClick();
                }
            }
            return true;
        }
    };

    /**
     * 工具栏按钮和评论提交按钮的点击事件
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Gives toolbar icons a brief highlight that is cleared 500ms later. The Handler was
            // created on the main thread in onCreate, so the clearing Runnable runs there even
            // though it is posted from a new thread.
            if (!v.equals(commentBtn)) {
                v.setBackgroundColor(Color.argb(30, 238, 238, 238));
                new Thread() {
                    public void run() {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                v.setBackgroundColor(Color.argb(0, 238, 238, 238));
                            }
                        }, 500);
                    }
                }.start();
            }

            // If either bound is missing from preferences, the defaults are written: size 20, min
            // 18, max 24, level 1. Otherwise the saved size and level are read.
            if (sp.contains(ActionConstants.NEWS_CONTENT_TX_SIZE_MAX)
                    && sp.contains(ActionConstants.NEWS_CONTENT_TX_SIZE_MIN)) {
                textSize = sp.getFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 18);
                position = sp.getInt(SettingActivity.KEY_FONT_SETTING, 1);
            } else {
                textSize = 20;
                position = 1;

                sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, textSize).commit();
                sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MIN, textSize - 2).commit();
                sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MAX, textSize + 4).commit();
                sp.edit().putInt(SettingActivity.KEY_FONT_SETTING, position)
                        .commit();
            }

            // Example from the defaults: presses go 20→22 (level 2), 22→24 (level 3); at 24 the
            // check 24 < 24 fails and the toast shows instead.
            if (v.equals(fontSizeAddOpt)) {
                // 文字放大
                if (textSize < sp.getFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MAX, 0)) {
                    textSize += 2;
                    position += 1;
                    sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, textSize).commit();
                    sp.edit().putInt(SettingActivity.KEY_FONT_SETTING, position).commit();
                } else {
                    Toast toast = Toast.makeText(NewsContentActivity.this,
                            R.string.news_content_tx_maxsize, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 80); // 中下方显示
                    toast.show();
                }

                // The page's showBigSize is called whether or not the size actually changed.
                webView.loadUrl("javascript:showBigSize()");
            } else if (v.equals(fontSizeSubOpt)) {
                // 文字缩小
                if (textSize > sp.getFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MIN, 0)) {
                    textSize -= 2;
                    position -= 1;
                    sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, textSize).commit();
                    sp.edit().putInt(SettingActivity.KEY_FONT_SETTING, position).commit();
                } else {
                    Toast toast = Toast.makeText(NewsContentActivity.this,
                            R.string.news_content_tx_minsize, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 80);
                    toast.show();
                }
                webView.loadUrl("javascript:showSmallSize()");
            } else if (v.equals(favoriteOpt)) {
                // 添加收藏/删除收藏
                String message = "";
                // Acts as a toggle keyed by the article's NsId: an existing favorite is deleted
                // and a missing one is saved, and the icon is updated either way.
                if (favoriteManager.isFavoriteExist(db, news.getNewsNsId())) {// 先检查此新闻是否以前收藏过
                    // 已收藏的，要删除这条收藏
                    message = (String) getText(R.string.favorite_opt_del_success);
                    favoriteManager.delFavorite(db, news.getNewsNsId());
                    favoriteOpt.setImageResource(R.drawable.favorite_added);
                } else {
                    // 未收藏的，收藏这条
                    message = (String) getText(R.string.favorite_opt_add_success);
                    Favorite fav = new Favorite();
                    fav.setFavoriteNewsId(news.getNewsNsId());
                    // Stored in seconds rather than milliseconds, so the value fits in an int.
                    fav.setFavoriteTime((int) (System.currentTimeMillis() / 1000));
                    favoriteManager.saveFavorite(db, fav);
                    favoriteOpt.setImageResource(R.drawable.favorite);
                }

                Toast toast = Toast.makeText(NewsContentActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 80);
                toast.show();

            } else if (v.equals(shareOpt)) {
                // 分享
                createShareDialog();
            } else if (v.equals(commentOpt)) {
                // 评论
                commentTx.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(commentTx, 0);
                }
                commentLayout.setVisibility(View.VISIBLE);
            } else if (v.equals(commentBtn)) {
                // 提交评论
                final String commentTxt = commentTx.getText().toString();
                // Blank text is rejected before the network check, so an empty submit never starts
                // a request.
                if (CommonUtils.isStrBlank(commentTxt)) {
                    Toast.makeText(NewsContentActivity.this, R.string.comment_tooshort,
                            Toast.LENGTH_SHORT).show();
                } else if (CommonUtils.checkNetworkAndShow(NewsContentActivity.this)) {
                    dg.show();

                    // The submit is a network call, so it runs off the main thread; the UI is
                    // updated through handler.post once the result is known.
                    new Thread() {
                        public void run() {
                            final boolean result = comtManager.submitComment(
                                    news.getNewsNsId(), commentTxt);
                            handler.post(new Runnable() {
                                public void run() {
                                    // The progress dialog is cancelled and the comment bar hidden
                                    // on both success and failure.
                                    dg.cancel();

                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(commentTx.getWindowToken(), 0);
                                        commentTx.setText("");
                                    }
                                    commentLayout.setVisibility(View.GONE);

                                    int msgId = R.string.comment_fail;
                                    if (result) {
                                        msgId = R.string.comment_success;
                                    }
                                    Toast toast = Toast.makeText(NewsContentActivity.this, msgId,
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.BOTTOM, 0, 80);
                                    toast.show();

                                    if (result) { // 提交成功后刷新评论
                                        // On success, menuRefresh fetches comments again so the
                                        // new one appears on the current page.
                                        menuRefresh();
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored and the event is always passed on, so swipe
        // detection never blocks taps or scrolling in the WebView.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 拦截返回事件，先关闭评论窗口，再关闭新闻页面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press while the comment bar is open only closes the bar, clears its text and
        // hides the keyboard; the event is consumed and the page stays.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (commentLayout.getVisibility() == View.VISIBLE) {
                commentTx.setText("");
                commentLayout.setVisibility(View.GONE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentTx.getWindowToken(), 0);
                }
                return flag;
            } else if (commentLayout.getVisibility() == View.GONE) { // 提交评论后也为 gone
                // Leaving the page with back resets the flag, so the next launch shows the article
                // that was passed in rather than resuming.
                sp.edit().putBoolean("isNewsEqual", true).commit();
            }
        }
        flag = super.dispatchKeyEvent(event);

        return flag;
    }

    /*** SECTION - viewSwitcher FOR LEFT and RIGHT ANIMATION ***/
    private void viewSwitcherLeftIn() { // 向左翻页
        // Sets how the next showNext animates; it must be called before viewSwitcherAddView.
        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(NewsContentActivity.this,
                R.anim.slide_left_in));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(NewsContentActivity.this,
                R.anim.slide_left_out));
    }

    private void viewSwitcherRightIn() { // 向右翻页
        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(NewsContentActivity.this,
                R.anim.slide_right_in));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(NewsContentActivity.this,
                R.anim.slide_right_out));
    }

    /**
     * 更新viewSwitcher
     */
    private void viewSwitcherAddView() {
        // ViewSwitcher accepts at most two children, so the old page is removed right after
        // showNext. Without that removal, the next addView would throw.
        View curView = viewSwitcher.getCurrentView();
        viewSwitcher.addView(makeView());
        viewSwitcher.showNext();
        viewSwitcher.removeView(curView);

        // Records the resume point. If the shown article differs from the passed one, its id is
        // saved with isNewsEqual=false and onCreate restores it next time; otherwise the flag goes
        // back to true.
        currentId = news.getNewsNsId();
        if (!currentId.equals(newsId)) { // 如果不相等
            // 记录当前浏览的新闻
            sp.edit().putBoolean("isNewsEqual", false).commit();
            sp.edit().putString("newsId", currentId).commit();

        } else {
            sp.edit().putBoolean("isNewsEqual", true).commit();
        }
    }

    /**
     * Inflates a new page and repoints the webView field at it. setWebView starts loading the
     * HTML, and the favorite icon is set from the database state of the current article.
     */
    private View makeView() {
        View view = LayoutInflater.from(NewsContentActivity.this).inflate(R.layout.webview, null);
        webView = (WebView) view.findViewById(R.id.detail_page_webview1);
        setWebView(webView);
        // 显示收藏状态
        if (favoriteManager.isFavoriteExist(db, news.getNewsNsId())) {
            favoriteOpt.setImageResource(R.drawable.favorite);
        } else {
            favoriteOpt.setImageResource(R.drawable.favorite_added);
        }

        return view;
    }

    /**
     * 点击按钮列表后出现的弹出界面初始化
     */
    @SuppressWarnings("deprecation")
    private void initPopWindow() {
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.news_page_popup, null, false);

        display = getWindowManager().getDefaultDisplay();
        popupWindow = new PopupWindow(popupView, display.getWidth() / 2, display.getHeight() / 2,
                true);
        popupWindow.setFocusable(true); // 获得焦点以便超出其范围时，该窗体自动隐藏
        // An empty BitmapDrawable background is set together with outside touch so that tapping
        // outside the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        newsListView = (PullToRefreshListView) popupView.findViewById(R.id.news_page_popup_listview);
        initListAdapter();
    }

    /**
     * The adapter reports item clicks through updateListener. A pull-down refresh starts
     * GetNewsListTask when the network check passes; otherwise the refresh indicator is stopped at
     * once.
     */
    private void initListAdapter() {
        listAdapter = new NewsPopupListViewAdapter(this);
        listAdapter.setUpdateListener(updateListener);
        listView = newsListView.getRefreshableView();
        listView.setAdapter(listAdapter);
        // Set a listener to be invoked when the list should be refreshed.
        newsListView.setOnRefreshListener(new PullToRefreshBase.SimpleOnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                if (CommonUtils.checkNetworkAndShow(NewsContentActivity.this)) {
                    new GetNewsListTask().execute(); // 异步读取新闻列表
                } else { // 联网失败，那么就停止刷新
                    newsListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Popup窗口显示
     */
    private void showPopWindow() {
        // The list is refreshed before showing, so the highlight reflects the current article. It
        // is placed 70px from the top right of the window holding viewSwitcher.
        listAdapter.notifyDataSetChanged(); // 点击按钮是更新弹出的list，相当与刷新
        popupWindow.showAtLocation(viewSwitcher, Gravity.RIGHT | Gravity.TOP, 70, 70);
    }

    /**
     * 数据库中没有本版面的新闻列表时从网络刷新，否则直接显示数据库中的列表
     */
    private void getNewsListData() {
        // The database copy wins when present. A network fetch starts only when the list is empty,
        // the network check passes and setRefreshing returns true; otherwise the refresh state is
        // ended.
        List<News> newsList = newsManager.getNewsListByDb(db, channelDate, pageNum);
        if (CommonUtils.isListBlank(newsList)) { // 之前没有读取过这个版面的新闻
            if (CommonUtils.checkNetworkAndShow(NewsContentActivity.this)
                    && newsListView.setRefreshing()) {// pull to refresh down automatically
                new GetNewsListTask().execute();
            } else {
                newsListView.onRefreshComplete();
            }
        } else { // 从数据库中得到新闻列表
            // The current id is set before the data so the adapter can mark the shown article.
            listAdapter.setCurrentId(currentId);
            listAdapter.setNewsList(newsList);
            listAdapter.initIdStrings();
            listAdapter.notifyDataSetChanged();
        }
    }

    // NewsListView的刷新内容, 利用AsyncTask异步刷新列表内容
    private class GetNewsListTask extends AsyncTask<Void, Void, List<News>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<News> doInBackground(Void... params) {
            List<News> newsList = newsManager.getNewsListByWeb(channelDate, pageNum);
            // Saving in the background means the next getNewsListData call finds the list in the
            // database.
            newsManager.saveNewsList(db, newsList, channelDate, pageNum);
            return newsList;
        }

        @Override
        protected void onPostExecute(List<News> newsList) {
            if (CommonUtils.isListBlank(newsList)) {
                Toast.makeText(NewsContentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            } else {
                listAdapter.setCurrentId(currentId);
                listAdapter.setNewsList(newsList);
                listAdapter.initIdStrings();
                listAdapter.notifyDataSetChanged();
            }
            // Runs on both the empty and the filled path, so the pull-to-refresh indicator always
            // stops.
            newsListView.onRefreshComplete();
        }
    }

    /**
     * Handles a tap on a list item: it reloads the tapped article from the database, picks the
     * slide direction by comparing order numbers, swaps in a new page and moves the highlight.
     */
    private NewsPopupListViewAdapter.NewsUpdateListener updateListener = new NewsPopupListViewAdapter.NewsUpdateListener() {

        @Override
        public void afterClickItem(String id) { // 点击之后
            News lastNews = NewsContentActivity.this.news;
            NewsContentActivity.this.news = newsManager.getNewsContentByDb(db, channelDate,
                    pageNum, id);

            if (news.getNewsOrder() > lastNews.getNewsOrder()) { // 向前翻页
                viewSwitcherLeftIn();
            } else { // 向后翻页
                viewSwitcherRightIn();
            }
            viewSwitcherAddView(); // （listview版面的子版面刷新页面时调用）news数据有更新，需要显示出来
            listAdapter.setCurrentId(id);
        }
    };

    /**
     * 分享对话框
     */
    private void createShareDialog() {
        final String[] items = { (String) getText(R.string.share_to_sina),
                (String) getText(R.string.share_to_wy),
                (String) getText(R.string.share_to_email) };
        new AlertDialog.Builder(this).setTitle("分享到")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        String title = news.getNewsTitle();
                        String url = news.getNewsShareUrl();
                        String date = news.getNewsNsDate();
                        String source = news.getNewsSource();
                        String pageNum = news.getNewsPageNum();
                        String pageName = news.getNewsPageName();
                        // Full-width spaces and <br/> tags are stripped before truncation.
                        // Example: a 250-character body keeps its first 100 characters, followed
                        // by "..., 详见: " and the share URL.
                        String content = news.getNewsContent().trim().replace("　", "")
                                .replace("<br/>", "");
                        // 截断用于weibo分享
                        if (content.length() > 100) {
                            content = content.substring(0, 100);
                        }
                        content += "..., 详见: " + url;

                        switch (position) {
                            case 0: // 新浪
                                Weibo weibo = Weibo.getInstance();
                                weibo.setRedirectUrl("http://wap.portal.example");
                                // The stored token has the form token,secret,expiry, as written by
                                // AuthDialogListener. Sharing goes ahead directly only when there
                                // are exactly three parts and the expiry is later than the current
                                // time in milliseconds; every other case starts authorization.
                                String tokenStr = sp.getString(ActionConstants.SINA_ACCESS_TOKEN, "");
                                if (!CommonUtils.isStrBlank(tokenStr)) {
                                    String[] tokenArr = tokenStr.split(",");
                                    if (tokenArr.length == 3) { // 0token,1secrect,2expired
                                        if (System.currentTimeMillis() < Long
                                                .parseLong(tokenArr[2])) {
                                            AccessToken token = new AccessToken(tokenArr[0],
                                                    tokenArr[1]);
                                            token.setExpiresIn(Long.parseLong(tokenArr[2]));
                                            weibo.setAccessToken(token);
                                            // Installs the OAuth2 header style before the share
                                            // request is sent.
                                            Utility.setAuthorization(new Oauth2AccessTokenHeader());
                                            try {
                                                weibo.share2weibo(NewsContentActivity.this,
                                                        tokenArr[0], tokenArr[1], content, null);
                                            } catch (WeiboException e) {
                                                Toast.makeText(NewsContentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // An expired token leads to a new login;
                                            // AuthDialogListener then finishes the share with a
                                            // fresh token.
                                            weibo.authorize(NewsContentActivity.this,
                                                    new AuthDialogListener());
                                        }
                                    } else {
                                        // 登录验证
                                        weibo.authorize(NewsContentActivity.this,
                                                new AuthDialogListener());
                                    }
                                } else {
                                    // 登录验证
                                    weibo.authorize(NewsContentActivity.this,
                                            new AuthDialogListener());
                                }
                                break;
                            case 1: // 网易
                                // With no stored token, the share text is handed to
                                // WyLoginActivity, tagged with where the request came from. A
                                // stored token must split into exactly two parts, or nothing is
                                // shared.
                                if (CommonUtils.isStrBlank(sp.getString(ActionConstants.WY_ACCESS_TOKEN, ""))) {
                                    Intent intent = new Intent();
                                    intent.putExtra(ActionConstants.INTENT_SHARE_CONTENT, content);
                                    intent.putExtra(ActionConstants.INTENT_WY_LOGIN_FROM, WyLoginActivity.INTENT_FROM_CONTENT_PAGE);
                                    intent.setClass(NewsContentActivity.this, WyLoginActivity.class);
                                    NewsContentActivity.this.startActivity(intent);
                                } else {
                                    String[] tokenArr = sp.getString(ActionConstants.WY_ACCESS_TOKEN, "").split(
                                            ",");
                                    if (tokenArr.length == 2) {
                                        try {
                                            AccessToken token = new AccessToken(tokenArr[0],
                                                    tokenArr[1]);
                                            WyWeibo.getInstance().setAccessToken(token);
                                            WyWeibo.getInstance().share2weibo(
                                                    NewsContentActivity.this, tokenArr[0],
                                                    tokenArr[1], content, null);
                                        } catch (WeiboException e) {
                                            Toast.makeText(NewsContentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                break;
                            case 2:
                                try {
                                    // The HTML body is turned into styled text by Html.fromHtml.
                                    // Any exception while building the intent or starting the
                                    // chooser shows the failure toast.
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setType("text/html");
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            getText(R.string.share_email_title));
                                    emailIntent
                                            .putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    Html.fromHtml(getText(R.string.share_email_text)
                                                            + "<html><head></head><body style=\"margin:0px; padding:0px;\">"
                                                            +
                                                            // 标题
                                                            "<center><div style=\"color:#464646;font-size:18px;font-weight:bold;\" >"
                                                            + "《"
                                                            + title
                                                            + "》</div>" +
                                                            // 来源
                                                            "<div style=\"color:#949494;font-size:12px\" >"
                                                            + "来源：《 " + source + "》   " + date
                                                            + "  " + pageNum + "版 " + pageName
                                                            + "</div>" +
                                                            "</center>"
                                                            // 分享说明
                                                            + "<div style=\"color:#5c5c5c;font-size:16px;\" > "
                                                            + "<p>" +
                                                            getText(R.string.share_email_text)
                                                            + "</p>"
                                                            + "<p>原文地址："
                                                            + "<a href=\""
                                                            + url
                                                            + "\">"
                                                            + url
                                                            + "</a></p>"
                                                            +
                                                            "</div>"));
                                    startActivity(Intent.createChooser(emailIntent,
                                            getText(R.string.select_email_client)));
                                } catch (Exception e) {
                                    Toast.makeText(NewsContentActivity.this,
                                            getText(R.string.share_email_failure), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Called by Weibo.authorize. On success it rebuilds the share text from the current article,
     * stores the new token in the comma-separated form that the share dialog parses, and shares at
     * once.
     */
    class AuthDialogListener implements WeiboDialogListener {

        @Override
        public void onComplete(Bundle values) {
            String url = news.getNewsShareUrl();
            String content = news.getNewsContent().trim().replace("　", "").replace("<br/>", "");
            // 截断用于weibo分享
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            content += "...，详见：" + url;

            Weibo weibo = Weibo.getInstance();
            // The token and expiry come from the keys of the authorization result bundle; the app
            // key is stored as the secret part.
            String token = values.getString("access_token"); // 验证成功后取得access token
            String expires_in = values.getString("expires_in"); // 并保存
            AccessToken accessToken = new AccessToken(token, Weibo.getAppKey());
            accessToken.setExpiresIn(expires_in);

            // Written in the same three-part order that the share dialog splits on: token, secret,
            // expiry.
            sp.edit().putString(ActionConstants.SINA_ACCESS_TOKEN, // 0token,1secrect,2expired
                    accessToken.getToken() + "," + accessToken.getSecret() + ","
                            + accessToken.getExpiresIn()).commit();
            Weibo.getInstance().setAccessToken(accessToken);

            try {
                weibo.share2weibo(NewsContentActivity.this, weibo.getAccessToken().getToken(),
                        weibo.getAccessToken().getSecret(), content, null);
            } catch (WeiboException e) {
                Toast.makeText(NewsContentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(DialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Added to each picture's position to form element ids. With 0, the third URL gets index 2,
     * giving ids img_div2 and imgcontent2.
     */
    private int imgCount = 0;

    /**
     * Local page loaded into every article WebView; it reads its content back through the "news"
     * interface.
     */
    private String newsHtml = "file:///android_asset/shownews.html";

    /**
     * 有图片的正文，用于加载到webView上
     */
    private String getBodyWithImg() {
        String body = "";
        if (news != null) {
            body = news.getNewsContent();

            boolean loadImg = sp.getBoolean(SettingActivity.KEY_IS_LOAD_IMG, true);
            if ((CommonUtils.isWifi(NewsContentActivity.this) || loadImg) // 当联网状态是Wifi
                    && !"0".equals(news.getNewsPicCount())
                    && !CommonUtils.isStrBlank(news.getNewsPicUrl())) {
                String insertHtml = "";
                // 图片下载完成时写入本篇的页面，即使已翻到别的新闻
                final WebView page = webView;
                // 图片地址以#分隔
                String[] picUrls = news.getNewsPicUrl().split("#");
                int size = picUrls.length;
                for (int i = 0; i < size; i++) {
                    final String imgurl = picUrls[i];
                    if (!CommonUtils.isStrBlank(imgurl)) {
                        final int index = imgCount + i;
                        // The cache file name comes from the MD5 of the URL bytes, so the same URL
                        // always maps to the same cached file; imgPath is the full path that the
                        // page uses as a background image.
                        final String imgPath = FileUtil.getPhoneCacheDirPath(NewsContentActivity.this)
                                + File.separator + ActionConstants.NEWS_PIC_CACHE_DIR + File.separator + "img_" + 0 + "_" + MD5Util.getMD5(imgurl.getBytes());
                        File file = FileUtil.getFileFromPhoneCache(NewsContentActivity.this,
                                ActionConstants.NEWS_PIC_CACHE_DIR, "img_" + 0 + "_" + MD5Util.getMD5(imgurl.getBytes()));
                        // 缓存中没有图片时先插入占位，异步下载后再设置图片
                        if (!file.exists()) {
                            try {
                                new AsyncTask<String, Void, int[]>() {
                                    // Takes its value from params[0], the same URL that was passed
                                    // to execute.
                                    private String imgurl = "";
                                    @Override
                                    protected int[] doInBackground(String... params) {
                                        imgurl = params[0];
                                        // Downloads the picture into the cache and returns its
                                        // size. The result is read as width and height in
                                        // resizePic, and null means nothing is done.
                                        int[] size = HttpUtil.loadImageFromUrlWrite2Cache(
                                                NewsContentActivity.this,
                                                imgurl,
                                                ActionConstants.NEWS_PIC_CACHE_DIR,
                                                "img_" + 0 + "_" + MD5Util.getMD5(imgurl.getBytes()),
                                                360, true);
                                        return size;
                                    }

                                    protected void onPostExecute(int[] result) {
                                        super.onPostExecute(result);
                                        if (result != null) {
                                            File file = FileUtil.getFileFromPhoneCache(NewsContentActivity.this,
                                                    ActionConstants.NEWS_PIC_CACHE_DIR, "img_" + 0 + "_" + MD5Util.getMD5(imgurl.getBytes()));
                                            // Prefers the cached file; if it cannot be found, the
                                            // remote URL is used as the background instead.
                                            if(file.exists()){
                                                // 往html插入img的绝对SDcard cache
                                                 page.loadUrl("javascript:(function() {$('#imgcontent"+ index +"').css('background-image',\"url("+ imgPath +")\"); })()");
                                            }else{
                                                // 图片从网络url中获取
                                                page.loadUrl("javascript:(function() {$('#imgcontent"+ index +"').css('background-image',\"url("+ imgurl +")\"); })()");
                                            }

                                            // Lets the page resize the placeholder to the
                                            // downloaded picture's dimensions, using the block's
                                            // index.
                                            page.loadUrl("javascript:resizePic("+ result[0] +","+ result[1] +","+ index +")");
                                        }
                                    }
                                }.execute(imgurl);
                            } catch (Exception e) {
                            }

                            insertHtml += "<div id=\"img_div"+ index +"\" style=\"width:280px;height:280px;float:left;clear:left;overflow:hidden;\">"
                                    + "<a href=\"javascript:void(0)\" id=\"imgcontent"+ index +"\" onclick=\"zoomOut("+ index +");\" "
                                    + "style=\"background-image:url();display:block;"
                                    + "width:260px;height:260px;margin-left:3px;margin-right:12px;margin-top:1px;margin-bottom:1px\" ></a>"
                                    + "<img "
                                    + "style=\"border:none;margin-top:-30px;\"></img></div>";

                        } else {
                            // The block is 20px larger in each direction than the picture.
                            // Example: a 200×150 image gets a 220×170 div.
                            Drawable drawable = Drawable.createFromPath(file.getPath());
                            insertHtml += "<div id=\"img_div"+ index +"\" style=\"width:"+ (drawable.getIntrinsicWidth() + 20) +"px;height:"+ (drawable.getIntrinsicHeight() + 20) +"px;float:left;clear:left;overflow:hidden;\">"
                                    + "<a href=\"javascript:void(0)\" id=\"imgcontent"+ index +"\" onclick=\"zoomOut("+ index +");\" "
                                    + "style=\"background-image:url("+ imgPath +");display:block;"
                                    + "width:"+ drawable.getIntrinsicWidth() +"px;height:"+ drawable.getIntrinsicHeight() +"px;margin-left:3px;margin-right:12px;margin-top:1px;margin-bottom:1px\" ></a>"
                                    + "<img "
                                    + "style=\"border:none;margin-top:-30px;\"></img></div>";

                        }
                    }
                }
                // The picture blocks go before the text.
                body = insertHtml + body;

                // 每张图片去掉正文中的一个换行
                String lineBreak = "<br/>";
                int lineBreakLength = lineBreak.length();
                int lineBreakIndex = 0;
                // Removes one <br/> from the start of the body for each non-blank URL, stopping
                // early when none remain. The inserted blocks contain no <br/>, so only breaks in
                // the article text are removed.
                for (int i = 0; i < picUrls.length; i++) {
                    if (!CommonUtils.isStrBlank(picUrls[i])) {
                        lineBreakIndex = body.indexOf(lineBreak);
                        if (lineBreakIndex < 0) {
                            break;
                        }
                        String before = body.substring(0, lineBreakIndex);
                        String after = body.substring(lineBreakIndex + lineBreakLength);
                        body = before + after;
                    }
                }
            }
        }
        return body;
    }

    /**
     * 联网时从服务器获取评论，并显示其中的前三条
     */
    private void getBodyComments() {
        // 评论属于请求时的新闻和页面，即使已翻到别的新闻
        final WebView page = webView;
        final String id = currentId;
        new AsyncTask<Void, Void, List<Comment>>() {
            @Override
            protected List<Comment> doInBackground(Void... params) {
                List<Comment> commentList = null;
                if (CommonUtils.checkNetwork(NewsContentActivity.this)) {
                    // Runs off the main thread; the result is written to the database before being
                    // cut to three, so that later onRestart reads see it.
                    commentList = comtManager.getCommentListByWeb(id, "0"); // 从服务器端获取到的评论
                    comtManager.saveCommentList(db, commentList, id, false);
                    if ((!CommonUtils.isListBlank(commentList))
                            && commentList.size() > 3) {
                        commentList = commentList
                                .subList(0, 3);
                    }
                }
                return commentList;
            }

            @Override
            protected void onPostExecute(List<Comment> commentList) {
                if (!CommonUtils.isListBlank(commentList)) {
                    StringBuilder commentStr = new StringBuilder();

                    for (Comment comment : commentList) {
                        commentStr
                                .append("<div class=\"comment_item\"><div style=\"width:100%\"><div style=\"float:left;padding-top:10px;padding-bottom:10px;\">"
                                        + htmlText(comment.getAuthor()) + "</div>").append(
                                        "<div style=\"float:right;padding-top:10px;padding-bottom:10px;\">"
                                                + htmlText(comment.getCreateTime()) + "</div></div>");

                        commentStr
                                .append("<div style=\"float:left;padding-bottom:5px;width:100%;display:block\">"
                                        + htmlText(comment.getMessage()) + "</div>").append(
                                        "<div style=\"float:left;width:100%;display:block;color:#704610\">来自："
                                                + htmlText(comment.getType()) + "</div>");
                        commentStr
                                .append("<div style=\"float:left;border-bottom: dotted 2px #cccccc;width:100%\"></div></div>");
                    }

                    if (commentList.size() == 3) {
                        commentStr
                                .append("<center><div style=\"float:left;width:100%;margin:5px 0px 15px 0px\"><button style=\"height:45px;width:80%\" onclick=\"javascript:getMoreComments();\">查看更多评论</button></div></center>");
                    }
                    // Goes to the captured page, so a result that arrives after a swipe still
                    // lands on the article that requested it.
                    page.loadUrl("javascript:setComments('" + escapeJsString(commentStr.toString()) + "');");
                }
            }
        }.execute();
    }

    /**
     * 初始化配置webView
     */
    private void setWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(false);
        webView.addJavascriptInterface(new JavaScriptInterface(), "news");
        // Clears the view with an empty document before the asset page is loaded.
        webView.loadData("", "text/html", "utf-8");
        showNewsPage(webView);
    }

    private void showNewsPage(WebView webView) {
        // 页面是本地的，新闻取自数据库，离线时只提示网络错误
        CommonUtils.checkNetworkAndShow(NewsContentActivity.this);
        // Loads whether or not the network check passes, because the content comes from the
        // database.
        webView.loadUrl(newsHtml);
    }

    @Override
    protected void menuRefresh() {
        if (CommonUtils.checkNetworkAndShow(this)) {
            // 评论属于刷新时的新闻和页面，即使已翻到别的新闻
            final WebView page = webView;
            final String id = currentId;
            webView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));

            new AsyncTask<Void, Void, List<Comment>>() {
                @Override
                protected List<Comment> doInBackground(Void... params) {
                    List<Comment> commentList = null;
                    // The network is checked again in the background because it may have dropped
                    // since the first check.
                    if (CommonUtils.checkNetwork(NewsContentActivity.this)) {
                        commentList = comtManager.getCommentListByWeb(id, "0"); // 从服务器端获取到的评论
                        comtManager.saveCommentList(db, commentList, id, false);
                        if ((!CommonUtils.isListBlank(commentList))
                                && commentList.size() > 3) {
                            commentList = commentList.subList(0,
                                    3);
                        }
                    }
                    return commentList;
                }

                @Override
                protected void onPostExecute(List<Comment> commentList) {
                    if (!CommonUtils.isListBlank(commentList)) {
                        StringBuilder commentStr = new StringBuilder();

                        for (Comment comment : commentList) {
                            commentStr
                                    .append("<div class=\"comment_item\"><div style=\"width:100%\"><div style=\"float:left;padding-top:10px;padding-bottom:10px;\">"
                                            + htmlText(comment.getAuthor()) + "</div>").append(
                                            "<div style=\"float:right;padding-top:10px;padding-bottom:10px;\">"
                                                    + htmlText(comment.getCreateTime()) + "</div></div>");

                            commentStr
                                    .append("<div style=\"float:left;padding-bottom:5px;width:100%;display:block\">"
                                            + htmlText(comment.getMessage()) + "</div>").append(
                                            "<div style=\"float:left;width:100%;display:block;color:#704610\">来自："
                                                    + htmlText(comment.getType()) + "</div>");
                            commentStr
                                    .append("<div style=\"float:left;border-bottom: dotted 2px #cccccc;width:100%\"></div></div>");
                        }

                        if (commentList.size() == 3) {
                            commentStr
                                    .append("<center><div style=\"float:left;width:100%;margin:5px 0px 15px 0px\"><button style=\"height:45px;width:80%\" onclick=\"javascript:getMoreComments();\">查看更多评论</button></div></center>");
                        }
                        page.loadUrl("javascript:setComments('" + escapeJsString(commentStr.toString()) + "');");
                    } else {
                        String commentStr = "<center><div class=\"comment_body\">暂无评论..</div></center>";
                        page.loadUrl("javascript:setComments('" + commentStr + "');");
                    }
                    page.startAnimation(AnimationUtils.loadAnimation(NewsContentActivity.this,
                            R.anim.fadeout));
                }
            }.execute();
        }
    }


    /**
     * Bridge methods called by the page's JavaScript under the name "news". They read the shared
     * news and textSize fields, and getComments and getMoreComments trigger activity work.
     */
    private class JavaScriptInterface {

        public String getTitle() {
            return news != null ? news.getNewsTitle() : "";
        }

        public String getSubTitle() {
            return news != null ? news.getNewsSubTitle() : "";
        }

        /**
         * Reloads textSize from preferences (default 20) before building the body, so a later
         * getFontSize call returns the saved size.
         */
        public String getBody() {
            // 设置字体大小
            textSize = sp.getFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 20);
            return getBodyWithImg();
        }

        /**
         * Unlike getTitle and getSubTitle, this and getAuthor assume news is not null.
         */
        public String getTime() {
            return news.getNewsNsDate() != null ? news.getNewsNsDate() : "";
        }

        public String getAuthor() {
            // A blank author gives an empty string rather than a bare "作者: " label.
            return CommonUtils.isStrBlank(news.getNewsAuthor()) ? "" : "作者: "
                    + news.getNewsAuthor();
        }

        public String getFontSize() {
            // Concatenating a float keeps its decimal part, so a size of 22 is returned as
            // "22.0px".
            return textSize + "px";
        }

        public void getComments() {
            getBodyComments();
        }

        // 去评论列表
        public void getMoreComments() {
            // Opens the full comment list for the shown article; returning from it triggers
            // onRestart, which redraws the first three comments from the database.
            Intent intent = new Intent();
            intent.setClass(NewsContentActivity.this, CommentListActivity.class);
            intent.putExtra(ActionConstants.COMMENT_NEWS_ID, currentId);
            NewsContentActivity.this.startActivity(intent);
        }
    }

}
