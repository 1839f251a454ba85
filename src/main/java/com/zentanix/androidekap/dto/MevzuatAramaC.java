/*
 * Parses one page of the legislation search response: the operation result code, the list of hits
 * built through MevzuatSonuc, and the total hit count. It is not Parcelable.
 */
package com.zentanix.androidekap.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the legislation search: result code ("EDV09.002" = none), total count and one page.
 */
public class MevzuatAramaC {
    private String islemSonucKodu;
    private int toplamKayitSayisi;
    /**
     * Created eagerly, so getMevzuatSonucListesi never returns null.
     */
    private List<MevzuatSonuc> mevzuatSonucListesi = new ArrayList<MevzuatSonuc>();

    /**
     * The list stays empty when MevzuatSonucListesi is absent or null.
     */
    public MevzuatAramaC(JSONObject json) {
        try {
            // Read first. If it is missing, the list and the count are skipped and stay empty and
            // 0.
            this.islemSonucKodu = json.getString("IslemSonucKodu");
            if (!json.isNull("MevzuatSonucListesi")) {
                // The array is taken as text and parsed again into a JSONArray.
                JSONArray sonucArray = new JSONArray(json.getString("MevzuatSonucListesi"));
                for (int i = 0; i < sonucArray.length(); i++) {
                    // An element that is not an object throws and ends parsing. The hits added so
                    // far are kept, and the total count is never read.
                    mevzuatSonucListesi.add(new MevzuatSonuc(sonucArray.getJSONObject(i)));
                }
            }
            // Read after the list. Any list parse failure leaves the total at 0 even when the JSON
            // carries a count.
            this.toplamKayitSayisi = json.getInt("ToplamKayitSayisi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIslemSonucKodu() {
        return islemSonucKodu;
    }

    public int getToplamKayitSayisi() {
        return toplamKayitSayisi;
    }

    public List<MevzuatSonuc> getMevzuatSonucListesi() {
        return mevzuatSonucListesi;
    }
}
