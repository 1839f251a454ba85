/*
 * Built either from one JSON object with nine string fields or from a Parcel. writeToParcel writes
 * the fields in the same order that the Parcel constructor reads them, so an instance can be
 * passed through a Parcel and rebuilt unchanged.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applicant and application details inside a complaint detail. A JSON null reads as "null".
 */
public class BasvuruBilgileri implements Parcelable {
    /**
     * Parcelable requires this static CREATOR so the system can rebuild instances and arrays of
     * them from a Parcel.
     */
    public static final Creator<BasvuruBilgileri> CREATOR = new Creator<BasvuruBilgileri>() {
        @Override
        public BasvuruBilgileri createFromParcel(Parcel in) {
            return new BasvuruBilgileri(in);
        }

        @Override
        public BasvuruBilgileri[] newArray(int size) {
            return new BasvuruBilgileri[size];
        }
    };
    private String basvuruNiteligi;
    private String basvuraninStatusu;
    private String basvuraninEhliyeti;
    private String basvuranIleIlgisi;
    private String basvuranAdiSoyadiUnvani;
    private String sikayetTarihi;
    private String evrakNo;
    private String dilekceTarihi;
    private String yatirilanBasvuruBedeli;

    /**
     * getString turns a JSON number into text, so 150 becomes "150". A missing key throws and
     * stops the copy there: if "EvrakNo" is absent, the first six fields are set, while evrakNo,
     * dilekceTarihi and yatirilanBasvuruBedeli stay null.
     */
    public BasvuruBilgileri(JSONObject json) {
        try {
            this.basvuruNiteligi = json.getString("BasvuruNiteligi");
            this.basvuraninStatusu = json.getString("BasvuraninStatusu");
            this.basvuraninEhliyeti = json.getString("BasvuraninEhliyeti");
            this.basvuranIleIlgisi = json.getString("BasvuranIleIlgisi");
            this.basvuranAdiSoyadiUnvani = json.getString("BasvuranAdiSoyadiUnvani");
            this.sikayetTarihi = json.getString("SikayetTarihi");
            this.evrakNo = json.getString("EvrakNo");
            this.dilekceTarihi = json.getString("DilekceTarihi");
            this.yatirilanBasvuruBedeli = json.getString("YatirilanBasvuruBedeli");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reads must mirror writeToParcel exactly. Because every field is a String, swapping two
     * lines would silently exchange their values rather than fail.
     */
    protected BasvuruBilgileri(Parcel in) {
        basvuruNiteligi = in.readString();
        basvuraninStatusu = in.readString();
        basvuraninEhliyeti = in.readString();
        basvuranIleIlgisi = in.readString();
        basvuranAdiSoyadiUnvani = in.readString();
        sikayetTarihi = in.readString();
        evrakNo = in.readString();
        dilekceTarihi = in.readString();
        yatirilanBasvuruBedeli = in.readString();
    }

    /**
     * The getters return the stored value, which may be null after a failed JSON read.
     */
    public String getBasvuruNiteligi() {
        return basvuruNiteligi;
    }

    public String getBasvuraninStatusu() {
        return basvuraninStatusu;
    }

    public String getBasvuraninEhliyeti() {
        return basvuraninEhliyeti;
    }

    public String getBasvuranIleIlgisi() {
        return basvuranIleIlgisi;
    }

    public String getBasvuranAdiSoyadiUnvani() {
        return basvuranAdiSoyadiUnvani;
    }

    public String getSikayetTarihi() {
        return sikayetTarihi;
    }

    public String getEvrakNo() {
        return evrakNo;
    }

    public String getDilekceTarihi() {
        return dilekceTarihi;
    }

    public String getYatirilanBasvuruBedeli() {
        return yatirilanBasvuruBedeli;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so fields left null by the JSON constructor come back as null
     * after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(basvuruNiteligi);
        dest.writeString(basvuraninStatusu);
        dest.writeString(basvuraninEhliyeti);
        dest.writeString(basvuranIleIlgisi);
        dest.writeString(basvuranAdiSoyadiUnvani);
        dest.writeString(sikayetTarihi);
        dest.writeString(evrakNo);
        dest.writeString(dilekceTarihi);
        dest.writeString(yatirilanBasvuruBedeli);
    }
}
