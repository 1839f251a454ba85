/*
 * Wraps a list of TebligatMobil records and an integer count, toplamKayit, built from explicit
 * values or from a JSONObject.
 */
package com.zentanix.androidekap.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TebligatlarMobil {

    private List<TebligatMobil> tebligatSonucListesi;
    private int toplamKayit;

    public TebligatlarMobil(List<TebligatMobil> tebligatSonucListesi, int toplamKayit) {
        this.tebligatSonucListesi = tebligatSonucListesi;
        this.toplamKayit = toplamKayit;
    }

    /**
     * The list is read as text and parsed again, so it is accepted as an array or as a string
     * holding array text. When the key is absent or JSON null, the list stays null, not empty.
     * Each element goes through TebligatMobil's constructor, which swallows its own errors.
     */
    public TebligatlarMobil(JSONObject jsonObject) {

        try {
            if (!jsonObject.isNull("TebligatSonucListesi")) {
                String jsonString = jsonObject.getString("TebligatSonucListesi");
                JSONArray jsonArray = new JSONArray(jsonString);

                tebligatSonucListesi = new ArrayList<TebligatMobil>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    tebligatSonucListesi.add(new TebligatMobil(jsonArray.getJSONObject(i)));

                }
            }
            // Read after the list, so a failure while parsing the list skips this read and leaves
            // toplamKayit at 0.
            toplamKayit = jsonObject.getInt("toplamKayit");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public List<TebligatMobil> getTebligatSonucListesi() {
        return tebligatSonucListesi;
    }

    public int getToplamKayit() {
        return toplamKayit;
    }

    public void setTebligatSonucListesi(List<TebligatMobil> tebligatSonucListesi) {
        this.tebligatSonucListesi = tebligatSonucListesi;
    }

    public void setToplamKayit(int toplamKayit) {
        this.toplamKayit = toplamKayit;
    }
}
