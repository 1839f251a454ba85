/*
 * Copies eight named string fields out of one search-result JSON object. With no setters and no
 * other constructor, the values are fixed once it is built.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One complaint application found by the objection search.
 */
public class BasvuruKarar {
    private String sikayetBasvuruId;
    private String ihaleKayitNo;
    private String idare;
    private String sikayetciBasvuran;
    private String ihale;
    private String kurumKayitTarihi;
    private String kararId;
    private String kararNo;

    /**
     * The keys are read in order, and the first missing one stops the copy: if "KararId" is
     * absent, the first six fields are set while kararId and kararNo stay null. A numeric JSON
     * value is stored as its text, so 12345 becomes "12345".
     */
    public BasvuruKarar(JSONObject json) {
        try {
            this.sikayetBasvuruId = json.getString("SikayetBasvuruId");
            this.ihaleKayitNo = json.getString("IhaleKayitNo");
            this.idare = json.getString("Idare");
            this.sikayetciBasvuran = json.getString("SikayetciBasvuran");
            this.ihale = json.getString("Ihale");
            this.kurumKayitTarihi = json.getString("KurumKayitTarihi");
            this.kararId = json.getString("KararId");
            this.kararNo = json.getString("KararNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSikayetBasvuruId() {
        return sikayetBasvuruId;
    }

    public String getIhaleKayitNo() {
        return ihaleKayitNo;
    }

    public String getIdare() {
        return idare;
    }

    public String getSikayetciBasvuran() {
        return sikayetciBasvuran;
    }

    public String getIhale() {
        return ihale;
    }

    public String getKurumKayitTarihi() {
        return kurumKayitTarihi;
    }

    /**
     * kararId and kararNo are kept as text even when the service sends numbers.
     */
    public String getKararId() {
        return kararId;
    }

    public String getKararNo() {
        return kararNo;
    }
}
