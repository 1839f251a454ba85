/*
 * Carries three strings (sertifikaSahibi, sertifikaKimlikNo, imzalamaZamani), a nested
 * ImzalanacakDosya and a BoolResult. It is built from a JSONObject or from explicit values and can
 * be passed between Android components as a Parcelable. The parcel constructor must read fields in
 * the same order that writeToParcel writes them: the three strings first, then the two nested
 * parcelables.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TutanakBilgileriVeSonuc implements Parcelable {
    public String sertifikaSahibi;
    public String sertifikaKimlikNo;
    public String imzalamaZamani;

    public ImzalanacakDosya tutanak;
    public BoolResult sonuc;

    /**
     * The raw Creator's createFromParcel and newArray pass their work to typed helpers, so Android
     * gets TutanakBilgileriVeSonuc instances and arrays of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        public TutanakBilgileriVeSonuc createFromParcelable(Parcel source) {
            return new TutanakBilgileriVeSonuc(source);
        }



        public TutanakBilgileriVeSonuc[] createArray(int size) {
            return new TutanakBilgileriVeSonuc[size];
        }

        public Object createFromParcel(Parcel in) {
            return createFromParcelable(in);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * Each nested value is read with its own class's loader so it can be rebuilt; a null that
     * writeToParcel wrote comes back as null.
     */
    public TutanakBilgileriVeSonuc(Parcel in) {
        this.sertifikaSahibi = in.readString();
        this.sertifikaKimlikNo = in.readString();
        this.imzalamaZamani = in.readString();
        this.tutanak = in.readParcelable(ImzalanacakDosya.class.getClassLoader());
        this.sonuc = in.readParcelable(BoolResult.class.getClassLoader());
    }

    public TutanakBilgileriVeSonuc(String sertifikaSahibi, String sertifikaKimlikNo, String imzalamaZamani, ImzalanacakDosya tutanak, BoolResult sonuc)
    {
        this.sertifikaSahibi =sertifikaSahibi;
        this.sertifikaKimlikNo =sertifikaKimlikNo;
        this.imzalamaZamani =imzalamaZamani;
        this.tutanak = tutanak;
        this.sonuc= sonuc;
    }

    /**
     * A missing key among the first three throws before Tutanak and Sonuc are read, so both stay
     * null; the exception is only printed.
     */
    public TutanakBilgileriVeSonuc(JSONObject jsonObject) {
        try {
            sertifikaSahibi = jsonObject.getString("SertifikaSahibi");
            sertifikaKimlikNo = jsonObject.getString("SertifikaKimlikNo");
            imzalamaZamani = jsonObject.getString("ImzalamaZamani");
            if(!jsonObject.isNull("Tutanak")) {
                // The nested object is read as text and parsed again, so it is accepted as an
                // object or as a string holding object text.
                String jsonString = jsonObject.getString("Tutanak");
                JSONObject tObject = new JSONObject(jsonString);
                tutanak = new ImzalanacakDosya(tObject);
            }

            // An absent or JSON-null Sonuc leaves sonuc null, so callers have to check getSonuc
            // before use.
            if(!jsonObject.isNull("Sonuc")) {
                String jsonString = jsonObject.getString("Sonuc");
                JSONObject sonucJson = new JSONObject(jsonString);
                sonuc= new BoolResult(sonucJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getImzalamaZamani() {
        return imzalamaZamani;
    }

    public String getSertifikaKimlikNo() {
        return sertifikaKimlikNo;
    }

    public String getSertifikaSahibi() {
        return sertifikaSahibi;
    }

    public BoolResult getSonuc() {
        return sonuc;
    }

    public ImzalanacakDosya getTutanak() {
        return tutanak;
    }

    public void setImzalamaZamani(String imzalamaZamani) {
        this.imzalamaZamani = imzalamaZamani;
    }

    public void setSertifikaKimlikNo(String sertifikaKimlikNo) {
        this.sertifikaKimlikNo = sertifikaKimlikNo;
    }

    public void setSertifikaSahibi(String sertifikaSahibi) {
        this.sertifikaSahibi = sertifikaSahibi;
    }

    public void setSonuc(BoolResult sonuc) {
        this.sonuc = sonuc;
    }

    public void setTutanak(ImzalanacakDosya tutanak) {
        this.tutanak = tutanak;
    }

    /**
     * This order is the contract with the Parcel constructor, so a new field has to be added at
     * the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sertifikaSahibi);
        dest.writeString(this.sertifikaKimlikNo);
        dest.writeString(this.imzalamaZamani);
        dest.writeParcelable(this.tutanak, flags);
        dest.writeParcelable(this.sonuc, flags);
    }
}
