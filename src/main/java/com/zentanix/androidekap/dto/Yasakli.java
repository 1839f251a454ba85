/*
 * Holds one record read field by field from a JSONObject whose capitalised keys match the private
 * fields. A JSON null in IhaleyiYapanIdare is stored as "-", while every other field keeps exactly
 * what getString returns. Apart from the setters, nothing changes the object after construction.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class Yasakli {
    private String yasaklamaSuresi;
    private String ihaleKayitNo;
    private String karariVerenKurum;
    private String ihaleyiYapanIdare;
    private String yasaklananVergiNo;
    private String yasaklananTckn;
    private String yasaklananKayitliOldOdaSicilNo;
    private String yasaklananKayitliOldOda;
    private String yasaklanmaninDayanagiKapsami;
    private String yasaklananAdSoyadFirmaAdi;
    /**
     * Not read by the JSON constructor, so it stays null unless setYasaklananAdres is called.
     */
    private String yasaklananAdres;
    private String yasaklamaTarihiBaslangic;
    private String yasaklamaTarihiBitis;

    /**
     * Keys are read one after another, and any missing key throws JSONException, which is only
     * printed. Fields read before that key are kept and every later one stays null. For example, a
     * missing YasaklananTckn leaves that field and the six read after it null.
     */
    public Yasakli(JSONObject jsonObject)
    {
        try {
            yasaklamaSuresi = jsonObject.getString("YasaklamaSuresi");
            ihaleKayitNo = jsonObject.getString("IhaleKayitNo");
            karariVerenKurum = jsonObject.getString("KarariVerenKurum");
            // getString turns a JSON null into the text "null", so this comparison catches that
            // case as well as a literal "null" string. A missing key still throws here and leaves
            // this field and every later one null.
            if(jsonObject.getString("IhaleyiYapanIdare").equals("null"))
            {
                ihaleyiYapanIdare="-";
            }
            else
            {
                ihaleyiYapanIdare = jsonObject.getString("IhaleyiYapanIdare");
            }

            // Unlike IhaleyiYapanIdare, a JSON null here and in the fields below is stored as the
            // text "null".
            yasaklananVergiNo = jsonObject.getString("YasaklananVergiNo");
            yasaklananTckn= jsonObject.getString("YasaklananTckn");
            yasaklananKayitliOldOdaSicilNo = jsonObject.getString("YasaklananKayitliOldOdaSicilNo");
            yasaklananKayitliOldOda = jsonObject.getString("YasaklananKayitliOldOda");
            yasaklanmaninDayanagiKapsami= jsonObject.getString("YasaklanmaninDayanagiKapsami");
            yasaklananAdSoyadFirmaAdi = jsonObject.getString("YasaklananAdSoyadFirmaAdi");
            yasaklamaTarihiBaslangic= jsonObject.getString("YasaklamaTarihiBaslangic");
            yasaklamaTarihiBitis = jsonObject.getString("YasaklamaTarihiBitis");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String getIhaleKayitNo() {
        return ihaleKayitNo;
    }

    /**
     * Returns "-" rather than "null" when the response held no value for this key, but null if
     * parsing stopped before reaching it.
     */
    public String getIhaleyiYapanIdare() {
        return ihaleyiYapanIdare;
    }

    public String getKarariVerenKurum() {
        return karariVerenKurum;
    }

    public String getYasaklamaSuresi() {
        return yasaklamaSuresi;
    }

    public String getYasaklamaTarihiBaslangic() {
        return yasaklamaTarihiBaslangic;
    }

    public String getYasaklamaTarihiBitis() {
        return yasaklamaTarihiBitis;
    }

    public String getYasaklananAdSoyadFirmaAdi() {
        return yasaklananAdSoyadFirmaAdi;
    }

    public String getYasaklananAdres() {
        return yasaklananAdres;
    }

    public String getYasaklananKayitliOldOda() {
        return yasaklananKayitliOldOda;
    }

    public String getYasaklananKayitliOldOdaSicilNo() {
        return yasaklananKayitliOldOdaSicilNo;
    }

    public String getYasaklananTckn() {
        return yasaklananTckn;
    }

    public String getYasaklananVergiNo() {
        return yasaklananVergiNo;
    }

    public String getYasaklanmaninDayanagiKapsami() {
        return yasaklanmaninDayanagiKapsami;
    }

    public void setIhaleKayitNo(String ihaleKayitNo) {
        this.ihaleKayitNo = ihaleKayitNo;
    }

    /**
     * Stores the value as given; the mapping from "null" to "-" happens only in the constructor.
     */
    public void setIhaleyiYapanIdare(String ihaleyiYapanIdare) {
        this.ihaleyiYapanIdare = ihaleyiYapanIdare;
    }

    public void setKarariVerenKurum(String karariVerenKurum) {
        this.karariVerenKurum = karariVerenKurum;
    }

    public void setYasaklamaSuresi(String yasaklamaSuresi) {
        this.yasaklamaSuresi = yasaklamaSuresi;
    }

    public void setYasaklamaTarihiBaslangic(String yasaklamaTarihiBaslangic) {
        this.yasaklamaTarihiBaslangic = yasaklamaTarihiBaslangic;
    }

    public void setYasaklamaTarihiBitis(String yasaklamaTarihiBitis) {
        this.yasaklamaTarihiBitis = yasaklamaTarihiBitis;
    }

    public void setYasaklananAdSoyadFirmaAdi(String yasaklananAdSoyadFirmaAdi) {
        this.yasaklananAdSoyadFirmaAdi = yasaklananAdSoyadFirmaAdi;
    }

    public void setYasaklananAdres(String yasaklananAdres) {
        this.yasaklananAdres = yasaklananAdres;
    }

    public void setYasaklananKayitliOldOda(String yasaklananKayitliOldOda) {
        this.yasaklananKayitliOldOda = yasaklananKayitliOldOda;
    }

    public void setYasaklananKayitliOldOdaSicilNo(String yasaklananKayitliOldOdaSicilNo) {
        this.yasaklananKayitliOldOdaSicilNo = yasaklananKayitliOldOdaSicilNo;
    }

    public void setYasaklananTckn(String yasaklananTckn) {
        this.yasaklananTckn = yasaklananTckn;
    }

    public void setYasaklananVergiNo(String yasaklananVergiNo) {
        this.yasaklananVergiNo = yasaklananVergiNo;
    }

    public void setYasaklanmaninDayanagiKapsami(String yasaklanmaninDayanagiKapsami) {
        this.yasaklanmaninDayanagiKapsami = yasaklanmaninDayanagiKapsami;
    }



}
