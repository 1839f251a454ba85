/*
 * Holds three text values and writes them into a JSONObject with capitalised keys.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class YasakliSorgulaG{
    private  String yasaklananinAdi;
    private String tcKimlikNo;
    private String vergiNo;

    /**
     * The second argument is stored as tcKimlikNo, so the argument order is name, tcKimlikNo,
     * vergiNo.
     */
    public  YasakliSorgulaG(String yasaklananinAdi,String tcimlikNo,String vergiNo)
    {
        this.yasaklananinAdi = yasaklananinAdi;
        this.tcKimlikNo = tcimlikNo;
        this.vergiNo = vergiNo;
    }

    public String getTcKimlikNo() {
        return this.tcKimlikNo;
    }

    public String getVergiNo() {
        return this.vergiNo;
    }

    public String getYasaklananinAdi() {
        return this.yasaklananinAdi;
    }

    public void setTcKimlikNo(String tcKimlikNo) {
        this.tcKimlikNo = tcKimlikNo;
    }

    public void setVergiNo(String vergiNo) {
        this.vergiNo = vergiNo;
    }

    public void setYasaklananinAdi(String yasaklananinAdi) {
        this.yasaklananinAdi = yasaklananinAdi;
    }

    /**
     * Reads the fields of the argument, not of this object, so x.toJson(y) serialises y.
     * org.json's put drops a key whose value is null, so a null field is left out. The method
     * returns null only if put throws.
     */
    public JSONObject toJson(YasakliSorgulaG yasakliSorgulaG)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("YasaklananinAdi", yasakliSorgulaG.getYasaklananinAdi());
            jsonObject.put("TcKimlikNo", yasakliSorgulaG.getTcKimlikNo());
            jsonObject.put("VergiNo", yasakliSorgulaG.getVergiNo());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }


}
