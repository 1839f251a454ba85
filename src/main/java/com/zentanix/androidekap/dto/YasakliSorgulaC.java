/*
 * Wraps a single Yasakli built from the whole object passed in, so its keys are read from the top
 * level of that JSON.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONObject;

public class YasakliSorgulaC {
    private Yasakli yasakliBilgisi;

    public YasakliSorgulaC(JSONObject jsonObject)
    {
        yasakliBilgisi = new Yasakli(jsonObject);
    }

    public Yasakli getYasakliBilgisi() {
        return yasakliBilgisi;
    }

    public void setYasakliBilgisi(Yasakli yasakliBilgisi) {
        this.yasakliBilgisi = yasakliBilgisi;
    }



}
