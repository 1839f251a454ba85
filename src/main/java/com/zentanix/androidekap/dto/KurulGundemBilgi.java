/*
 * Parses one board agenda row of five text fields from JSON. It is not Parcelable.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One board agenda item found by date or by IKN.
 */
public class KurulGundemBilgi {
    private String gundemId;
    private String ihaleAdi;
    private String idare;
    private String basvuran;
    private String ihaleNo;

    /**
     * Keys are read in order. The first missing key stops parsing, and the rest of the fields stay
     * null.
     */
    public KurulGundemBilgi(JSONObject json) {
        try {
            // The id is read as text whatever its JSON type, because getString converts numbers to
            // strings.
            this.gundemId = json.getString("GundemId");
            this.ihaleAdi = json.getString("IhaleAdi");
            this.idare = json.getString("Idare");
            this.basvuran = json.getString("Basvuran");
            this.ihaleNo = json.getString("IhaleNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGundemId() {
        return gundemId;
    }

    public String getIhaleAdi() {
        return ihaleAdi;
    }

    public String getIdare() {
        return idare;
    }

    public String getBasvuran() {
        return basvuran;
    }

    public String getIhaleNo() {
        return ihaleNo;
    }
}
