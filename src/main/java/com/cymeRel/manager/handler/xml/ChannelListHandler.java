/*
 * Parses a channel feed with SAX into a list of Channel objects, one per ITEM element.
 * startDocument creates the list. startElement records the current tag and opens a new Channel at
 * ITEM. characters appends cleaned text to the field chosen by that tag. endElement adds the
 * finished Channel to the list when ITEM closes. The list, the current Channel and the tag name
 * are state shared across these callbacks, so getObjectList returns null until a parse has called
 * startDocument.
 */
package com.cymeRel.manager.handler.xml;

import com.cymeRel.entity.Channel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <xml>
 * <ITEM>
 * <PAGENUM></PAGENUM>
 * <PAGENAME></PAGENAME>
 * <PUBDATA></PUBDATA>
 * <imageURL></imageURL>
 * <NEWSCOUNT></NEWSCOUNT>
 * </ITEM>
 * </xml>
 */
public class ChannelListHandler extends BaseHandler {

    public static final String TAG_ITEM = "ITEM";
    public static final String TAG_PAGENUM = "PAGENUM";
    public static final String TAG_PAGENAME = "PAGENAME";
    public static final String TAG_PUBDATA = "PUBDATA";
    public static final String TAG_IMAGEURL = "imageURL";
    public static final String TAG_NEWSCOUNT = "NEWSCOUNT";

    private List<Channel> channelList;
    private Channel channel;

    /**
     * Name of the element whose text is arriving. It is cleared at every end tag, so text between
     * a child's end tag and the next start tag, such as indentation, matches no field.
     */
    private String tagName;

    @Override
    public List<Channel> getObjectList() {
        return channelList;
    }

    @Override
    public void startDocument() throws SAXException {
        channelList = new ArrayList<Channel>();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

        tagName = localName;

        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            channel = new Channel();
        }

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            channelList.add(channel);
            channel = null;
        }
        tagName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // Removes anything shaped like a tag, then trims. For example "  <b>3</b> \n" becomes "3".
        String tmpStr = new String(ch, start, length).replaceAll("<[.[^<]]*>", "").trim();

        if (TAG_PAGENUM.equalsIgnoreCase(tagName)) {

            // Appends rather than sets because a parser may deliver one element's text over
            // several characters calls.
            channel.setChannelPageNum(channel.getChannelPageNum() + tmpStr);
        } else if (TAG_PAGENAME.equalsIgnoreCase(tagName)) {

            channel.setChannelPageName(channel.getChannelPageName() + tmpStr);
        } else if (TAG_IMAGEURL.equalsIgnoreCase(tagName)) {

            // Image URL and news count also drop inner CR and LF characters, so a value wrapped
            // across lines is joined back into one token.
            channel.setChannelImage(channel.getChannelImage() + tmpStr.replaceAll("\\n|\\r", ""));
        } else if (TAG_PUBDATA.equalsIgnoreCase(tagName)) {

            channel.setChannelDay(channel.getChannelDay() + tmpStr);
        } else if (TAG_NEWSCOUNT.equalsIgnoreCase(tagName)) {

            channel.setChannelNewsCount(channel.getChannelNewsCount() + tmpStr.replaceAll("\\n|\\r", ""));
        }

    }

}
