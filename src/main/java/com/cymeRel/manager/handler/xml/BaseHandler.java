/*
 * Common SAX handler base; both result getters return null unless a subclass overrides them.
 */
package com.cymeRel.manager.handler.xml;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {

    public List<?> getObjectList() {
        return null;
    }

    public Object getObject() {
        return null;
    }
}
