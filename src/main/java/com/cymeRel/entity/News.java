/*
 * Carries one article: its text, publish date, source page, picture-set links and web links, each
 * a string that starts empty, plus an int order that starts at zero. Values are only set through
 * setters, with no checks or conversions, so counts and page numbers stay text. toString builds a
 * one-line debug string from part of the fields.
 */
package com.cymeRel.entity;

/**
 * 新闻
 * 
 * 
 */
public class News {

	// 新闻ID
	private String newsNsId = "";

	// 新闻标题
	private String newsTitle = "";

	// 新闻副标题
	private String newsSubTitle = "";

	// 新闻作者
	private String newsAuthor = "";

	// 新闻内容
	private String newsContent = "";

	// 新闻摘要
	private String newsAbstract = "";

	// 新闻发布日
	private String newsNsDate = "";

	// 来源报纸版面
	private String newsSource = "";

	// 图集数量
	private String newsPicCount = "";

	// 图集版面名称
	private String newsPicName = "";

	// 图集大图片链接
	private String newsPicUrl = "";

	// 图集缩略图片链接
	private String newsSmallPicUrl = "";

	// 图集图片文字
	private String newsPicTxt = "";

	// 报纸版号
	private String newsPageNum = "";

	// 报纸版面名称
	private String newsPageName = "";

	// PDF版面URL
	private String newsPdfLink = "";

	// web url
	private String newsWebUrl = "";
	
	/**
	 * The only int field, so an unset order reads as 0 rather than as an empty string.
	 */
	private int newsOrder;
	
	private String newsShareUrl = "";
	
	/**
	 * The grade is kept as text; no scale or allowed values are checked here.
	 */
	private String newsGrade = "";

	public String getNewsNsId() {
		return newsNsId;
	}

	public void setNewsNsId(String newsNsId) {
		this.newsNsId = newsNsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsSubTitle() {
		return newsSubTitle;
	}

	public void setNewsSubTitle(String newsSubTitle) {
		this.newsSubTitle = newsSubTitle;
	}

	public String getNewsAuthor() {
		return newsAuthor;
	}

	public void setNewsAuthor(String newsAuthor) {
		this.newsAuthor = newsAuthor;
	}

	public String getNewsContent() {
		return newsContent;
	}
	
	public String getNewsAbstract() {
		return newsAbstract;
	}

	public void setNewsAbstract(String newsAbstract) {
		this.newsAbstract = newsAbstract;
	}
	
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsNsDate() {
		return newsNsDate;
	}

	public void setNewsNsDate(String newsNsDate) {
		this.newsNsDate = newsNsDate;
	}

	public String getNewsSource() {
		return newsSource;
	}

	public void setNewsSource(String newsSource) {
		this.newsSource = newsSource;
	}

	/**
	 * The picture count comes back as text, and as an empty string when never set, so parse it
	 * before using it as a number.
	 */
	public String getNewsPicCount() {
		return newsPicCount;
	}

	public void setNewsPicCount(String newsPicCount) {
		this.newsPicCount = newsPicCount;
	}

	public String getNewsPicName() {
		return newsPicName;
	}

	public void setNewsPicName(String newsPicName) {
		this.newsPicName = newsPicName;
	}

	public String getNewsPicUrl() {
		return newsPicUrl;
	}

	public void setNewsPicUrl(String newsPicUrl) {
		this.newsPicUrl = newsPicUrl;
	}

	public String getNewsSmallPicUrl() {
		return newsSmallPicUrl;
	}

	public void setNewsSmallPicUrl(String newsSmallPicUrl) {
		this.newsSmallPicUrl = newsSmallPicUrl;
	}

	public String getNewsPicTxt() {
		return newsPicTxt;
	}

	public void setNewsPicTxt(String newsPicTxt) {
		this.newsPicTxt = newsPicTxt;
	}

	public String getNewsPageNum() {
		return newsPageNum;
	}

	public void setNewsPageNum(String newsPageNum) {
		this.newsPageNum = newsPageNum;
	}

	public String getNewsPageName() {
		return newsPageName;
	}

	public void setNewsPageName(String newsPageName) {
		this.newsPageName = newsPageName;
	}

	public String getNewsPdfLink() {
		return newsPdfLink;
	}

	public void setNewsPdfLink(String newsPdfLink) {
		this.newsPdfLink = newsPdfLink;
	}
	
	public String getNewsWebUrl() {
		return newsWebUrl;
	}

	public void setNewsWebUrl(String newsWebUrl) {
		this.newsWebUrl = newsWebUrl;
	}

	public int getNewsOrder() {
		return newsOrder;
	}

	public void setNewsOrder(int newsOrder) {
		this.newsOrder = newsOrder;
	}

	public String getNewsShareUrl() {
		return newsShareUrl;
	}

	public void setNewsShareUrl(String newsShareUrl) {
		this.newsShareUrl = newsShareUrl;
	}

	public String getNewsGrade() {
		return newsGrade;
	}

	public void setNewsGrade(String newsGrade) {
		this.newsGrade = newsGrade;
	}

	/**
	 * The output includes the ID, title, author, full content, date, source, picture name, URL and
	 * text, page number and name, and PDF link. Subtitle, abstract, small picture URL, web URL,
	 * order, share URL and grade are left out, so they will not appear where this string is
	 * logged.
	 */
	@Override
	public String toString() {
		return "News [newsNsId=" + newsNsId + ", newsTitle=" + newsTitle
				+ ", newsAuthor=" + newsAuthor + ", newsContent=" + newsContent
				+ ", newsNsDate=" + newsNsDate + ", newsSource=" + newsSource
				+ ", newsPicCount=" + newsPicCount + ", newsPicName="
				+ newsPicName + ", newsPicUrl=" + newsPicUrl + ", newsPicTxt="
				+ newsPicTxt + ", newsPageNum=" + newsPageNum
				+ ", newsPageName=" + newsPageName + ", newsPdfLink="
				+ newsPdfLink + "]";
	}

}
