/*
 * Parses the tender detail block of a complaint, building the nested summary from its own JSON
 * object and reading four more text fields. It passes between components as a Parcel that nests
 * the summary as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tender details inside a complaint detail: the summary plus authorities, nature and quantity.
 * A JSON null reads as "null".
 */
public class IhaleDetayBilgileri implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<IhaleDetayBilgileri> CREATOR = new Creator<IhaleDetayBilgileri>() {
        @Override
        public IhaleDetayBilgileri createFromParcel(Parcel in) {
            return new IhaleDetayBilgileri(in);
        }

        @Override
        public IhaleDetayBilgileri[] newArray(int size) {
            return new IhaleDetayBilgileri[size];
        }
    };
    /**
     * This is the nested summary. It is rebuilt through its own JSON or Parcel constructor, never
     * filled field by field here.
     */
    private IhaleOzetBilgileri ihaleOzetBilgileri;
    private String bagliOldEnUstIdare;
    private String bagliOldIdare;
    private String ihaleNiteligi;
    private String ihaleMiktari;

    public IhaleDetayBilgileri(JSONObject json) {
        // All keys share one try block. The first failing key stops parsing, and every field from
        // that point on stays null.
        try {
            // The value is taken as text and re-parsed. If IhaleOzetBilgileri is JSON null, the
            // text is "null", which is not an object. The constructor then throws, and because
            // this is the first step every field here stays null.
            this.ihaleOzetBilgileri = new IhaleOzetBilgileri(new JSONObject(json.getString("IhaleOzetBilgileri")));
            this.bagliOldEnUstIdare = json.getString("BagliOldEnUstIdare");
            this.bagliOldIdare = json.getString("BagliOldIdare");
            this.ihaleNiteligi = json.getString("IhaleNiteligi");
            this.ihaleMiktari = json.getString("IhaleMiktari");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order must match writeToParcel. The summary's class loader is passed so its CREATOR can be
     * found when unmarshalling.
     */
    protected IhaleDetayBilgileri(Parcel in) {
        ihaleOzetBilgileri = in.readParcelable(IhaleOzetBilgileri.class.getClassLoader());
        bagliOldEnUstIdare = in.readString();
        bagliOldIdare = in.readString();
        ihaleNiteligi = in.readString();
        ihaleMiktari = in.readString();
    }

    public IhaleOzetBilgileri getIhaleOzetBilgileri() {
        return ihaleOzetBilgileri;
    }

    public String getBagliOldEnUstIdare() {
        return bagliOldEnUstIdare;
    }

    public String getBagliOldIdare() {
        return bagliOldIdare;
    }

    public String getIhaleNiteligi() {
        return ihaleNiteligi;
    }

    public String getIhaleMiktari() {
        return ihaleMiktari;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the Parcel constructor reads it first. writeParcelable also records the
        // class, which readParcelable needs.
        dest.writeParcelable(ihaleOzetBilgileri, flags);
        dest.writeString(bagliOldEnUstIdare);
        dest.writeString(bagliOldIdare);
        dest.writeString(ihaleNiteligi);
        dest.writeString(ihaleMiktari);
    }
}
