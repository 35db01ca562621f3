/*
 * Holds the day, a week label and an image for one history entry, each a string that starts empty,
 * so a fresh instance never returns null.
 */
package com.cymeRel.entity;

/**
 * 历史
 * 
 * 
 */
public class History {

	private String historyDay = "";

	private String historyWeek = "";

	private String historyImage = "";

	public String getHistoryDay() {
		return historyDay;
	}

	public void setHistoryDay(String historyDay) {
		this.historyDay = historyDay;
	}

	public String getHistoryWeek() {
		return historyWeek;
	}

	public void setHistoryWeek(String historyWeek) {
		this.historyWeek = historyWeek;
	}

	public String getHistoryImage() {
		return historyImage;
	}

	public void setHistoryImage(String historyImage) {
		this.historyImage = historyImage;
	}

}
