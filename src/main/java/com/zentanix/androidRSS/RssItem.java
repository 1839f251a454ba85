/*
 * Holds the title, publication date and description text of one feed item. Each field starts as an
 * empty string, so a getter returns "" until RssReader's handler calls the matching setter.
 * Setters store whatever they are given, null included.
 */
package com.zentanix.androidRSS;

/** One item of an RSS 2.0 channel. */
public class RssItem {
    private String title = "";
    private String pubDate = "";
    private String description = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
