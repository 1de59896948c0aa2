package com.norsadex.sleep.free.tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the place-suggestion XML: one &lt;s d="...&amp;n=City,Region,Country"/&gt; per place.
 * Reused for every search; the listener set last gets the results.
 */
public class SAXHandler extends DefaultHandler {
    GetString getString;

    public void setGetString(GetString getString) {
        this.getString = getString;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("s".equals(qName) || "s".equals(localName)) {
            String d = attributes.getValue("d");
            if (d != null && getString != null) {
                getString.getString(d);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if (getString != null) {
            getString.finish();
        }
    }

    public interface GetString {
        void getString(String str);

        void finish();
    }
}
