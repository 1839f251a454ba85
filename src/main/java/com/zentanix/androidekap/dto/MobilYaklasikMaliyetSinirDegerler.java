/*
 * Carries the calculator's limit values, either parsed from a service reply or rebuilt from a
 * Parcel so it can be put in an Intent or Bundle. The JSON constructor fills an optional result
 * object and thirteen long values. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel carries no field names.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legal thresholds and complaint fees (TRY) used by the approximate-cost calculator, with the
 * service result.
 */
public class MobilYaklasikMaliyetSinirDegerler implements Parcelable {
    /**
     * The platform calls this when reading the type back from a Parcel; newArray only allocates
     * the array.
     */
    public static final Creator<MobilYaklasikMaliyetSinirDegerler> CREATOR = new Creator<MobilYaklasikMaliyetSinirDegerler>() {
        @Override
        public MobilYaklasikMaliyetSinirDegerler createFromParcel(Parcel in) {
            return new MobilYaklasikMaliyetSinirDegerler(in);
        }

        @Override
        public MobilYaklasikMaliyetSinirDegerler[] newArray(int size) {
            return new MobilYaklasikMaliyetSinirDegerler[size];
        }
    };
    /**
     * Stays null when the reply has no Sonuc or its value is JSON null.
     */
    private BoolResult sonuc;
    /**
     * Three complaint values without the _Bedel suffix come first, then four _Bedel values; all
     * are whole numbers read as long.
     */
    private long sikayet_1;
    private long sikayet_2;
    private long sikayet_3;
    private long sikayet_1_Bedel;
    private long sikayet_2_Bedel;
    private long sikayet_3_Bedel;
    private long sikayet_4_Bedel;
    /**
     * Threshold values: Madde13 has three tiers and Madde8 has three categories.
     */
    private long esikDeger_Madde13Alt;
    private long esikDeger_Madde13Orta;
    private long esikDeger_Madde13Ust;
    private long esikDeger_Madde8GenelButceMalHizmet;
    private long esikDeger_Madde8KITMalHizmet;
    private long esikDeger_Madde8Yapim;

    /**
     * Sonuc is read first, so a failure reply that carries only Sonuc still gives its message.
     */
    public MobilYaklasikMaliyetSinirDegerler(JSONObject json) {
        try {
            if (!json.isNull("Sonuc")) {
                // getString returns a nested object as its JSON text and returns a string value as
                // it is, so Sonuc parses whether it arrives as an object or as JSON inside a
                // string.
                sonuc = new BoolResult(new JSONObject(json.getString("Sonuc")));
            }
            // Any missing key from here on ends the block: values read before it are kept and the
            // rest stay 0. getLong also takes numbers sent as text and truncates fractions, so
            // "1500.9" gives 1500.
            this.sikayet_1 = json.getLong("Sikayet_1");
            this.sikayet_2 = json.getLong("Sikayet_2");
            this.sikayet_3 = json.getLong("Sikayet_3");
            this.sikayet_1_Bedel = json.getLong("Sikayet_1_Bedel");
            this.sikayet_2_Bedel = json.getLong("Sikayet_2_Bedel");
            this.sikayet_3_Bedel = json.getLong("Sikayet_3_Bedel");
            this.sikayet_4_Bedel = json.getLong("Sikayet_4_Bedel");
            this.esikDeger_Madde13Alt = json.getLong("EsikDeger_Madde13Alt");
            this.esikDeger_Madde13Orta = json.getLong("EsikDeger_Madde13Orta");
            this.esikDeger_Madde13Ust = json.getLong("EsikDeger_Madde13Ust");
            this.esikDeger_Madde8GenelButceMalHizmet = json.getLong("EsikDeger_Madde8GenelButceMalHizmet");
            this.esikDeger_Madde8KITMalHizmet = json.getLong("EsikDeger_Madde8KITMalHizmet");
            this.esikDeger_Madde8Yapim = json.getLong("EsikDeger_Madde8Yapim");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * only one side shifts every later value.
     */
    protected MobilYaklasikMaliyetSinirDegerler(Parcel in) {
        // A null sonuc written by writeParcelable comes back as null here.
        sonuc = in.readParcelable(BoolResult.class.getClassLoader());
        sikayet_1 = in.readLong();
        sikayet_2 = in.readLong();
        sikayet_3 = in.readLong();
        sikayet_1_Bedel = in.readLong();
        sikayet_2_Bedel = in.readLong();
        sikayet_3_Bedel = in.readLong();
        sikayet_4_Bedel = in.readLong();
        esikDeger_Madde13Alt = in.readLong();
        esikDeger_Madde13Orta = in.readLong();
        esikDeger_Madde13Ust = in.readLong();
        esikDeger_Madde8GenelButceMalHizmet = in.readLong();
        esikDeger_Madde8KITMalHizmet = in.readLong();
        esikDeger_Madde8Yapim = in.readLong();
    }

    public BoolResult getSonuc() {
        return sonuc;
    }

    public long getSikayet_1() {
        return sikayet_1;
    }

    public long getSikayet_2() {
        return sikayet_2;
    }

    public long getSikayet_3() {
        return sikayet_3;
    }

    public long getSikayet_1_Bedel() {
        return sikayet_1_Bedel;
    }

    public long getSikayet_2_Bedel() {
        return sikayet_2_Bedel;
    }

    public long getSikayet_3_Bedel() {
        return sikayet_3_Bedel;
    }

    public long getSikayet_4_Bedel() {
        return sikayet_4_Bedel;
    }

    public long getEsikDeger_Madde13Alt() {
        return esikDeger_Madde13Alt;
    }

    public long getEsikDeger_Madde13Orta() {
        return esikDeger_Madde13Orta;
    }

    public long getEsikDeger_Madde13Ust() {
        return esikDeger_Madde13Ust;
    }

    public long getEsikDeger_Madde8GenelButceMalHizmet() {
        return esikDeger_Madde8GenelButceMalHizmet;
    }

    public long getEsikDeger_Madde8KITMalHizmet() {
        return esikDeger_Madde8KITMalHizmet;
    }

    public long getEsikDeger_Madde8Yapim() {
        return esikDeger_Madde8Yapim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sonuc goes first and may be null.
        dest.writeParcelable(sonuc, flags);
        dest.writeLong(sikayet_1);
        dest.writeLong(sikayet_2);
        dest.writeLong(sikayet_3);
        dest.writeLong(sikayet_1_Bedel);
        dest.writeLong(sikayet_2_Bedel);
        dest.writeLong(sikayet_3_Bedel);
        dest.writeLong(sikayet_4_Bedel);
        dest.writeLong(esikDeger_Madde13Alt);
        dest.writeLong(esikDeger_Madde13Orta);
        dest.writeLong(esikDeger_Madde13Ust);
        dest.writeLong(esikDeger_Madde8GenelButceMalHizmet);
        dest.writeLong(esikDeger_Madde8KITMalHizmet);
        dest.writeLong(esikDeger_Madde8Yapim);
    }
}
