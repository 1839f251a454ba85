/*
 * Parses the five text fields of a tender summary from JSON and carries them through a Parcel.
 * IhaleDetayBilgileri builds it from its nested object and writes it as a nested Parcelable. The
 * JSON constructor, the Parcel constructor and writeToParcel all use one field order.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tender summary inside a complaint detail. A JSON null reads as "null".
 */
public class IhaleOzetBilgileri implements Parcelable {
    /**
     * IhaleDetayBilgileri's readParcelable reaches this CREATOR through the class loader it passes
     * in.
     */
    public static final Creator<IhaleOzetBilgileri> CREATOR = new Creator<IhaleOzetBilgileri>() {
        @Override
        public IhaleOzetBilgileri createFromParcel(Parcel in) {
            return new IhaleOzetBilgileri(in);
        }

        @Override
        public IhaleOzetBilgileri[] newArray(int size) {
            return new IhaleOzetBilgileri[size];
        }
    };
    private String ihaleyiYapanIdare;
    private String ihaleKayitNo;
    private String ihaleAdi;
    private String ihaleTuru;
    private String ihaleUsulu;

    /**
     * A missing key throws, and the exception is only printed. That field and the ones after it
     * stay null, while earlier fields keep their values.
     */
    public IhaleOzetBilgileri(JSONObject json) {
        try {
            this.ihaleyiYapanIdare = json.getString("IhaleyiYapanIdare");
            this.ihaleKayitNo = json.getString("IhaleKayitNo");
            this.ihaleAdi = json.getString("IhaleAdi");
            this.ihaleTuru = json.getString("IhaleTuru");
            this.ihaleUsulu = json.getString("IhaleUsulu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Five strings are read in the same order as writeToParcel; a mismatch swaps field values
     * silently.
     */
    protected IhaleOzetBilgileri(Parcel in) {
        ihaleyiYapanIdare = in.readString();
        ihaleKayitNo = in.readString();
        ihaleAdi = in.readString();
        ihaleTuru = in.readString();
        ihaleUsulu = in.readString();
    }

    public String getIhaleyiYapanIdare() {
        return ihaleyiYapanIdare;
    }

    public String getIhaleKayitNo() {
        return ihaleKayitNo;
    }

    public String getIhaleAdi() {
        return ihaleAdi;
    }

    public String getIhaleTuru() {
        return ihaleTuru;
    }

    public String getIhaleUsulu() {
        return ihaleUsulu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first string written is the first one the Parcel constructor reads back.
        dest.writeString(ihaleyiYapanIdare);
        dest.writeString(ihaleKayitNo);
        dest.writeString(ihaleAdi);
        dest.writeString(ihaleTuru);
        dest.writeString(ihaleUsulu);
    }
}
