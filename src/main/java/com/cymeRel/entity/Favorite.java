/*
 * Pairs a news ID with an int time; the ID starts as an empty string and the time starts at zero.
 */
package com.cymeRel.entity;

/**
 * 收藏实体
 * 
 */
public class Favorite {

	private String favoriteNewsId = "";

	/**
	 * No unit or range is checked here.
	 */
	private int favoriteTime;

	public String getFavoriteNewsId() {
		return favoriteNewsId;
	}

	public void setFavoriteNewsId(String favoriteNewsId) {
		this.favoriteNewsId = favoriteNewsId;
	}

	public int getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(int favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

}
