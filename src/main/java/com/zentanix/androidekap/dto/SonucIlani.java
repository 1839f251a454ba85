/*
 * Holds the count of result notices for a tender, read from JSON or rebuilt from a Parcel.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Number of result notices of a tender.
 */
public class SonucIlani implements Parcelable {
    public static final Creator<SonucIlani> CREATOR = new Creator<SonucIlani>() {
        @Override
        public SonucIlani createFromParcel(Parcel in) {
            return new SonucIlani(in);
        }

        @Override
        public SonucIlani[] newArray(int size) {
            return new SonucIlani[size];
        }
    };
    private int sonucIlaniSayisi;

    public SonucIlani(JSONObject json) {
        try {
            // A missing key or a non-numeric value leaves the count at 0, the same as a reply that
            // reports no notices. getInt also takes numeric text and truncates fractions, so 2.9
            // gives 2.
            this.sonucIlaniSayisi = json.getInt("SonucIlaniSayisi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected SonucIlani(Parcel in) {
        // Must mirror writeToParcel, which writes only this one int.
        sonucIlaniSayisi = in.readInt();
    }

    public int getSonucIlaniSayisi() {
        return sonucIlaniSayisi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sonucIlaniSayisi);
    }
}
