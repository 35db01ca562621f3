/*
 * Shows an edition's list of pages (版) next to the news list of the selected page, reading the
 * local database first and falling back to background web fetches. onCreate takes the day and page
 * from the intent; with a day it calls getData, otherwise getChannelListData picks the newest
 * stored day and may start GetNewsListCheckReFreshTask to look for a newer one on the web. getData
 * fills the page list through getChannelData and the news list through getHotZoonData. When the
 * database has nothing, each of these starts a refresh spinner and an AsyncTask that fetches,
 * saves and calls back into the same methods. The fields channelDate and currentPageNum carry the
 * selected day and page between all of them, and the "isChannelEqual" and "pageNum" preferences
 * record whether the page selection changed.
 */
package com.cymeRel.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.History;
import com.cymeRel.entity.News;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.adapter.ChannelPopupListViewAdapter;
import com.cymeRel.views.adapter.NewsListViewAdapter;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshBase;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import java.util.Date;
import java.util.List;

/**
 * canDownLoad, a member of BaseDBActivity, is set to true after every successful database load and
 * at the end of every fetch task, whatever its result.
 */
public class NewsListActivity extends BaseDBActivity
{

    // 日期
    private String channelDate;

    /**
     * Default shared preferences, assigned by getSharedData in onCreate; every write here uses
     * commit, so each value is stored synchronously before the next statement runs.
     */
    private SharedPreferences sp;

    /**
     * Page now shown; it starts as the intent's pageNum and is replaced when a page row is tapped,
     * or by the first page of the loaded page list when it is blank.
     */
    private String currentPageNum;

    private TextView channelPageName;

    private TextView topBarTitle;

    private LinearLayout openChannelList;

    private LinearLayout openHistoryList;

    private LinearLayout openPdf;

    private LinearLayout openWap;

    private PullToRefreshListView channelListView;

    private PullToRefreshListView newsListView;

    private ChannelPopupListViewAdapter channelListAdapter;

    private NewsListViewAdapter newsListAdapter;

    // 新闻列表
    private ListView nListView;

    // 版别列表
    private ListView cListView;

    /**
     * Page number passed in the intent; it is never reassigned afterwards, so afterClickItem can
     * tell whether the user has moved to another page.
     */
    private String pageNum;

    // 判断是否从History点击跳转
    private boolean fromHistory;

    /**
     * Row holding the four navigation buttons; it is hidden when the screen is opened from
     * History.
     */
    private TableRow bottomTable;

    private HistoryManager historyManager;

    private ChannelManager channelManager;

    private NewsManager newsManager;

    /**
     * Stored history days as read in getChannelListData; only element 0 is used, compared with
     * today and with the first day of the web history list.
     */
    private List<History> historyListDb;

    /**
     * Assigned on the UI thread and also inside the doInBackground of GetChannelListTask and
     * GetNewsListCheckReFreshTask, then read in their onPostExecute.
     */
    private List<Channel> channelList;

    /**
     * Called by the page list adapter with the page number of the tapped row.
     */
    private ChannelPopupListViewAdapter.ChannelUpdateListener updateListener = new ChannelPopupListViewAdapter.ChannelUpdateListener()
    {

        @Override
        public void afterClickItem(final String tempId)
        {

            // currentPageNum is set before getHotZoonData runs, because that method reads the news
            // for the current page.
            currentPageNum = tempId;

            // 更新新闻列表
            getHotZoonData();

            channelListAdapter.setCurrentPageNum(currentPageNum);

            // isChannelEqual is false only while the chosen page differs from the page the screen
            // was opened with, and only then is the chosen page stored under pageNum. For example,
            // opened with page 01, tapping 03 stores false and 03; tapping 01 again stores true
            // and leaves pageNum at 03.
            if (!currentPageNum.equals(pageNum))
            {
                sp.edit().putBoolean("isChannelEqual", false).commit();

                sp.edit().putString("pageNum", currentPageNum).commit();
            }
            else
            {
                sp.edit().putBoolean("isChannelEqual", true).commit();
            }

        }

    };

