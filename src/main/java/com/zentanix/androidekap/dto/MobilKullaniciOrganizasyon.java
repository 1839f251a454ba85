/*
 * Holds one organisation entry, parsed once from a service JSON object; all four values are kept
 * as text, the id included.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organisation the user may act for: name, id, title and the MD5 of the id.
 */
public class MobilKullaniciOrganizasyon {
    private String organizasyonID;
    private String organizasyonAdi;
    private String unvan;
    private String organizasyonIDMD5;

    public MobilKullaniciOrganizasyon(JSONObject json) {
        // Parsing stops at the first missing key, so that field and the ones after it stay null
        // and the exception is only printed.
        try {
            this.organizasyonID = json.getString("OrganizasyonID");
            this.organizasyonAdi = json.getString("OrganizasyonAdi");
            this.unvan = json.getString("Unvan");
            this.organizasyonIDMD5 = json.getString("OrganizasyonIDMD5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrganizasyonID() {
        return organizasyonID;
    }

    public String getOrganizasyonAdi() {
        return organizasyonAdi;
    }

    public String getUnvan() {
        return unvan;
    }

    public String getOrganizasyonIDMD5() {
        return organizasyonIDMD5;
    }
}
