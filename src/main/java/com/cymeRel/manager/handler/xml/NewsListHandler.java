/*
 * Turns a news feed into a list of News objects with SAX, one per ITEM element. startElement
 * remembers the current tag and starts a News at ITEM. characters appends each recognised child
 * tag's text to the matching field. endElement fills in a default grade and adds the News to the
 * list when ITEM closes. Tags are matched case-insensitively, and elements nested in PDFCONTENT,
 * such as PAGENUM and PDFLINK, are read like any other child because only the innermost open tag
 * name is kept.
 */
package com.cymeRel.manager.handler.xml;

import com.cymeRel.entity.News;
import com.cymeRel.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <xml>
 * <ITEM>
 * <NSID></NSID>
 * <TITLE><![CDATA[]]></TITLE>
 * <SUBTITLE><![CDATA[]]></SUBTITLE>
 * <ABSTRACT><![CDATA[]]></ABSTRACT>
 * <NSDATE></NSDATE>
 * <GRADE></GRADE>
 * <PICCOUNT></PICCOUNT>
 * <PDFCONTENT>
 * <PAGENUM></PAGENUM>
 * <PAGENAME></PAGENAME>
 * <PDFLINK><![CDATA[]]></PDFLINK>
 * </PDFCONTENT>
 * <WEBURL><![CDATA[]]></WEBURL>
 * </ITEM>
 * </xml>
 */
public class NewsListHandler extends BaseHandler {

	/**
	 * The record boundary: each ITEM start creates a News and each ITEM end stores it.
	 */
	public static final String TAG_REC = "ITEM";
	public static final String TAG_NSID = "NSID";
	public static final String TAG_SUB_TITLE = "SUBTITLE";
	public static final String TAG_ABSTRACT = "ABSTRACT";
	public static final String TAG_CONTENT = "CONTENT";
	public static final String TAG_NSDATE = "NSDATE";
	public static final String TAG_AUTHOR = "AUTHOR";
	public static final String TAG_PICCOUNT = "PICCOUNT";
	public static final String TAG_PICNAME = "PICNAME";
	public static final String TAG_PICURL = "PICURL";
	public static final String TAG_SMALLPICURL = "SMALLPICURL";
	public static final String TAG_PICTXT = "PICTXT";
	public static final String TAG_PAGENUM = "PAGENUM";
	public static final String TAG_PAGENAME = "PAGENAME";
	public static final String TAG_PDFLINK = "PDFLINK";
	public static final String TAG_WEBURL = "WEBURL";
	public static final String TAG_SHAREURL = "SHAREURL";
	public static final String TAG_GRADE = "GRADE";
	/**
	 * SOURCE and TITLE feed the general source and title fields, whatever their constant names
	 * suggest.
	 */
	public static final String TAG_PDF_SOURCE = "SOURCE";
	public static final String TAG_PDF_TITLE = "TITLE";

	private List<News> newsList;
	private News news;

	/**
	 * Cleared at every end tag. Text after PDFCONTENT's children close, such as indentation,
	 * therefore goes to no field.
	 */
	private String tagName;

	@Override
	public List<News> getObjectList() {
		return newsList;
	}

	@Override
	public void startDocument() throws SAXException {
		newsList = new ArrayList<News>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;

		if (TAG_REC.equalsIgnoreCase(localName)) {
			news = new News();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (TAG_REC.equalsIgnoreCase(localName)) {
			// A grade that CommonUtils.isStrBlank reports as blank, for example from a missing or
			// empty GRADE element, becomes "0.0". This runs after all of the item's text has been
			// read.
			if (CommonUtils.isStrBlank(news.getNewsGrade())) {
				news.setNewsGrade("0.0");
			}
			newsList.add(news);
			news = null;
		}
		tagName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Unlike the other handlers, no tag stripping or trimming is done here. Title, subtitle,
		// abstract, content, source, picture text, author, page number and page name keep their
		// text exactly, including CDATA content and surrounding whitespace.
		String tmpStr = new String(ch, start, length);

		// Values that act as ids, dates, counts, URLs or grades drop CR and LF characters and are
		// trimmed per chunk. Each chunk is appended because a parser may split one element's text
		// across calls.
		if (TAG_NSID.equalsIgnoreCase(tagName)) {

			news.setNewsNsId(news.getNewsNsId()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_PDF_TITLE.equalsIgnoreCase(tagName)) {

			news.setNewsTitle(news.getNewsTitle() + tmpStr);
		} else if (TAG_SUB_TITLE.equalsIgnoreCase(tagName)) {

			news.setNewsSubTitle(news.getNewsSubTitle() + tmpStr);
		} else if (TAG_ABSTRACT.equalsIgnoreCase(tagName)) {

			news.setNewsAbstract(news.getNewsAbstract() + tmpStr);
		} else if (TAG_CONTENT.equalsIgnoreCase(tagName)) {

			news.setNewsContent(news.getNewsContent() + tmpStr);
		} else if (TAG_NSDATE.equalsIgnoreCase(tagName)) {

			news.setNewsNsDate(news.getNewsNsDate()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_PDF_SOURCE.equalsIgnoreCase(tagName)) {

			news.setNewsSource(news.getNewsSource() + tmpStr);
		} else if (TAG_PICCOUNT.equalsIgnoreCase(tagName)) {

			news.setNewsPicCount(news.getNewsPicCount()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_PICNAME.equalsIgnoreCase(tagName)) {

			news.setNewsPicName(news.getNewsPicName() + tmpStr);
		} else if (TAG_PICURL.equalsIgnoreCase(tagName)) {

			news.setNewsPicUrl(news.getNewsPicUrl()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_SMALLPICURL.equalsIgnoreCase(tagName)) {

			news.setNewsSmallPicUrl(news.getNewsSmallPicUrl()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_PICTXT.equalsIgnoreCase(tagName)) {

			news.setNewsPicTxt(news.getNewsPicTxt() + tmpStr);
		} else if (TAG_PAGENUM.equalsIgnoreCase(tagName)) {

			// Page number and page name are not trimmed, so "<PAGENUM> 3 </PAGENUM>" yields " 3 ".
			news.setNewsPageNum(news.getNewsPageNum() + tmpStr);
		} else if (TAG_PAGENAME.equalsIgnoreCase(tagName)) {

			news.setNewsPageName(news.getNewsPageName() + tmpStr);
		} else if (TAG_PDFLINK.equalsIgnoreCase(tagName)) {

			news.setNewsPdfLink(news.getNewsPdfLink()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_WEBURL.equalsIgnoreCase(tagName)) {

			news.setNewsWebUrl(news.getNewsWebUrl()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_SHAREURL.equalsIgnoreCase(tagName)) {

			news.setNewsShareUrl(news.getNewsShareUrl()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_GRADE.equalsIgnoreCase(tagName)) {

			// Accumulates like the others. The "0.0" default is applied at the end of ITEM only if
			// the result is still blank.
			news.setNewsGrade(news.getNewsGrade()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_AUTHOR.equalsIgnoreCase(tagName)) {

			news.setNewsAuthor(news.getNewsAuthor() + tmpStr);
		}
	}
}
