package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the objection search: tender year and tender number.
 */
public class SikayetBasvurusuSorgulaG {
    private String yil;
    private String ihaleKayitNo;

    public SikayetBasvurusuSorgulaG() { }

    public SikayetBasvurusuSorgulaG(String yil, String ihaleKayitNo) {
        this.yil = yil;
        this.ihaleKayitNo = ihaleKayitNo;
    }

    public String getYil() {
        return yil;
    }

    public String getIhaleKayitNo() {
        return ihaleKayitNo;
    }

    /**
     * Serialises the argument, not this instance. Returns null if put throws.
     */
    public JSONObject toJson(SikayetBasvurusuSorgulaG sikayetBasvurusuSorgulaG) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Yil", sikayetBasvurusuSorgulaG.getYil());
            jsonObject.put("IhaleKayitNo", sikayetBasvurusuSorgulaG.getIhaleKayitNo());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
