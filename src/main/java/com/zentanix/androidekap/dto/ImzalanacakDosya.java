/*
 * Parses the content and file id of a document to be signed from JSON and carries them through a
 * Parcel. The Parcel constructor and writeToParcel mirror each other.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document to be signed with m-signature: its HTML content and its file id.
 */
public class ImzalanacakDosya implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<ImzalanacakDosya> CREATOR = new Creator<ImzalanacakDosya>() {
        @Override
        public ImzalanacakDosya createFromParcel(Parcel in) {
            return new ImzalanacakDosya(in);
        }

        @Override
        public ImzalanacakDosya[] newArray(int size) {
            return new ImzalanacakDosya[size];
        }
    };
    private String content;
    private String dosyaId;

    /**
     * If "Content" is missing, both fields stay null. If only "DosyaId" is missing, content is
     * kept and dosyaId is null.
     */
    public ImzalanacakDosya(JSONObject json) {
        try {
            this.content = json.getString("Content");
            this.dosyaId = json.getString("DosyaId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content is read first, then the id, matching writeToParcel.
     */
    protected ImzalanacakDosya(Parcel in) {
        content = in.readString();
        dosyaId = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getDosyaId() {
        return dosyaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content is written before the id, the order the Parcel constructor expects.
        dest.writeString(content);
        dest.writeString(dosyaId);
    }
}
