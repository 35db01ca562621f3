/*
 * Builds a list of History objects from an XML feed with SAX, one per ITEM element. startElement
 * records the tag and opens a History at ITEM. characters appends cleaned DATE, WEEK and imageURL
 * text to that History's day, week and image. endElement adds the History to the list when ITEM
 * closes. getObjectList returns null until startDocument has run.
 */
package com.cymeRel.manager.handler.xml;

import com.cymeRel.entity.History;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HistoryListHandler extends BaseHandler {

    public static final String TAG_ITEM="ITEM";
    public static final String TAG_IMAGEURL="imageURL";
    public static final String TAG_DATE="DATE";
    public static final String TAG_WEEK="WEEK";

    private List<History> historyList;
    private History history;

    /**
     * Reset to null at every end tag, so whitespace after a child closes is not appended to that
     * child's field.
     */
    private String tagName;

    @Override
    public List<History> getObjectList(){
        return historyList;
    }

    @Override
    public void startDocument() throws SAXException{
        historyList=new ArrayList<History>();
    }

    @Override
    public void endDocument() throws SAXException{
    }

    @Override
    public void startElement(String uri,String localName,String name,Attributes attributes)
            throws SAXException{
        tagName=localName;

        if(TAG_ITEM.equalsIgnoreCase(localName)){
            history=new History();
        }
    }

    @Override
    public void endElement(String uri,String localName,String name)
            throws SAXException{
        if(TAG_ITEM.equalsIgnoreCase(localName)){
            historyList.add(history);
            history=null;
        }
        tagName=null;
    }

    @Override
    public void characters(char[] ch,int start,int length)
            throws SAXException{
        // Strips tag-shaped fragments and trims each chunk of text before it is matched to a
        // field.
        String tmpStr=new String(ch,start,length).replaceAll("<[.[^<]]*>", "").trim();

        if(TAG_DATE.equalsIgnoreCase(tagName)){

            // Date and image also lose inner CR and LF characters, so a line-wrapped URL is
            // rejoined. Week text keeps them.
            history.setHistoryDay(history.getHistoryDay()+tmpStr.replaceAll("\\n|\\r","").trim());
        }else if(TAG_WEEK.equalsIgnoreCase(tagName)){

            history.setHistoryWeek(history.getHistoryWeek()+tmpStr);
        }else if(TAG_IMAGEURL.equalsIgnoreCase(tagName)){

            history.setHistoryImage(history.getHistoryImage()+tmpStr.replaceAll("\\n|\\r","").trim());
        }
    }
}
