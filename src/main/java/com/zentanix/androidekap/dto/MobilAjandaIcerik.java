/*
 * Holds one agenda entry, parsed once from a service JSON object and exposed read-only.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agenda entry: start time ("yyyy-MM-dd HH:mm"), type (1 general, 2 private, 3 watched
 * tender), title and HTML content.
 */
public class MobilAjandaIcerik {
    private String baslangicTarihi;
    private int ajandaTipi;
    private String baslik;
    private String uzunIcerik;

    public MobilAjandaIcerik(JSONObject json) {
        // A missing key or a non-numeric AjandaTipi stops parsing there, so later strings stay
        // null and ajandaTipi stays 0, which matches none of the three types.
        try {
            this.baslangicTarihi = json.getString("BaslangicTarihi");
            this.ajandaTipi = json.getInt("AjandaTipi");
            this.baslik = json.getString("Baslik");
            this.uzunIcerik = json.getString("UzunIcerik");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBaslangicTarihi() {
        return baslangicTarihi;
    }

    public int getAjandaTipi() {
        return ajandaTipi;
    }

    public String getBaslik() {
        return baslik;
    }

    public String getUzunIcerik() {
        return uzunIcerik;
    }
}
