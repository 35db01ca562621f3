/*
 * Holds one newspaper page of a given day: the day, page code, page name, image and article count,
 * each kept as a string that starts empty. ChannelManager fills it from people_channel rows and
 * writes each field back to the matching column.
 */
package com.cymeRel.entity;

/**
 * 频道
 * 
 * 
 */
public class Channel {

	// 频道日
	private String channelDay = "";

	// 版面代码
	private String channelPageNum = "";

	// 版面名称
	private String channelPageName = "";

	// 版面图片
	private String channelImage = "";

	// 版面文章数
	private String channelNewsCount = "";

	public String getChannelDay() {
		return channelDay;
	}

	public void setChannelDay(String channelDay) {
		this.channelDay = channelDay;
	}

	public String getChannelPageNum() {
		return channelPageNum;
	}

	public void setChannelPageNum(String channelPageNum) {
		this.channelPageNum = channelPageNum;
	}

	public String getChannelPageName() {
		return channelPageName;
	}

	public void setChannelPageName(String channelPageName) {
		this.channelPageName = channelPageName;
	}

	public String getChannelImage() {
		return channelImage;
	}

	public void setChannelImage(String channelImage) {
		this.channelImage = channelImage;
	}

	/**
	 * The article count is text, not a number, and is stored in the column channel_page_count;
	 * parse it before doing any arithmetic.
	 */
	public String getChannelNewsCount() {
		return channelNewsCount;
	}

	public void setChannelNewsCount(String channelNewsCount) {
		this.channelNewsCount = channelNewsCount;
	}

}
