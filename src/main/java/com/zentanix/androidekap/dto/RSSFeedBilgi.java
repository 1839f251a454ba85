/*
 * Holds one feed address read from a service JSON object; link stays null when the Link key is
 * missing.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address of one news feed.
 */
public class RSSFeedBilgi {
    private String link;

    public RSSFeedBilgi(JSONObject json) {
        try {
            this.link = json.getString("Link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLink() {
        return link;
    }
}
