/*
 * Holds one notification parsed from a service JSON object, and can turn its HTML body into plain
 * text with the platform's HTML parser.
 */
package com.zentanix.androidekap.dto;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push notification: source type, date, optional IKN and organisation, and HTML content.
 */
public class MobilBildirim {
    private String bildirimId;
    private String bildirimKaynakTipi;
    private String olusturmaTarihi;
    private String iknYil;
    private String iknSayi;
    private String organizasyon;
    private String icerik;

    public MobilBildirim(JSONObject json) {
        // The first missing key ends parsing and leaves that field and every field after it null.
        // getString reads a JSON null value as the text "null", so the optional IKN fields may
        // hold that text.
        try {
            this.bildirimId = json.getString("BildirimId");
            this.bildirimKaynakTipi = json.getString("BildirimKaynakTipi");
            this.olusturmaTarihi = json.getString("OlusturmaTarihi");
            this.iknYil = json.getString("IknYil");
            this.iknSayi = json.getString("IknSayi");
            this.organizasyon = json.getString("Organizasyon");
            this.icerik = json.getString("Icerik");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBildirimId() {
        return bildirimId;
    }

    public String getBildirimKaynakTipi() {
        return bildirimKaynakTipi;
    }

    public String getOlusturmaTarihi() {
        return olusturmaTarihi;
    }

    public String getIknYil() {
        return iknYil;
    }

    public String getIknSayi() {
        return iknSayi;
    }

    public String getOrganizasyon() {
        return organizasyon;
    }

    public String getIcerik() {
        return icerik;
    }

    /**
     * The content as plain text, tags removed and entities decoded.
     */
    public String getHTMLStrippedIcerik() {
        // fromHtml renders block tags as line breaks, so "<p>Ihale</p>" gives text that ends in
        // newlines; trim removes them along with any spaces at either end.
        return Html.fromHtml(icerik).toString().trim();
    }
}
