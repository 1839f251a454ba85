package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A board meeting date: the display text and the value sent back as gundemTarihi.
 */
public class TarihBilgi {
    private String tarih;
    private String formatliTarih;

    public TarihBilgi(JSONObject json) {
        try {
            this.tarih = json.getString("Tarih");
            this.formatliTarih = json.getString("FormatliTarih");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTarih() {
        return tarih;
    }

    public String getFormatliTarih() {
        return formatliTarih;
    }
}