    // 下部导航按钮事件监听
    private View.OnClickListener btnClickListener = new View.OnClickListener()
    {
        public void onClick(final View v)
        {

            // Every button is ignored while the page list is refreshing.
            if (!channelListView.isRefreshing())
            {
                // Views are matched by identity against the buttons found in initLayout; this
                // listener is attached only when the screen was not opened from History.
                if (v == openChannelList)
                {
                    sp.edit().putBoolean("isChannelEqual", true).commit();

                    // 跳转到版别窗口
                    Intent intent = new Intent();
                    intent.setClass(NewsListActivity.this, CoverActivity.class);
                    intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
                    intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, currentPageNum);
                    NewsListActivity.this.startActivity(intent);

                    // Only the cover button finishes this screen, so the cover screen replaces it
                    // instead of opening above it.
                    NewsListActivity.this.finish();
                }
                else if (v == openPdf)
                {
                    sp.edit().putBoolean("isChannelEqual", true).commit();

                    // 跳转到PDF窗口
                    Intent intent = new Intent();
                    intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
                    intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, currentPageNum);
                    intent.setClass(NewsListActivity.this, PDFContentActivity.class);
                    startActivity(intent);
                }
                else if (v == openHistoryList)
                {
                    sp.edit().putBoolean("isChannelEqual", true).commit();

                    // 跳转到History窗口
                    Intent intent = new Intent();
                    intent.setClass(NewsListActivity.this, HistoryListActivity.class);
                    NewsListActivity.this.startActivity(intent);
                }
                else if (v == openWap)
                {
                    Intent intent = new Intent(NewsListActivity.this, PeopleWapActivity.class);
                    startActivity(intent);
                }
            }

        }
    };

    // 列表点击查看新闻详细
    private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {

            // The list position is shifted down by one to index the adapter's news list, so
            // position 1 opens item 0.
            News news = newsListAdapter.getNewsList().get(position - 1);

            Intent intent = new Intent();
            intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, news.getNewsNsDate());
            intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, news.getNewsPageNum());
            intent.putExtra(ActionConstants.INTENT_NEWS_NEWSID_KEY, news.getNewsNsId());
            // The number of news items on this page is passed along with the selected news id.
            intent.putExtra(ActionConstants.INTENT_NEWS_COUNT_KEY, newsListAdapter.getNewsList().size());
            intent.setClass(NewsListActivity.this, NewsContentActivity.class);
            NewsListActivity.this.startActivity(intent);

        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // menuId and fromHistory are set from the intent before super.onCreate runs, so both are
        // in place while the base class initialises. It is the history news list's when opened
        // from History.
        menuId = MENU_NEWS_LIST;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // Without extras, channelDate stays null and getChannelListData chooses the day later.
            channelDate = bundle.getString(ActionConstants.INTENT_CHANNEL_DATE_KEY);
            pageNum = bundle.getString(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY);
            fromHistory = bundle.getBoolean(ActionConstants.INTENT_ACTION_FROM_HISTORY);
            if (fromHistory)
            {
                menuId = MENU_HISTORY_NEWS_LIST;
                fromHistory = true;
            }
        }
        // Runs only after menuId and fromHistory are final, so the base class reads the values
        // taken from the intent.
        super.onCreate(savedInstanceState);

        channelManager = new ChannelManager();
        historyManager = new HistoryManager();
        newsManager = new NewsManager();

        setContentView(R.layout.news_list);

        // Assigns sp before initLayout attaches listeners that write to it.
        getSharedData();

        // The current page starts as the page passed in the intent; it may be null.
        currentPageNum = pageNum;

        initLayout();

        // A day from the intent is expected as yyyy-MM-dd and is shown in the long Chinese form in
        // the title.
        if (channelDate != null)
        {
            // 设置页面抬头
            topBarTitle.setText(CommonUtils.date2String(CommonUtils.string2Date(channelDate, "yyyy-MM-dd"), "yyyy年MM月dd日"));

            getData();
        }
        else
        {
            getChannelListData();
        }
    }

    /**
     * 获取同步变量
     */
    private boolean getSharedData()
    {
        // 获得记录变量的sp
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // 获得存储"isChannelEqual"的值
        boolean isEqual = sp.getBoolean("isChannelEqual", true);

        return isEqual;
    }

    /**
     * Both lists, their adapters and the labels must exist before onCreate calls getData or
     * getChannelListData, which fill them.
     */
    private void initLayout()
    {
        // 头部
        topBarTitle = (TextView) this.findViewById(R.id.title);

        // 版别列表
        channelListView = (PullToRefreshListView) this.findViewById(R.id.news_page_channel_listview);

        // 初始化版别列表
        initListAdapter();

        // 新闻列表
        newsListView = (PullToRefreshListView) this.findViewById(R.id.news_list_listview);
        nListView = newsListView.getRefreshableView();
        newsListAdapter = new NewsListViewAdapter(this);
        nListView.setAdapter(newsListAdapter);
        nListView.setOnItemClickListener(listViewItemClick);

        // 设置下拉监听
        newsListView.setOnRefreshListener(new PullToRefreshBase.SimpleOnRefreshListener()
        {

            @Override
            public void onHeaderRefresh()
            {
                // Without network the spinner is closed at once instead of starting a fetch.
                if (CommonUtils.checkNetworkAndShow(NewsListActivity.this))
                {
                    new GetNewsListTask().execute();
                }
                else
                {
                    newsListView.onRefreshComplete();
                }
            }
        });

        // 底部
        bottomTable = (TableRow) findViewById(R.id.news_channel_bottom);

        // 如果不是从History中点击进入
        if (!fromHistory)
        {
            openChannelList = (LinearLayout) this.findViewById(R.id.open_channel_list);
            openChannelList.setOnClickListener(btnClickListener);

            openHistoryList = (LinearLayout) this.findViewById(R.id.open_history_list);
            openHistoryList.setOnClickListener(btnClickListener);

            openPdf = (LinearLayout) this.findViewById(R.id.open_pdf);
            openPdf.setOnClickListener(btnClickListener);

            openWap = (LinearLayout) this.findViewById(R.id.open_wap);
            openWap.setOnClickListener(btnClickListener);
        }
        else
        {
            // Opened from History, the navigation row is hidden and its buttons are never looked
            // up.
            bottomTable.setVisibility(View.GONE);
        }

        channelPageName = (TextView) this.findViewById(R.id.channel_pagenname);

    }

    // 初始化版别列表
    private void initListAdapter()
    {
        // 版别列表
        channelListAdapter = new ChannelPopupListViewAdapter(this);
        // Tapped page rows reach this activity through updateListener.
        channelListAdapter.setUpdateListener(updateListener);
        cListView = channelListView.getRefreshableView();
        cListView.setAdapter(channelListAdapter);

        channelListView.setOnRefreshListener(new PullToRefreshBase.SimpleOnRefreshListener()
        {

            @Override
            public void onHeaderRefresh()
            {
                if (CommonUtils.checkNetworkAndShow(NewsListActivity.this))
                {
                    new GetChannelListTask().execute();
                }
                else
                {
                    channelListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 获取版别列表
     */
    private void getChannelListData()
    {

        // Today's date in yyyy-MM-dd is the first choice; it is replaced when the stored history
        // does not begin with today.
        channelDate = CommonUtils.date2String(new Date(), "yyyy-MM-dd");

        // 获取数据
        historyListDb = historyManager.getHistoryListByDb(db);

        // Stored data is used directly only when history exists and its first day is today.
        // Otherwise the last stored day is shown at once, if its page list is stored, and the web
        // is checked for a newer day. For example, with history starting yesterday, yesterday's
        // pages appear first and GetNewsListCheckReFreshTask then looks for today's edition.
        if (CommonUtils.isListBlank(historyListDb) || !channelDate.equals(historyListDb.get(0).getHistoryDay()))
        {
            if (!CommonUtils.isListBlank(historyListDb))
            {
                channelList = channelManager.getChannelListByDb(db, historyListDb.get(0).getHistoryDay());
                if (!CommonUtils.isListBlank(channelList))
                {
                    channelDate = historyListDb.get(0).getHistoryDay();
                    // The first page of the stored day becomes current.
                    currentPageNum = channelList.get(0).getChannelPageNum();

                    channelListAdapter.setCurrentPageNum(currentPageNum);
                    channelListAdapter.setChannelList(channelList);
                    // 确认页码string
                    channelListAdapter.initPageNumStrings();
                    channelListAdapter.notifyDataSetChanged();

                    // Hyphens are removed from the page list's day before it is parsed as
                    // yyyyMMdd.
                    topBarTitle.setText(CommonUtils.date2String(CommonUtils.string2Date(channelList.get(0).getChannelDay().replace("-", ""), "yyyyMMdd"), "yyyy年MM月dd日"));
                }
            }

            // The check task starts only when the page list enters its refreshing state; otherwise
            // the spinner is reset.
            if (CommonUtils.checkNetworkAndShow(this))
            {
                // 设置刷新
                if (!CommonUtils.checkNetworkAndShow(this) || !channelListView.setRefreshing())
                {
                    channelListView.onRefreshComplete();
                }
                else
                {

                    new GetNewsListCheckReFreshTask().execute();
                }
            }
        }
        else
        {
            // 设置页面抬头
            topBarTitle.setText(CommonUtils.date2String(new Date(), "yyyy年MM月dd日"));

            // History begins with today, so today's data is loaded from the database.
            getData();
        }
    }

    // 根据版别列表中的版号获取相应热点新闻列表
    private void getHotZoonData()
    {

        // News for the selected day and page are read from the database first.
        List<News> newsList = newsManager.getNewsListByDb(db, channelDate, currentPageNum);

        // With nothing stored, a web fetch starts only if there is network and the news list
        // enters its refreshing state; otherwise the refresh is closed and the old list stays on
        // screen.
        if (CommonUtils.isListBlank(newsList))
        {
            // 设置刷新
            if (!CommonUtils.checkNetworkAndShow(this) || !newsListView.setRefreshing())
            {
                newsListView.onRefreshComplete();
            }
            else
            {
                new GetNewsListTask().execute();
            }
        }
        else
        {
            newsListAdapter.setNewsList(newsList);
            newsListAdapter.notifyDataSetChanged();
            // Scrolls the new list back to its first item.
            nListView.setSelection(0);

            // 显示版别名称
            channelPageName.setText(newsList.get(0).getNewsPageNum() + "版 " + newsList.get(0).getNewsPageName());

            canDownLoad = true;
        }

    }

    /**
     * 获取数据
     */
    private void getData()
    {

        // 先获取版别列表
        channelList = channelManager.getChannelListByDb(db, channelDate);

        if (CommonUtils.isListBlank(channelList))
        {
            // 设置刷新
            if (!CommonUtils.checkNetworkAndShow(this) || !channelListView.setRefreshing())
            {
                channelListView.onRefreshComplete();
            }
            else
            {
                new GetChannelListTask().execute();
            }
        }
        else
        {
            // With no page from the intent, the day's first page is used.
            if (CommonUtils.isStrBlank(currentPageNum))
            {
                currentPageNum = channelList.get(0).getChannelPageNum();
            }

            // Both calls use the currentPageNum chosen just above, so the page list marks the same
            // page whose news are loaded.
            getChannelData();

            getHotZoonData();

            canDownLoad = true;
        }
    }

    /**
     * 判断版别列表是否更新显示
     */
    private void getChannelData()
    {

        List<Channel> storedChannelList;

        // 获取数据
        storedChannelList = channelManager.getChannelListByDb(db, channelDate);

        if (CommonUtils.isListBlank(storedChannelList))
        {
            // 设置刷新
            if (!CommonUtils.checkNetworkAndShow(this) || !channelListView.setRefreshing())
            {
                channelListView.onRefreshComplete();
            }
            else
            {
                new GetChannelListTask().execute();
            }
        }
        else
        {
            channelListAdapter.setCurrentPageNum(currentPageNum);
            channelListAdapter.setChannelList(storedChannelList);
            // 确认页码string
            channelListAdapter.initPageNumStrings();
            channelListAdapter.notifyDataSetChanged();

            canDownLoad = true;
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // An open menu window takes the back press first.
            if (menuWindow.isShowing())
            {
                menuWindow.dismiss();
            }
            else if (fromHistory)
            {
                // Opened from History, back only closes this screen.
                sp.edit().putBoolean("isChannelEqual", true).commit();
                finish();
            }
            else
            {
                // Otherwise back opens the cover screen with the current day and page, as the
                // cover button does.
                sp.edit().putBoolean("isChannelEqual", true).commit();

                // 跳转到版别窗口
                Intent intent = new Intent();
                intent.setClass(NewsListActivity.this, CoverActivity.class);
                intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
                intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, currentPageNum);
                NewsListActivity.this.startActivity(intent);

                NewsListActivity.this.finish();
            }

        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

        // Back is always marked as handled.
        return true;// 已经处理
    }

    @Override
    protected void menuRefresh()
    {
        // 设置刷新
        if (CommonUtils.checkNetworkAndShow(this) && newsListView.setRefreshing())
        {
            new GetNewsListTask().execute();
        }
    }

    /**
     * 获取版别列表线程
     */
    private class GetChannelListTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(final Void... params)
        {
            // Runs off the UI thread; the fetched pages for channelDate are saved to the database,
            // which getChannelData reads again afterwards.
            channelList = channelManager.getChannelListByWeb(channelDate);
            channelManager.saveChannelList(db, channelList, channelDate);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // A blank result shows a failure toast, and the screen keeps what it showed before.
            if (CommonUtils.isListBlank(channelList))
            {
                Toast.makeText(NewsListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A blank page defaults to the first fetched page before both lists are reloaded.
                if (CommonUtils.isStrBlank(currentPageNum))
                {
                    currentPageNum = channelList.get(0).getChannelPageNum();
                }
                getChannelData();

                getHotZoonData();

            }

            channelListView.onRefreshComplete();

            canDownLoad = true;
        }

    }

    /**
     * 获取新闻列表线程
     */
    private class GetNewsListTask extends AsyncTask<Void, Void, List<News>>
    {

        // The day and page this task was started for; another page may be chosen while it runs.
        private final String date = channelDate;

        private final String page = currentPageNum;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected List<News> doInBackground(final Void... params)
        {
            // The news of the page the task was started for are fetched and saved under it.
            List<News> newsList = newsManager.getNewsListByWeb(date, page);
            // 保存新闻列表
            newsManager.saveNewsList(db, newsList, date, page);
            return newsList;
        }

        @Override
        protected void onPostExecute(final List<News> result)
        {
            // A null or empty result, or one for a page no longer chosen, leaves the current news
            // list on screen.
            if (CommonUtils.isListBlank(result))
            {
                Toast.makeText(NewsListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
            else if (TextUtils.equals(page, currentPageNum))
            {
                newsListAdapter.setNewsList(result);
                newsListAdapter.notifyDataSetChanged();
                nListView.setSelection(0);
                channelPageName.setText(result.get(0).getNewsPageNum() + "版 " + result.get(0).getNewsPageName());
            }

            // The news list spinner is closed whatever the result.
            newsListView.onRefreshComplete();

            canDownLoad = true;
        }

    }

    /**
     * 获取新闻列表线程（检查刷新是否有新日期新闻）
     */
    private class GetNewsListCheckReFreshTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(final Void... params)
        {
            // Fetched in the background; when the web history is blank, channelDate, channelList
            // and currentPageNum keep the values getChannelListData gave them.
            List<History> webHistoryList = historyManager.getHistoryListByWeb();

            if (!CommonUtils.isListBlank(webHistoryList))
            {
                // Days are compared as text, so with yyyy-MM-dd strings a later day compares
                // greater, and the later of the web's first day and the stored first day is
                // chosen.
                if (CommonUtils.isListBlank(historyListDb) || webHistoryList.get(0).getHistoryDay().compareTo(historyListDb.get(0).getHistoryDay()) > 0)
                {
                    // 更新日期
                    channelDate = webHistoryList.get(0).getHistoryDay();
                }
                else
                {
                    channelDate = historyListDb.get(0).getHistoryDay();
                }

                // The chosen day's page list comes from the database when stored, otherwise from
                // the web, and is then saved.
                channelList = channelManager.getChannelListByDb(db, channelDate);
                if (CommonUtils.isListBlank(channelList))
                {
                    channelList = channelManager.getChannelListByWeb(channelDate);
                    channelManager.saveChannelList(db, channelList, channelDate);
                }

                if (!CommonUtils.isListBlank(channelList))
                {
                    // Only when a page list was found does its first page become current and the
                    // web history replace the stored history.
                    currentPageNum = channelList.get(0).getChannelPageNum();

                    // 更新数据库
                    historyManager.saveHistoryList(db, webHistoryList);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // On failure only the toast is added; whatever getChannelListData showed from the
            // database stays.
            if (CommonUtils.isListBlank(channelList))
            {
                Toast.makeText(NewsListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // 设置页面抬头
                topBarTitle.setText(CommonUtils.date2String(CommonUtils.string2Date(channelDate.replace("-", ""), "yyyyMMdd"), "yyyy年MM月dd日"));
                getChannelData();

                getHotZoonData();

            }

            channelListView.onRefreshComplete();

            canDownLoad = true;
        }

    }

}
