/*
 * Parses a PDF page description into one PdfImage: its image URL plus a map from news id to the
 * point list of that news item's area. NEWSID and POINTS text for each AREA accumulate in shared
 * string fields. When AREA closes, the points are converted by PdfImageManager.transStr2Points,
 * stored under the id, and both strings are reset. When AREAS closes, the map is attached to the
 * PdfImage. An ITEM must open before IMG text or the end of AREAS, and AREAS before any AREA ends.
 * With several ITEMs, getObject returns the last one.
 */
package com.cymeRel.manager.handler.xml;

import com.cymeRel.entity.PdfImage;
import com.cymeRel.manager.PdfImageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PdfImageHandler extends BaseHandler {

	public static final String TAG_ITEM = "ITEM";
	public static final String TAG_IMG = "IMG";
	public static final String TAG_AREAS = "AREAS";
	public static final String TAG_AREA = "AREA";
	public static final String TAG_NEWSID = "NEWSID";
	public static final String TAG_POINTS = "POINTS";

	private PdfImage pdfImage;
	private String newsId = "";
	/**
	 * Keyed by news id. A second AREA with the same NEWSID replaces the first one's points.
	 */
	private Map<String, List<String[]>> areas;

	/**
	 * Raw points text of the current AREA, joined from all its text chunks.
	 */
	private String points = "";

	private PdfImageManager pdfManager;
	private String tagName;

	@Override
	public PdfImage getObject() {
		return pdfImage;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh PdfImageManager per document, used only to convert points text.
		pdfManager = new PdfImageManager();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;

		if (localName.equalsIgnoreCase(TAG_ITEM)) {
			pdfImage = new PdfImage();
		} else if (localName.equalsIgnoreCase(TAG_AREAS)) {
			areas = new HashMap<String, List<String[]>>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equalsIgnoreCase(TAG_AREA)) {
			// Both accumulators are reset after each AREA, so the next area's text does not append
			// to this one's.
			areas.put(newsId, pdfManager.transStr2Points(points));
			newsId = "";
			points = "";
		} else if (localName.equalsIgnoreCase(TAG_AREAS)) {
			pdfImage.setAreas(areas);
		}
		tagName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is trimmed, then stripped of inner line breaks and trimmed again before being
		// appended.
		String tmpStr = new String(ch, start, length).trim();

		if (TAG_IMG.equalsIgnoreCase(tagName)) {

			pdfImage.setImageUrl(pdfImage.getImageUrl()
					+ tmpStr.replaceAll("\\n|\\r", "").trim());
		} else if (TAG_NEWSID.equalsIgnoreCase(tagName)) {
			newsId += tmpStr.replaceAll("\\n|\\r", "").trim();
		} else if (TAG_POINTS.equalsIgnoreCase(tagName)) {
			points += tmpStr.replaceAll("\\n|\\r", "").trim();
		}
	}
}
