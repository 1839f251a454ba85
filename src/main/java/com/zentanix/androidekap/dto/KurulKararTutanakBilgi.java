/*
 * Parses a board decision record of thirteen text fields from JSON and carries it through a
 * Parcel. The JSON constructor, the Parcel constructor and writeToParcel each touch the fields in
 * one shared order, so adding a field means changing all three at the same position. Every value
 * is kept as a string, including dates and numbers, and no conversion happens here.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Board decision minutes: meeting, decision and tender details. A JSON null reads as "null".
 */
public class KurulKararTutanakBilgi implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<KurulKararTutanakBilgi> CREATOR = new Creator<KurulKararTutanakBilgi>() {
        @Override
        public KurulKararTutanakBilgi createFromParcel(Parcel in) {
            return new KurulKararTutanakBilgi(in);
        }

        @Override
        public KurulKararTutanakBilgi[] newArray(int size) {
            return new KurulKararTutanakBilgi[size];
        }
    };
    /**
     * Dates and numbers are kept exactly as the service's JSON text, with no parsing.
     */
    private String toplantiTarihi;
    private String toplantiNo;
    private String gundemNo;
    private String kararTarihi;
    private String kararNo;
    private String kararId;
    private String sikayetci;
    private String ihaleyiYapanIdare;
    private String ihaleKayitNo;
    private String isinAdi;
    private String karar;
    private String kararAdres;
    private String uniqueName;

    /**
     * All thirteen reads share one try block. If "Karar" is missing, for example, karar,
     * kararAdres and uniqueName stay null while the first ten fields are filled.
     */
    public KurulKararTutanakBilgi(JSONObject json) {
        try {
            this.toplantiTarihi = json.getString("ToplantiTarihi");
            // Numbers arrive as text, because getString stringifies a JSON number, so 12 becomes
            // "12".
            this.toplantiNo = json.getString("ToplantiNo");
            this.gundemNo = json.getString("GundemNo");
            this.kararTarihi = json.getString("KararTarihi");
            this.kararNo = json.getString("KararNo");
            this.kararId = json.getString("KararId");
            this.sikayetci = json.getString("Sikayetci");
            this.ihaleyiYapanIdare = json.getString("IhaleyiYapanIdare");
            this.ihaleKayitNo = json.getString("IhaleKayitNo");
            this.isinAdi = json.getString("IsinAdi");
            // The decision text can be long; it is carried as is in the Parcel as well.
            this.karar = json.getString("Karar");
            this.kararAdres = json.getString("KararAdres");
            // The last key read, so a failure on any earlier key leaves it null.
            this.uniqueName = json.getString("UniqueName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thirteen strings are read in the same order writeToParcel writes them. Inserting a field on
     * one side only shifts every later value into the wrong field.
     */
    protected KurulKararTutanakBilgi(Parcel in) {
        toplantiTarihi = in.readString();
        toplantiNo = in.readString();
        gundemNo = in.readString();
        kararTarihi = in.readString();
        kararNo = in.readString();
        kararId = in.readString();
        sikayetci = in.readString();
        ihaleyiYapanIdare = in.readString();
        ihaleKayitNo = in.readString();
        isinAdi = in.readString();
        karar = in.readString();
        kararAdres = in.readString();
        uniqueName = in.readString();
    }

    public String getToplantiTarihi() {
        return toplantiTarihi;
    }

    public String getToplantiNo() {
        return toplantiNo;
    }

    public String getGundemNo() {
        return gundemNo;
    }

    public String getKararTarihi() {
        return kararTarihi;
    }

    public String getKararNo() {
        return kararNo;
    }

    public String getKararId() {
        return kararId;
    }

    public String getSikayetci() {
        return sikayetci;
    }

    public String getIhaleyiYapanIdare() {
        return ihaleyiYapanIdare;
    }

    public String getIhaleKayitNo() {
        return ihaleKayitNo;
    }

    public String getIsinAdi() {
        return isinAdi;
    }

    public String getKarar() {
        return karar;
    }

    public String getKararAdres() {
        return kararAdres;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first write here pairs with the first read in the Parcel constructor, and so on down
        // to uniqueName.
        dest.writeString(toplantiTarihi);
        dest.writeString(toplantiNo);
        dest.writeString(gundemNo);
        dest.writeString(kararTarihi);
        dest.writeString(kararNo);
        dest.writeString(kararId);
        dest.writeString(sikayetci);
        dest.writeString(ihaleyiYapanIdare);
        dest.writeString(ihaleKayitNo);
        dest.writeString(isinAdi);
        dest.writeString(karar);
        dest.writeString(kararAdres);
        // The last write pairs with the last read in the Parcel constructor.
        dest.writeString(uniqueName);
    }
}
