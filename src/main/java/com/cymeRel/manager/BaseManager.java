package com.cymeRel.manager;

import com.cymeRel.manager.handler.xml.BaseHandler;
import com.cymeRel.utils.HttpUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 管理类基类
 * 
 * @category Manager
 */
public class BaseManager {

	/**
	 * 通过SAXParser获取需要解析的Handler
	 * 
	 * @param urlStr
	 * @param isCompress
	 * @param handler
	 * @return BaseHandler
	 */
	private BaseHandler getParsedHandler(String urlStr, boolean isCompress,
			BaseHandler handler) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers read localName, which a parser fills only when namespace-aware.
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 禁止解析外部实体
			try {
				// Each feature is set in its own try; a parser that rejects the first one skips
				// the second as well, and parsing still goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			xr.setContentHandler(handler);
			String xml = null;
			// Compressed feeds use the uncompressed-read path; plain feeds pass 15 as the extra
			// read argument.
			if (isCompress) {
				xml = HttpUtil.readUnCompressTextFromUrl(urlStr, "UTF-8");
			} else {
				xml = HttpUtil.readTextFromUrl(urlStr, "UTF-8",15);
			}
			xr.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			handler = null;
		}
		return handler;
	}

	/**
	 * 通过SAXParser获取需要解析的list
	 * 
	 * @param urlStr
	 * @param isCompress
	 * @param handler
	 * @return List
	 */
	protected List getWebList(String urlStr, boolean isCompress,
			BaseHandler handler) {
		// Returns an empty list, never null, when parsing fails.
		List contentList = new ArrayList();
		handler = getParsedHandler(urlStr, isCompress, handler);
		if (handler != null) {
			contentList = handler.getObjectList();
		}
		return contentList;
	}

	/**
	 * 通过SAXParser获取需要解析的Object
	 * 
	 * @param urlStr
	 * @param isCompress
	 * @param handler
	 * @return Object
	 */
	protected Object getWebObj(String urlStr, boolean isCompress,
			BaseHandler handler) {
		// Returns null when fetching or parsing fails.
		Object obj = null;
		handler = getParsedHandler(urlStr, isCompress, handler);
		if (handler != null) {
			obj = handler.getObject();
		}
		return obj;
	}
}
