/*
 * Combines a service result with the list of tender document entries. It parses both from one JSON
 * object, delegating to BoolResult and IhaleDokumanBilgi. Either part may stay null. The Parcel
 * form nests the result as a Parcelable and the documents as a typed list.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tender document list with the service result; Sonuc false means no document to show.
 */
public class IhaleDokumanBilgiVeSonuc implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<IhaleDokumanBilgiVeSonuc> CREATOR = new Creator<IhaleDokumanBilgiVeSonuc>() {
        @Override
        public IhaleDokumanBilgiVeSonuc createFromParcel(Parcel in) {
            return new IhaleDokumanBilgiVeSonuc(in);
        }

        @Override
        public IhaleDokumanBilgiVeSonuc[] newArray(int size) {
            return new IhaleDokumanBilgiVeSonuc[size];
        }
    };
    /**
     * This is null when the JSON had no usable Sonuc, so callers must check for null before
     * reading the flag.
     */
    private BoolResult sonuc;
    private List<IhaleDokumanBilgi> dokumanlar;

    /**
     * Dokumanlar stays null when absent or JSON null.
     */
    public IhaleDokumanBilgiVeSonuc(JSONObject json) {
        try {
            // isNull is true both for a missing key and for a JSON null, so either case skips the
            // result.
            if (!json.isNull("Sonuc")) {
                // The nested object is taken as text and parsed again into a JSONObject for
                // BoolResult.
                sonuc = new BoolResult(new JSONObject(json.getString("Sonuc")));
            }
            if (!json.isNull("Dokumanlar")) {
                // The list is created before the array is parsed. If parsing then fails,
                // dokumanlar is an empty or partly filled list rather than null.
                dokumanlar = new ArrayList<IhaleDokumanBilgi>();
                JSONArray dokumanArray = new JSONArray(json.getString("Dokumanlar"));
                for (int i = 0; i < dokumanArray.length(); i++) {
                    // An element that is not an object throws and ends the loop. Entries added
                    // before it are kept.
                    dokumanlar.add(new IhaleDokumanBilgi(dokumanArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected IhaleDokumanBilgiVeSonuc(Parcel in) {
        // The BoolResult class loader is used so its CREATOR resolves. A null result written by
        // writeParcelable reads back as null.
        sonuc = in.readParcelable(BoolResult.class.getClassLoader());
        // The list is rebuilt with IhaleDokumanBilgi.CREATOR. A null list written by
        // writeTypedList comes back null, not empty.
        dokumanlar = in.createTypedArrayList(IhaleDokumanBilgi.CREATOR);
    }

    public BoolResult getSonuc() {
        return sonuc;
    }

    public List<IhaleDokumanBilgi> getDokumanlar() {
        return dokumanlar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sonuc, flags);
        // This pairs with createTypedArrayList in the Parcel constructor and must stay after the
        // result.
        dest.writeTypedList(dokumanlar);
    }
}
