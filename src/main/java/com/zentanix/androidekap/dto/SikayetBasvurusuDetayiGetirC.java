/*
 * Builds the complaint detail from a service reply by turning nested objects into BasvuruBilgileri
 * and IhaleDetayBilgileri and arrays into lists. It can also be written to and rebuilt from a
 * Parcel, so it can be put in an Intent or Bundle. The JSON path and the Parcel path fill the same
 * five fields, and the Parcel pair must keep one order.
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
 * Complaint detail: application, tender, review process, review stages and decision file names.
 */
public class SikayetBasvurusuDetayiGetirC implements Parcelable {
    public static final Creator<SikayetBasvurusuDetayiGetirC> CREATOR = new Creator<SikayetBasvurusuDetayiGetirC>() {
        @Override
        public SikayetBasvurusuDetayiGetirC createFromParcel(Parcel in) {
            return new SikayetBasvurusuDetayiGetirC(in);
        }

        @Override
        public SikayetBasvurusuDetayiGetirC[] newArray(int size) {
            return new SikayetBasvurusuDetayiGetirC[size];
        }
    };
    private String incelemeSureci;
    private BasvuruBilgileri basvuruBilgileri;
    private IhaleDetayBilgileri ihaleDetayBilgileri;
    private List<KararSurec> kurulKararSurecBilgileri;
    private List<String> kurulKararDosyaAdi;

    /**
     * IncelemeSureci is required and read first. The objects and lists stay null when their key
     * is absent or JSON null.
     */
    public SikayetBasvurusuDetayiGetirC(JSONObject json) {
        try {
            // If IncelemeSureci is missing, the exception skips everything below and all five
            // fields stay null.
            this.incelemeSureci = json.getString("IncelemeSureci");
            if (!json.isNull("BasvuruBilgileri")) {
                // getString yields the nested object's JSON text, which is parsed again here; both
                // arrays below are handled the same way.
                basvuruBilgileri = new BasvuruBilgileri(new JSONObject(json.getString("BasvuruBilgileri")));
            }
            if (!json.isNull("IhaleDetayBilgileri")) {
                ihaleDetayBilgileri = new IhaleDetayBilgileri(new JSONObject(json.getString("IhaleDetayBilgileri")));
            }
            if (!json.isNull("KurulKararSurecBilgileri")) {
                // The list is created before its items are parsed, so a bad element, such as a
                // non-object at index 2, leaves a list with only the first two entries and also
                // stops the file names from being parsed. An empty JSON array gives an empty list,
                // not null.
                kurulKararSurecBilgileri = new ArrayList<KararSurec>();
                JSONArray surecArray = new JSONArray(json.getString("KurulKararSurecBilgileri"));
                for (int i = 0; i < surecArray.length(); i++) {
                    kurulKararSurecBilgileri.add(new KararSurec(surecArray.getJSONObject(i)));
                }
            }
            if (!json.isNull("KurulKararDosyaAdi")) {
                kurulKararDosyaAdi = new ArrayList<String>();
                JSONArray dosyaArray = new JSONArray(json.getString("KurulKararDosyaAdi"));
                for (int i = 0; i < dosyaArray.length(); i++) {
                    kurulKararDosyaAdi.add(dosyaArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the order writeToParcel writes. writeTypedList and writeStringList record a null
     * list as null, so createTypedArrayList and createStringArrayList return null for it rather
     * than an empty list.
     */
    protected SikayetBasvurusuDetayiGetirC(Parcel in) {
        incelemeSureci = in.readString();
        basvuruBilgileri = in.readParcelable(BasvuruBilgileri.class.getClassLoader());
        ihaleDetayBilgileri = in.readParcelable(IhaleDetayBilgileri.class.getClassLoader());
        // KararSurec.CREATOR rebuilds each stage, so KararSurec needs a matching Parcelable pair
        // of its own.
        kurulKararSurecBilgileri = in.createTypedArrayList(KararSurec.CREATOR);
        kurulKararDosyaAdi = in.createStringArrayList();
    }

    public String getIncelemeSureci() {
        return incelemeSureci;
    }

    public BasvuruBilgileri getBasvuruBilgileri() {
        return basvuruBilgileri;
    }

    public IhaleDetayBilgileri getIhaleDetayBilgileri() {
        return ihaleDetayBilgileri;
    }

    public List<KararSurec> getKurulKararSurecBilgileri() {
        return kurulKararSurecBilgileri;
    }

    public List<String> getKurulKararDosyaAdi() {
        return kurulKararDosyaAdi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incelemeSureci);
        dest.writeParcelable(basvuruBilgileri, flags);
        dest.writeParcelable(ihaleDetayBilgileri, flags);
        dest.writeTypedList(kurulKararSurecBilgileri);
        dest.writeStringList(kurulKararDosyaAdi);
    }
}
