/*
 * Wraps the two strings of the signing reply, parsed from JSON or rebuilt from a Parcel so they
 * can be handed between components.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * m-signature fingerprint (or an error text) and the signing transaction id.
 */
public class ParmakIzi implements Parcelable {
    public static final Creator<ParmakIzi> CREATOR = new Creator<ParmakIzi>() {
        @Override
        public ParmakIzi createFromParcel(Parcel in) {
            return new ParmakIzi(in);
        }

        @Override
        public ParmakIzi[] newArray(int size) {
            return new ParmakIzi[size];
        }
    };
    private String value;
    private String transId;

    public ParmakIzi(JSONObject json) {
        // If Value is missing, neither field is set; if only TransId is missing, value is kept and
        // transId stays null.
        try {
            this.value = json.getString("Value");
            this.transId = json.getString("TransId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads value then transId, the same order writeToParcel uses; writeString and readString
     * carry null values through.
     */
    protected ParmakIzi(Parcel in) {
        value = in.readString();
        transId = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getTransId() {
        return transId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(transId);
    }
}
