/*
 * Parses one bulletin file entry from JSON and turns its byte size into a display string at
 * construction time, so callers only ever see the formatted size. It is not Parcelable.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One daily bulletin zip: name, tender type, result-or-not flag, size text and bulletin date.
 */
public class BultenDosyaBilgi {
    private String bultenDosyaAdi;
    private int ihaleTipi;
    private boolean sonucMu;
    private String boyut;
    private String bultenTarihi;

    public BultenDosyaBilgi(JSONObject json) {
        // A JSONException from any key is printed and swallowed, leaving that field and the ones
        // after it null, 0 or false.
        try {
            this.bultenDosyaAdi = json.getString("BultenDosyaAdi");
            this.ihaleTipi = json.getInt("IhaleTipi");
            this.sonucMu = json.getBoolean("SonucMu");
            // Dividing by the double 1048576.0 keeps the fraction. For example, 5242880 bytes
            // gives "5.00 MB" and 1572864 gives "1.50 MB". The decimal separator follows the
            // default locale.
            this.boyut = String.format("%.2f MB", json.getLong("Boyut") / (1024 * 1024.0));
            this.bultenTarihi = json.getString("BultenTarihi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBultenDosyaAdi() {
        return bultenDosyaAdi;
    }

    public int getihaleTipi() {
        return ihaleTipi;
    }

    public boolean getSonucMu() {
        return sonucMu;
    }

    public String getBoyut() {
        return boyut;
    }

    public String getBultenTarihi() {
        return bultenTarihi;
    }
}
