/*
 * Parses a comments feed into a flat list of Comment objects, each stamped with the news id of the
 * item that holds it. The start of an item resets the shared newsId, and nsid text accumulates
 * into it. Each comment element creates a Comment whose fields are filled from its child tags'
 * text. When the comment closes, it is given the current newsId and added to the list. An item's
 * nsid must therefore appear before its comments close for them to receive it; otherwise they get
 * the empty id set when the item opened.
 */
package com.cymeRel.manager.handler.xml;

import com.cymeRel.entity.Comment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <xml> <comments> <item> <nsid>新闻id</nsid> <comment> <cmtid></cmtid>
 * <author></author> <message></message> <type>type</type> <create_time></create_time>
 * </comment> </item> </comments> </xml>
 */
public class CommentListHandler extends BaseHandler {
	public static final String TAG_ITEM = "item";
	public static final String TAG_NSID = "nsid";
	public static final String TAG_COMMENTS = "comments";
	public static final String TAG_COMMENT = "comment";
	public static final String TAG_COMTID = "cmtid";
	public static final String TAG_AUTHOR = "author";
	public static final String TAG_CREATE_TIME = "create_time";
	public static final String TAG_TYPE = "type";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_COUNT = "count";

	private List<Comment> commentList;
	private Comment comment;
	/**
	 * Starts empty, so comments that close before any nsid text is read get "" as their news id.
	 */
	private String newsId = "";
	private String tagName;

	@Override
	public List<Comment> getObjectList() {
		return commentList;
	}

	@Override
	public void startDocument() throws SAXException {
		commentList = new ArrayList<Comment>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;

		if (localName.equalsIgnoreCase(TAG_COMMENT)) {
			comment = new Comment();
		} else if (localName.equalsIgnoreCase(TAG_ITEM)) {
			newsId = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equalsIgnoreCase(TAG_COMMENT)) {
			// Every comment gets the newsId of its item; newsId is reset at each <item>.
			comment.setNewsId(newsId);
			commentList.add(comment);
			comment = null;
		}
		tagName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		// Tags are stripped first and line breaks are then turned into <br/>, so the inserted
		// markup survives. Trim runs last, so leading and trailing newlines are kept as tags. For
		// example "\nhi\n" becomes "<br/>hi<br/>".
		String tmpStr = str.replaceAll("<[.[^<]]*>", "").replaceAll("\\n|\\r",
				"<br/>").trim();
		// A separate if rather than part of the chain below: nsid sits outside any comment, where
		// comment is null, and only newsId is touched.
		if (TAG_NSID.equalsIgnoreCase(tagName)) {
			newsId += tmpStr.trim();
		}
		// Each field appends its chunk because one element's text may arrive in several calls.
		if (TAG_COMTID.equalsIgnoreCase(tagName)) {
			comment.setCommentId(comment.getCommentId() + tmpStr.trim());
		} else if (TAG_AUTHOR.equalsIgnoreCase(tagName)) {
			comment.setAuthor(comment.getAuthor() + tmpStr);
		} else if (TAG_MESSAGE.equalsIgnoreCase(tagName)) {
			comment.setMessage(comment.getMessage() + tmpStr);
		} else if (TAG_TYPE.equalsIgnoreCase(tagName)) {
			comment.setType(comment.getType() + tmpStr);
		} else if (TAG_CREATE_TIME.equalsIgnoreCase(tagName)) {
			comment.setCreateTime(comment.getCreateTime() + tmpStr);
		}
	}
}
