/*
 * Builds one legislation search hit from a service JSON object and exposes its fields read-only;
 * nothing changes after construction.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One legislation document found by the search.
 */
public class MevzuatSonuc {
    private String dokumanID;
    private String dokumanBaslik;
    private String resmiGazeteTarih;
    private String documentType;
    private int kanunNo;

    public MevzuatSonuc(JSONObject json) {
        // Keys are read in order, and a missing key or a KanunNo that is not a number ends the
        // block, so the fields after it stay null and kanunNo stays 0; the exception is only
        // printed.
        try {
            this.dokumanID = json.getString("DokumanID");
            this.dokumanBaslik = json.getString("DokumanBaslik");
            this.resmiGazeteTarih = json.getString("ResmiGazeteTarih");
            this.documentType = json.getString("DocumentType");
            // getInt also accepts a number sent as text and truncates a fraction, so "12" and 12.0
            // both give 12.
            this.kanunNo = json.getInt("KanunNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDokumanID() {
        return dokumanID;
    }

    public String getDokumanBaslik() {
        return dokumanBaslik;
    }

    public String getResmiGazeteTarih() {
        return resmiGazeteTarih;
    }

    public String getDocumentType() {
        return documentType;
    }

    public int getKanunNo() {
        return kanunNo;
    }
}
