/*
 * Server addresses for the app: update check and download, page list, news list, page coordinates,
 * feedback, day list, comments, comment posting and grading, plus download addresses of related
 * client packages. Entries with {n} markers are templates whose numbered slots are replaced by
 * position before use. The page-coordinate template alone takes four slots: day, pid, w and h.
 */
package com.cymeRel.common;

/**
 * URL常量类（用例：配置、各类URL地址等）
 */
public class URLConstants {
    
    /**
     * 客户端升级信息获取的地址
     */
    public static final String CHECK_UPDATE_URL = "http://mobile.newsapp.example/xianshi_people_wapnews/rmw_version.php?v=rmrbhd";

    /**
     * 取得版面列表上的地址
     */
    public static final String CHANNEL_LIST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=pagelist_hd&day={0}";

    /**
     * 取得新闻列表上的地址
     */
    public static final String NEWS_LIST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=newslist&day={0}&pid={1}";
    
    /**
     * 取得版面坐标列表的地址
     */
    public static final String PDF_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=coordslist&day={0}&pid={1}&w={2}&h={3}";

    /**
     * 用户反馈的地址
     */
    public static final String FEEDBACK_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=feedback";
    
    /**
     * 升级客户端的下载地址
     */
    public static final String CLIENT_UPDATE_URL = "http://mobile.newsapp.example/soft/rmrbhd.apk";
    
    /**
     * A bare host with no path or query.
     */
    public static final String WAP_URL = "http://wap.newsapp.example";
    
    /**
     * Unlike the per-day templates, the day list takes no day slot.
     */
    public static final String HISTORY_LIST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=daylist";
    
    /**
     * This and the next four point at package files for download, not at the paper's action
     * endpoint.
     */
    public static final String RECOMD_PEOPLE_MICROBLOG = "http://mobile.newsapp.example/soft/t.apk";
    
    public static final String RECOMD_WAP_PEOPLE = "http://mobile.newsapp.example/soft/wappeopleclient.apk";
    
    public static final String RECOMD_PEOPLE_NEWS = "http://mobile.newsapp.example/soft/peopleclient.apk";
    
    public static final String RECOMD_PEOPLE_DAILY_OE = "http://mobile.newsapp.example/soft/hwbhd.apk";

    public static final String RECOMD_DF_BBS = "http://mobile.newsapp.example/soft/df_bbs_client.apk";
    
    /**
     * Two slots: {0} fills nsid and {1} fills cmtid.
     */
    public static final String COMMENT_LIST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=comments&nsid={0}&cmtid={1}";
    
    /**
     * No slots, unlike COMMENT_LIST_URL; only the action parameter is fixed in the address.
     */
    public static final String COMMENT_POST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=press";
    
    public static final String GRADE_POST_URL = "http://mobile.newsapp.example:81/paper/rmrb.php?action=grade";
}
