package com.zentanix.androidRSS;

import java.util.ArrayList;

/** The items of an RSS 2.0 channel, in document order. */
public class RssFeed {
    private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }

    void addRssItem(RssItem item) {
        rssItems.add(item);
    }
}
