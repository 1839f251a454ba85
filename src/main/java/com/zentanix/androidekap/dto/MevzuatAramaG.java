package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the legislation search: keyword, page size and page number (from 1).
 */
public class MevzuatAramaG {
    private String kelime;
    private int pageSize;
    private int pageNo;

    public MevzuatAramaG(String kelime, int pageSize, int pageNo) {
        this.kelime = kelime;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    public String getKelime() {
        return kelime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Serialises the argument, not this instance. Returns null if put throws.
     */
    public JSONObject toJson(MevzuatAramaG mevzuatAramaG) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Kelime", mevzuatAramaG.getKelime());
            jsonObject.put("PageSize", mevzuatAramaG.getPageSize());
            jsonObject.put("PageNo", mevzuatAramaG.getPageNo());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
