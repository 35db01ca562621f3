/*
 * Plain holder for one comment on a news item: the news and comment IDs, author, message, source
 * and creation time, each a String with a getter and setter.
 */
package com.cymeRel.entity;

/**
 * 评论
 * 
 */
public class Comment {

	// 新闻ID
	private String newsId = "";
	// 评论ID
	private String commentId = "";
	// 评论人
	private String author = "";
	// 评论内容
	private String message = "";
	// 评论来源
	private String type = "";
	// 评论时间
	private String createTime = "";

	/**
	 * Fields start as "" so that CommentListHandler can append parsed text to them.
	 */
	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * CommentListViewAdapter passes this through Html.fromHtml, so any tags in the text render as
	 * markup rather than showing as plain text.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Kept as text and shown unchanged by the adapter; nothing here parses it into a date.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
