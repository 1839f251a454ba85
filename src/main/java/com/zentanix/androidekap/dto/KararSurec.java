/*
 * Parses one review stage with its decision id from JSON and carries the pair through a Parcel.
 * Both values are kept as text, and no check is made on the stage name. The Parcel constructor and
 * writeToParcel share one order.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One review stage of a complaint ("Ön İnceleme", "Esas İnceleme", "Değerlendirme") and its board
 * decision id ("null" when there is none).
 */
public class KararSurec implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<KararSurec> CREATOR = new Creator<KararSurec>() {
        @Override
        public KararSurec createFromParcel(Parcel in) {
            return new KararSurec(in);
        }

        @Override
        public KararSurec[] newArray(int size) {
            return new KararSurec[size];
        }
    };
    private String incelemeTuru;
    private String kurulKararId;

    /**
     * A missing IncelemeTuru leaves both fields null, because the exception skips the second read.
     */
    public KararSurec(JSONObject json) {
        try {
            this.incelemeTuru = json.getString("IncelemeTuru");
            // Kept as a string even when numeric, so callers compare it against the text "null"
            // rather than null.
            this.kurulKararId = json.getString("KurulKararId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stage is read first, then the decision id, matching writeToParcel.
     */
    protected KararSurec(Parcel in) {
        incelemeTuru = in.readString();
        kurulKararId = in.readString();
    }

    public String getIncelemeTuru() {
        return incelemeTuru;
    }

    public String getKurulKararId() {
        return kurulKararId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stage and then the id, the order the Parcel constructor reads them back.
        dest.writeString(incelemeTuru);
        dest.writeString(kurulKararId);
    }
}
