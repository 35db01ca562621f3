/*
 * Holds one newspaper page image: its date, page number, image URL, an orientation code, and a map
 * from news ID to that item's hot-area polygon, where each point is a String array whose first two
 * entries are x and y, as HotAreaImageView reads them.
 */
package com.cymeRel.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PDF版面图片
 * 
 */
public class PdfImage {

	// 日期
	private String date = "";
	// 版号
	private String pageNum = "";
	// 版面图片地址
	private String imageUrl = "";
	// 屏幕方向，"1" 竖屏，"2" 横屏
	private String orientation = "";
	// 新闻ID对应的热区坐标
	private Map<String, List<String[]>> areas = new HashMap<String, List<String[]>>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Starts as "" so that PdfImageHandler can append parsed text to it.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns the field itself, and HotAreaImageView.setPdfImage keeps this same map, so changes
	 * made through it later show up in the view's tap tests.
	 */
	public Map<String, List<String[]>> getAreas() {
		return areas;
	}

	/**
	 * Swapping the map after setPdfImage has no effect on the view, which still holds the previous
	 * reference.
	 */
	public void setAreas(Map<String, List<String[]>> areas) {
		this.areas = areas;
	}

}
