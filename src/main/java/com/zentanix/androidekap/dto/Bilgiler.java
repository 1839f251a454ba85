/*
 * Carries the fields of a secure-service request. The ten-argument constructor sets the first ten
 * fields, while platform, deviceId and imzalanacakIcerik are set afterwards through setters, as
 * NotificationHandler does with platform 2 and the push token. toJson turns an instance into the
 * request JSON, and the Parcel constructor and writeToParcel copy all thirteen fields in one
 * shared order.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body of every secure service call: user, organisation, tender and m-signature details.
 */
public class Bilgiler implements Parcelable {
    /**
     * Parcelable requires this static CREATOR so the system can rebuild instances and arrays of
     * them from a Parcel.
     */
    public static final Creator<Bilgiler> CREATOR = new Creator<Bilgiler>() {
        @Override
        public Bilgiler createFromParcel(Parcel in) {
            return new Bilgiler(in);
        }

        @Override
        public Bilgiler[] newArray(int size) {
            return new Bilgiler[size];
        }
    };
    private String iknYili;
    private String iknSayi;
    private String username;
    private String organizasyonID;
    private String dosyaId;
    private String transId;
    private String cepTel;
    private String gsmOperator;
    private int bildirimTipi;
    private boolean imzali;
    private int platform;
    private String deviceId;
    private String imzalanacakIcerik;

    /**
     * Strings stay null, ints stay 0 and imzali stays false. toJson of such an instance therefore
     * holds only BildirimTipi, Imzali and Platform.
     */
    public Bilgiler() { }

    /**
     * platform stays 0 and deviceId and imzalanacakIcerik stay null until their setters are
     * called.
     */
    public Bilgiler(String iknYili, String iknSayi, String username, String organizasyonID, String dosyaId, String transId, String cepTel, String gsmOperator, int bildirimTipi, boolean imzali) {
        this.iknYili = iknYili;
        this.iknSayi = iknSayi;
        this.username = username;
        this.organizasyonID = organizasyonID;
        this.dosyaId = dosyaId;
        this.transId = transId;
        this.cepTel = cepTel;
        this.gsmOperator = gsmOperator;
        this.bildirimTipi = bildirimTipi;
        this.imzali = imzali;
    }

    /**
     * The read order must match writeToParcel: eight strings, an int, a byte, an int, then two
     * strings. Any shift misreads every later field.
     */
    protected Bilgiler(Parcel in) {
        iknYili = in.readString();
        iknSayi = in.readString();
        username = in.readString();
        organizasyonID = in.readString();
        dosyaId = in.readString();
        transId = in.readString();
        cepTel = in.readString();
        gsmOperator = in.readString();
        bildirimTipi = in.readInt();
        // Only the byte 1 reads as true; any other value reads as false.
        imzali = in.readByte() == 1;
        platform = in.readInt();
        deviceId = in.readString();
        imzalanacakIcerik = in.readString();
    }

    /**
     * Serialises the argument, not this instance. A null field leaves its key out. Returns null if
     * put throws.
     */
    public JSONObject toJson(Bilgiler bilgi) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IknYili", bilgi.iknYili);
            jsonObject.put("IknSayi", bilgi.iknSayi);
            jsonObject.put("Username", bilgi.username);
            jsonObject.put("OrganizasyonID", bilgi.organizasyonID);
            jsonObject.put("DosyaId", bilgi.dosyaId);
            jsonObject.put("TransId", bilgi.transId);
            jsonObject.put("CepTel", bilgi.cepTel);
            jsonObject.put("GsmOperator", bilgi.gsmOperator);
            // BildirimTipi goes out as a JSON number and Imzali as a JSON boolean. Being
            // primitives, these are always present.
            jsonObject.put("BildirimTipi", bilgi.bildirimTipi);
            jsonObject.put("Imzali", bilgi.imzali);
            // Sent as 0 when setPlatform was never called.
            jsonObject.put("Platform", bilgi.platform);
            // For push registration this is the token that NotificationHandler stores.
            jsonObject.put("DeviceId", bilgi.deviceId);
            jsonObject.put("ImzalanacakIcerik", bilgi.imzalanacakIcerik);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public String getIknYili() {
        return iknYili;
    }

    public String getIknSayi() {
        return iknSayi;
    }

    public String getUsername() {
        return username;
    }

    public String getOrganizasyonID() {
        return organizasyonID;
    }

    public String getDosyaId() {
        return dosyaId;
    }

    public String getCepTel() {
        return cepTel;
    }

    public String getGsmOperator() {
        return gsmOperator;
    }

    public int getBildirimTipi() {
        return bildirimTipi;
    }

    /**
     * NotificationHandler passes 2 here for its device records.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImzalanacakIcerik(String imzalanacakIcerik) {
        this.imzalanacakIcerik = imzalanacakIcerik;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iknYili);
        dest.writeString(iknSayi);
        dest.writeString(username);
        dest.writeString(organizasyonID);
        dest.writeString(dosyaId);
        dest.writeString(transId);
        dest.writeString(cepTel);
        dest.writeString(gsmOperator);
        dest.writeInt(bildirimTipi);
        // The boolean is written as one byte, 1 or 0, which the Parcel constructor reads back.
        dest.writeByte((byte) (imzali ? 1 : 0));
        // platform, deviceId and imzalanacakIcerik go last, in the same order the Parcel
        // constructor reads them.
        dest.writeInt(platform);
        dest.writeString(deviceId);
        dest.writeString(imzalanacakIcerik);
    }
}
