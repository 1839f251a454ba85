/*
 * Parses one tender document entry from JSON and carries it through a Parcel. The size is kept as
 * the raw byte count, and formatting is left to callers. The Parcel constructor and writeToParcel
 * mirror each other field by field.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tender document entry: id, description, date, file name and size in bytes.
 */
public class IhaleDokumanBilgi implements Parcelable {
    /**
     * Android uses this to rebuild instances, including the typed lists read by
     * IhaleDokumanBilgiVeSonuc.
     */
    public static final Creator<IhaleDokumanBilgi> CREATOR = new Creator<IhaleDokumanBilgi>() {
        @Override
        public IhaleDokumanBilgi createFromParcel(Parcel in) {
            return new IhaleDokumanBilgi(in);
        }

        @Override
        public IhaleDokumanBilgi[] newArray(int size) {
            return new IhaleDokumanBilgi[size];
        }
    };
    private String id;
    private String aciklama;
    private String tarih;
    private String dosyaAdi;
    private long boyut;

    /**
     * Keys are read in order, and a JSONException is only printed. A missing "DosyaAdi", for
     * example, leaves dosyaAdi null and boyut 0 while id, aciklama and tarih keep their values.
     */
    public IhaleDokumanBilgi(JSONObject json) {
        try {
            this.id = json.getString("Id");
            this.aciklama = json.getString("Aciklama");
            this.tarih = json.getString("Tarih");
            this.dosyaAdi = json.getString("DosyaAdi");
            // Read as a long, so sizes above the int range, such as 3000000000 bytes, survive
            // intact.
            this.boyut = json.getLong("Boyut");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order must match writeToParcel exactly: four strings, then one long.
     */
    protected IhaleDokumanBilgi(Parcel in) {
        id = in.readString();
        aciklama = in.readString();
        tarih = in.readString();
        dosyaAdi = in.readString();
        boyut = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getAciklama() {
        return aciklama;
    }

    public String getTarih() {
        return tarih;
    }

    public String getDosyaAdi() {
        return dosyaAdi;
    }

    public long getBoyut() {
        return boyut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(aciklama);
        dest.writeString(tarih);
        dest.writeString(dosyaAdi);
        // The size goes last as a long, which the Parcel constructor reads with readLong.
        dest.writeLong(boyut);
    }
}
