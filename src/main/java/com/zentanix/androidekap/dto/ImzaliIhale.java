package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tender whose document the user downloaded with a signature and whose date has not passed.
 */
public class ImzaliIhale {
    private String ikn;
    private String ihaleAdi;
    private String idareAdi;
    private String ihaleTarihi;
    private String ihaleTipi;
    private String dosyaId;

    /**
     * IhaleTipi is kept as text; callers parse it as an int.
     */
    public ImzaliIhale(JSONObject json) {
        try {
            this.ikn = json.getString("IKN");
            this.ihaleAdi = json.getString("IhaleAdi");
            this.idareAdi = json.getString("IdareAdi");
            this.ihaleTarihi = json.getString("IhaleTarihi");
            this.ihaleTipi = json.getString("IhaleTipi");
            this.dosyaId = json.getString("DosyaId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIKN() {
        return ikn;
    }

    public String getIhaleAdi() {
        return ihaleAdi;
    }

    public String getIdareAdi() {
        return idareAdi;
    }

    public String getIhaleTarihi() {
        return ihaleTarihi;
    }

    public String getIhaleTipi() {
        return ihaleTipi;
    }

    public String getDosyaId() {
        return dosyaId;
    }
}
