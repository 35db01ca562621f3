/*
 * Shared key names and format patterns: Intent extra names passed between screens, other key
 * strings for text size, offline progress, tokens and page geometry, plus date patterns and two
 * numeric layout values. Nothing here holds state, so a sender and a receiver must use the same
 * constant for a lookup to match.
 */
package com.cymeRel.common;

/**
 * 配置常量类（用例：配置各类性状、Intent传递的参数名、等等）
 */
public class ActionConstants {

    /**
     * 当前值报日期传递的参数名
     */
    public static final String INTENT_CHANNEL_DATE_KEY = "intent.channel.date.key";
    
    /**
     * Four-digit year, then two-digit month and day joined by hyphens, so values in this pattern
     * sort as plain text in the same order as by date.
     */
    public static final String INTENT_CHANNEL_DATE_FORMAT = "yyyy-MM-dd";
    
    /**
     * 当前版面标签名称日期传递的参数名
     */
    public static final String INTENT_CHANNEL_PAGENUM_KEY = "intent.channel.pagenum.key";

    /**
     * 新闻内容传递的参数名
     */
    public static final String INTENT_NEWS_COUNT_KEY = "intent.news.count.key";
    
    /**
     * 新闻内容传递的参数名
     */
    public static final String INTENT_NEWS_NEWSID_KEY = "intent.news.newsid.key";
    
    /**
     * 新闻内容发表日期的格式
     */
    public static final String INTENT_NEWSCONTENT_DATE_FORMAT = "yyyy年MM月dd日";
    
    /**
     * 是否从往期列表进入的参数名
     */
    public static final String INTENT_ACTION_FROM_HISTORY = "intent.action.from.history";
    
    /**
     * 渠道信息读取的xml文件中标签名称
     */
    public static final String CHANNEL_META_NAME = "UMENG_CHANNEL";
    
    /**
     * A bare directory name with no path separator.
     */
    public static final String NEWS_PIC_CACHE_DIR = "image";
    
    /**
     * The two keys below reuse this prefix and add .min and .max, so renaming one means checking
     * the other two.
     */
    public static final String NEWS_CONTENT_TX_SIZE = "news.content.tx.size";
    
    public static final String NEWS_CONTENT_TX_SIZE_MIN = "news.content.tx.size.min";
    
    public static final String NEWS_CONTENT_TX_SIZE_MAX = "news.content.tx.size.max";
    
    /**
     * This and the next two are key names only; the class holds no progress values itself.
     */
    public static final String OFFLINE_CURRENT_COUNT_IN_TOTALS = "offline.current.count.in.totals";
    
    public static final String OFFLINE_CURRENT_PAGE_NAME = "offline.current.page.name";
    
    public static final String OFFLINE_PERCENT = "offline.percent";
    
    public static final String WY_ACCESS_TOKEN = "wy.access.token";
    
    /**
     * 微信分享APP_ID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    /**
     * 分享内容
     */
    public static final String INTENT_SHARE_CONTENT = "intent.share.content";
    
    /**
     * 新浪access_token
     */
    public static final String SINA_ACCESS_TOKEN = "sina.access.token.expert";

    public static final String INTENT_WY_LOGIN_FROM = "wy.login.from";
    
    public static final String COMMENT_NEWS_ID = "comment.news.id";

    /**
     * Height and width each have a second key with 'hor' added; these four and PDF_ORIENTATION
     * must stay distinct strings.
     */
    public static final String PDF_HEIGHT = "pdf.height";
    
    public static final String PDF_HEIGHTHOR = "pdf.heighthor";
    
    public static final String PDF_WIDTH = "pdf.width";
    
    public static final String PDF_WIDTHHOR = "pdf.widthhor";
    
    public static final String PDF_ORIENTATION = "pdf.orientation";
    
    public static final int PDF_PADDING = 200;

    public static final float PDF_HW_SCALE = 1.42f;
    
    /**
     * Adds a 24-hour time down to the minute; seconds are dropped, so two expiries within the same
     * minute format identically.
     */
    public static final String SINA_EXPIRE_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    
}
