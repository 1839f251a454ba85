/*
 * Holds the common service result of a success flag, a message, a unique name and a numeric result
 * code, read from a JSON object or a Parcel. The JSON constructor fills the fields, and
 * writeToParcel and the Parcel constructor carry them between Android components in one fixed
 * order. Only uniqueName can change after construction.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic service result: success flag, message, file unique name and result code.
 */
public class BoolResult implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<BoolResult> CREATOR = new Creator<BoolResult>() {
        @Override
        public BoolResult createFromParcel(Parcel in) {
            return new BoolResult(in);
        }

        @Override
        public BoolResult[] newArray(int size) {
            return new BoolResult[size];
        }
    };
    private boolean sonuc;
    private String mesaj;
    private String uniqueName;
    private int resultCode;

    /**
     * Fields are read in order. A missing or mistyped key throws JSONException, which is only
     * printed, so fields after it keep their defaults (false, null or 0).
     */
    public BoolResult(JSONObject json) {
        try {
            this.sonuc = json.getBoolean("Sonuc");
            this.mesaj = json.getString("Mesaj");
            this.uniqueName = json.getString("UniqueName");
            this.resultCode = json.getInt("ResultCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back in exactly the order writeToParcel writes; reordering either side alone shifts
     * every later field.
     */
    protected BoolResult(Parcel in) {
        // The flag travels as a single byte where 1 means true and any other value means false.
        sonuc = in.readByte() == 1;
        mesaj = in.readString();
        uniqueName = in.readString();
        resultCode = in.readInt();
    }

    public boolean isSonuc() {
        return sonuc;
    }

    public String getMesaj() {
        return mesaj;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, which the Parcel constructor turns back into a
        // boolean.
        dest.writeByte((byte) (sonuc ? 1 : 0));
        dest.writeString(mesaj);
        dest.writeString(uniqueName);
        dest.writeInt(resultCode);
    }
}
