/*
 * Holds one file's name, id, size and optional content bytes, built directly or from a JSON
 * object, and passed between Android components as a Parcelable. The size is kept twice: as raw
 * bytes in longBoyut and as a two-decimal megabyte string in boyut.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DosyaBilgi implements Parcelable {
    public static final Creator<DosyaBilgi> CREATOR = new Creator<DosyaBilgi>() {
        @Override
        public DosyaBilgi createFromParcel(Parcel in) {
            return new DosyaBilgi(in);
        }

        @Override
        public DosyaBilgi[] newArray(int size) {
            return new DosyaBilgi[size];
        }
    };
    private String dosyaAdi;
    private String boyut;
    private long longBoyut;
    private long dosyaId;
    private byte[] icerik;

    public DosyaBilgi(long dosyaId, long boyut, String dosyaAdi,byte[] icerik) {
        this.dosyaId = dosyaId;

        // Example: 1572864 bytes gives "1.50 MB". The default locale picks the decimal separator.
        this.boyut = String.format("%.2f MB",boyut/(1024*1024.0));
        this.longBoyut = boyut;
        this.dosyaAdi = dosyaAdi;
        this.icerik = icerik;
    }


    /**
     * Reads DosyaAdi, DosyaId and Boyut in that order. A missing or mistyped key throws
     * JSONException, which is only printed, so every field after it keeps its default. Icerik is
     * optional and stays null when it is absent or JSON null.
     */
    public DosyaBilgi(JSONObject json) {
        try {
            this.dosyaAdi = json.getString("DosyaAdi");
            this.dosyaId = json.getLong("DosyaId");
            this.boyut = (String.format("%.2f MB",json.getLong("Boyut")/(1024*1024.0)));
            this.longBoyut = json.getLong("Boyut") ;
            if(!json.isNull("Icerik"))
            {
                JSONArray bytesArray = json.getJSONArray("Icerik");
                icerik = new byte[bytesArray.length()];
                for(int i = 0 ; i < bytesArray.length(); i++){
                    // Each JSON number is narrowed to a byte, so 255 becomes -1 and 256 becomes 0.
                    this.icerik[i] = (byte) bytesArray.getInt(i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBoyut() {
        return boyut;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing only one of the two
     * orders scrambles the values.
     */
    protected DosyaBilgi(Parcel in) {
        dosyaId = in.readLong();
        boyut = in.readString();
        dosyaAdi = in.readString();
        icerik = in.createByteArray();
        longBoyut = in.readLong();

    }

    public long getLong_boyut() {
        return longBoyut;
    }

    public void setLong_boyut(long longBoyut) {
        this.longBoyut = longBoyut;
    }

    /**
     * Only the display string changes; longBoyut keeps its old value unless setLong_boyut is also
     * called.
     */
    public void setBoyut(long boyut) {
        this.boyut =String.format("%.2f MB",boyut/(1024*1024.0));
    }

    public String getDosyaAdi() {
        return dosyaAdi;
    }

    public void setDosyaAdi(String dosyaAdi) {
        this.dosyaAdi = dosyaAdi;
    }

    public long getDosyaId() {
        return dosyaId;
    }

    public void setDosyaId(long dosyaId) {
        this.dosyaId = dosyaId;
    }

    public byte [] getIcerik()
    {
        return this.icerik;
    }

    public void setIcerik(byte[] icerik) {
        this.icerik = icerik;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dosyaId);
        dest.writeString(boyut);
        dest.writeString(dosyaAdi);
        dest.writeByteArray(icerik);
        dest.writeLong(longBoyut);

    }
}
