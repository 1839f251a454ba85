/*
 * Parses one tender notice of three text fields from JSON and carries it through a Parcel. The
 * Parcel constructor and writeToParcel share one field order.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tender notice: its XML, its HTML and its date. Parcelable so IhaleBilgisi can writeList it.
 */
public class IlanBilgisi implements Parcelable {
    /**
     * Android uses this to rebuild each notice when a list of them is unmarshalled.
     */
    public static final Creator<IlanBilgisi> CREATOR = new Creator<IlanBilgisi>() {
        @Override
        public IlanBilgisi createFromParcel(Parcel in) {
            return new IlanBilgisi(in);
        }

        @Override
        public IlanBilgisi[] newArray(int size) {
            return new IlanBilgisi[size];
        }
    };
    private String ilanXml;
    private String ilanHtml;
    private String ilanTarihi;

    /**
     * A JSONException is printed and swallowed. If "IlanHtml" is missing, for example, ilanHtml
     * and ilanTarihi stay null.
     */
    public IlanBilgisi(JSONObject json) {
        try {
            this.ilanXml = json.getString("IlanXml");
            this.ilanHtml = json.getString("IlanHtml");
            this.ilanTarihi = json.getString("IlanTarihi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order must match writeToParcel: XML, HTML, then date.
     */
    protected IlanBilgisi(Parcel in) {
        ilanXml = in.readString();
        ilanHtml = in.readString();
        ilanTarihi = in.readString();
    }

    public String getIlanXml() {
        return ilanXml;
    }

    public String getIlanHtml() {
        return ilanHtml;
    }

    public String getIlanTarihi() {
        return ilanTarihi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings can be large, since a notice's full XML and HTML both travel in the Parcel.
        dest.writeString(ilanXml);
        dest.writeString(ilanHtml);
        dest.writeString(ilanTarihi);
    }
}
