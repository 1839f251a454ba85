/*
 * Opens the URL's stream and hands it to a SAX parser whose anonymous handler buffers element
 * text, fills one RssItem per item element and appends each finished item to the RssFeed that is
 * returned. The stream is closed in the finally block whether parsing succeeds or throws.
 */
package com.zentanix.androidRSS;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/** Reads an RSS 2.0 feed with the SAX parser: title, pubDate and description of each item. */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        final RssFeed feed = new RssFeed();
        InputStream in = url.openStream();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                // Non-null only between an item start tag and its end tag, so channel-level title
                // and description elements outside any item are skipped.
                RssItem item;
                StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Clearing at every start tag means that, for a leaf such as title, the buffer
                    // holds only that element's own text.
                    text.setLength(0);
                    if (qName.equals("item"))
                        item = new RssItem();
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // SAX may deliver one text node in several chunks, so chunks are appended
                    // rather than assigned.
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (item == null)
                        return;
                    // For example, "<title>\n  News \n</title>" stores "News".
                    String deger = text.toString().trim();
                    if (qName.equals("title"))
                        item.setTitle(deger);
                    else if (qName.equals("pubDate"))
                        item.setPubDate(deger);
                    else if (qName.equals("description"))
                        item.setDescription(deger);
                    else if (qName.equals("item")) {
                        // An item with no title, pubDate or description keeps "" for that field.
                        feed.addRssItem(item);
                        item = null;
                    }
                    text.setLength(0);
                }
            });
        } catch (ParserConfigurationException e) {
            // Parser setup failure is rethrown as SAXException, so callers only handle
            // SAXException and IOException.
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return feed;
    }
}
