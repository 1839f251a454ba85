package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the complaint detail: the complaint application id.
 */
public class SikayetBasvurusuDetayiGetirG {
    private String sikayetBasvuruId;

    public SikayetBasvurusuDetayiGetirG() { }

    public SikayetBasvurusuDetayiGetirG(String sikayetBasvuruId) {
        this.sikayetBasvuruId = sikayetBasvuruId;
    }

    public String getSikayetBasvuruId() {
        return sikayetBasvuruId;
    }

    /**
     * Serialises the argument, not this instance. Returns null if put throws.
     */
    public JSONObject toJson(SikayetBasvurusuDetayiGetirG sikayetBasvurusuDetayiGetirG) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SikayetBasvuruId", sikayetBasvurusuDetayiGetirG.getSikayetBasvuruId());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
