/*
 * Holds the details of one tender: identifiers, dates, administration names, HTML texts and five
 * lists of IlanBilgisi announcements. Objects come from the all-field constructor, from a JSON
 * object, or from a Parcel when passed between Android components. writeToParcel and the Parcel
 * constructor must keep the same field order. The JSON path never fills idariSartnameHtml, so that
 * value arrives later through its setter. toString, getSpinnerText and getValue all return the
 * IKN, so lists and spinners that render an object show that value.
 */
package com.zentanix.androidekap.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IhaleBilgisi implements Parcelable {

    private String ikn;
    private String ihaleAdi;
    private int ihaleTipi;
    private String ihaleTarihi;
    private String idareAdi;
    private String bagliOlduguEnUstIdare;
    private String bagliOlduguIdare;
    private String ihaleKapsamTuruUsul;
    private String onayTarihi;
    private String ilanSekli;
    private String isinYeri;
    private String ihaleYer;
    private String ilanHtml;
    private String idareIlAdi;
    private String idariSartnameHtml;
    private List<IlanBilgisi> duzeltmeIlanlari;
    private List<IlanBilgisi> iptalIlani;
    private List<IlanBilgisi> sonucIlanlari;
    private List<IlanBilgisi> onIlan;
    private List<IlanBilgisi> ihaleIlanlari;
    private String ihaleDurumu;
    private boolean ilan2015SonrasiMi;
    //Parcel
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        //parcel dönüştürülüyor
        @Override
        public IhaleBilgisi createFromParcel(Parcel in) {
            return new IhaleBilgisi(in);
        }

        //yeni bir parcel dizisi dönüştürülüyor
        @Override
        public IhaleBilgisi[] newArray(int size) {
            return new IhaleBilgisi[size];
        }
    };

    /**
     * Leaves every field null, 0 or false until the setters fill them in.
     */
    public IhaleBilgisi() { }

    /**
     * Stores every argument as given, and the lists are kept by reference, not copied.
     * ilan2015SonrasiMi is not a parameter and stays false. The parameter order differs from the
     * field order: idariSartnameHtml, idareIlAdi and ihaleDurumu come after the lists.
     */
    public IhaleBilgisi(String ikn, String ihaleAdi, int ihaleTipi, String ihaleTarihi, String idareAdi, String bagliOlduguEnUstIdare, String bagliOlduguIdare, String ihaleKapsamTuruUsul, String onayTarihi, String ilanSekli, String isinYeri, String ihaleYer, String ilanHtml, List<IlanBilgisi> duzeltmeIlanlari, List<IlanBilgisi> iptalIlani, List<IlanBilgisi> sonucIlanlari, List<IlanBilgisi> onIlan, List<IlanBilgisi> ihaleIlanlari, String idariSartnameHtml, String idareIlAdi, String ihaleDurumu) {
        this.ikn = ikn;
        this.ihaleAdi = ihaleAdi;
        this.ihaleTipi = ihaleTipi;
        this.ihaleTarihi = ihaleTarihi;
        this.idareAdi = idareAdi;
        this.bagliOlduguEnUstIdare = bagliOlduguEnUstIdare;
        this.bagliOlduguIdare = bagliOlduguIdare;
        this.ihaleKapsamTuruUsul = ihaleKapsamTuruUsul;
        this.onayTarihi = onayTarihi;
        this.ilanSekli = ilanSekli;
        this.isinYeri = isinYeri;
        this.ihaleYer = ihaleYer;
        this.ilanHtml = ilanHtml;
        this.duzeltmeIlanlari = duzeltmeIlanlari;
        this.iptalIlani = iptalIlani;
        this.sonucIlanlari = sonucIlanlari;
        this.onIlan = onIlan;
        this.ihaleIlanlari = ihaleIlanlari;
        this.idariSartnameHtml = idariSartnameHtml;
        this.idareIlAdi = idareIlAdi;
        this.ihaleDurumu = ihaleDurumu;

    }


    /**
     * Reads the scalar keys first, then the optional announcement groups, then IdareIlAdi and
     * IhaleDurumu. Each key read with getString or getInt is required. A missing key throws
     * JSONException, which is only printed, and every field after it keeps its default, so an
     * early failure leaves most of the object empty.
     */
    public IhaleBilgisi(JSONObject json) {
        try {
            this.ikn = json.getString("IKN");
            this.ihaleAdi = json.getString("IhaleAdi");
            // getInt also accepts a numeric string such as "3", since the Android JSONObject
            // coerces it.
            this.ihaleTipi = json.getInt("IhaleTipi");
            this.ihaleTarihi = json.getString("IhaleTarihi");
            this.idareAdi = json.getString("IdareAdi");
            this.bagliOlduguEnUstIdare = json.getString("BagliOlduguEnUstIdare");
            this.bagliOlduguIdare = json.getString("BagliOlduguIdare");
            this.ihaleKapsamTuruUsul = json.getString("IhaleKapsamTurUsul");
            this.onayTarihi = json.getString("OnayTarihi");
            this.ilanSekli = json.getString("IlanSekli");
            this.isinYeri = json.getString("IsinYeri");
            this.ihaleYer = json.getString("IhaleYer");
            this.ilanHtml = json.getString("IlanHtml");
            // A group that is absent or JSON null leaves its list null, not empty. getString
            // returns the value as text whether it arrives as a nested array or as a string
            // holding JSON, and new JSONArray parses it again, so both shapes work.
            if(!json.isNull("DuzeltmeIlanlari"))
            {
                duzeltmeIlanlari = new ArrayList<>();
                // Each element must be an object; any other element throws JSONException and stops
                // parsing of every later field.
                JSONArray ilanArray = new JSONArray(json.getString("DuzeltmeIlanlari"));
                for(int i =0;i < ilanArray.length();i++)
                {
                    JSONObject ilanObject = ilanArray.getJSONObject(i);
                    duzeltmeIlanlari.add(new IlanBilgisi(ilanObject));

                }
            }

            // IptalIlani, OnIlan and IhaleIlani each arrive as a single object and are wrapped in
            // a one-element list, matching the List type of the other groups.
            if(!json.isNull("IptalIlani"))
            {
                iptalIlani = new ArrayList<>();
                JSONObject ilanObject = new JSONObject(json.getString("IptalIlani"));
                iptalIlani.add(new IlanBilgisi(ilanObject));
            }
            if(!json.isNull("SonucIlanlari"))
            {
                sonucIlanlari = new ArrayList<>();
                JSONArray ilanArray = new JSONArray(json.getString("SonucIlanlari"));
                for(int i =0;i < ilanArray.length();i++)
                {
                    JSONObject ilanObject = ilanArray.getJSONObject(i);
                    sonucIlanlari.add(new IlanBilgisi(ilanObject));
                }
            }
            if(!json.isNull("OnIlan"))
            {
                onIlan = new ArrayList<>();
                JSONObject ilanObject = new JSONObject(json.getString("OnIlan"));
                onIlan.add(new IlanBilgisi(ilanObject));
            }

            if(!json.isNull("IhaleIlani"))
            {
                ihaleIlanlari = new ArrayList<>();
                JSONObject ilanObject = new JSONObject(json.getString("IhaleIlani"));
                ihaleIlanlari.add(new IlanBilgisi(ilanObject));

            }
            // The JSON never supplies this HTML; it stays null until setIdariSartnameHtml is
            // called.
            this.idariSartnameHtml = null;
            this.idareIlAdi=json.getString("IdareIlAdi");
            this.ihaleDurumu = json.getString("IhaleDurumu");

            // Optional key: when it is absent or null, the flag stays false.
            if(!json.isNull("Ilan2015SonrasiMi"))
            {
                this.ilan2015SonrasiMi = json.getBoolean("Ilan2015SonrasiMi");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //parcel oluşturuluyor
    public IhaleBilgisi(Parcel in) {
        // Reads in the exact order writeToParcel writes: ten scalars, five lists, then isinYeri,
        // ihaleYer, idareIlAdi, idariSartnameHtml, ilanHtml, ihaleDurumu and the flag byte. Moving
        // a single read or write shifts every later value.
        ikn = in.readString();
        ihaleAdi = in.readString();
        ihaleTipi = in.readInt();
        ihaleTarihi = in.readString();
        idareAdi = in.readString();
        bagliOlduguEnUstIdare = in.readString();
        bagliOlduguIdare = in.readString();
        ihaleKapsamTuruUsul = in.readString();
        onayTarihi = in.readString();
        ilanSekli = in.readString();
        // Each list is created before readList fills it, so after a Parcel round trip none of the
        // five lists is null; a list written as null comes back empty.
        duzeltmeIlanlari = new ArrayList();
        // Elements are loaded with this class's class loader, so each IlanBilgisi must be a type
        // that Parcel.readValue can restore, such as a Parcelable or Serializable.
        in.readList(duzeltmeIlanlari, getClass().getClassLoader());
        iptalIlani = new ArrayList();
        in.readList(iptalIlani, getClass().getClassLoader());
        sonucIlanlari = new ArrayList();
        in.readList(sonucIlanlari, getClass().getClassLoader());
        onIlan = new ArrayList();
        in.readList(onIlan, getClass().getClassLoader());
        ihaleIlanlari = new ArrayList();
        in.readList(ihaleIlanlari, getClass().getClassLoader());
        isinYeri = in.readString();
        ihaleYer = in.readString();
        idareIlAdi = in.readString();
        idariSartnameHtml = in.readString();
        ilanHtml = in.readString();
        ihaleDurumu = in.readString();
        // The flag travels as one byte; 1 means true and any other value false.
        ilan2015SonrasiMi = in.readByte() == 1 ? true:false;

    }
    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ikn);
        dest.writeString(ihaleAdi);
        dest.writeInt(ihaleTipi);
        dest.writeString(ihaleTarihi);
        dest.writeString(idareAdi);
        dest.writeString(bagliOlduguEnUstIdare);
        dest.writeString(bagliOlduguIdare);
        dest.writeString(ihaleKapsamTuruUsul);
        dest.writeString(onayTarihi);
        dest.writeString(ilanSekli);
        dest.writeList(duzeltmeIlanlari);
        dest.writeList(iptalIlani);
        dest.writeList(sonucIlanlari);
        dest.writeList(onIlan);
        dest.writeList(ihaleIlanlari);
        dest.writeString(isinYeri);
        dest.writeString(ihaleYer);
        dest.writeString(idareIlAdi);
        dest.writeString(idariSartnameHtml);
        dest.writeString(ilanHtml);
        dest.writeString(ihaleDurumu);
        dest.writeByte((byte) (ilan2015SonrasiMi ? 1 : 0));

    }

    public String getIKN()
    {
        return this.ikn;
    }
    public String getIhaleAdi()
    {
        return this.ihaleAdi;
    }
    public int getIhaleTipi()
    {
        return this.ihaleTipi;
    }
    public String getIhaleTarihi()
    {
        return this.ihaleTarihi;
    }
    public String getIdareAdi()
    {
        return this.idareAdi;
    }
    public String getBagliOlduguEnUstIdare()
    {
        return this.bagliOlduguEnUstIdare;
    }
    public String getBagliOlduguIdare()
    {
        return this.bagliOlduguIdare;
    }
    public String getIhaleKapsamTuruUsul(){ return this.ihaleKapsamTuruUsul; }
    public String getOnayTarihi(){
        return this.onayTarihi;
    }
    public String getIlanSekli(){
        return this.ilanSekli;
    }
    public String getIsinYeri(){  return this.isinYeri; }
    public String getIhaleYer(){ return this.ihaleYer;}
    public String getIlanHtml(){ return this.ilanHtml; }
    public List<IlanBilgisi> getDuzeltmeIlanlari()
    {
        return this.duzeltmeIlanlari;
    }
    public List<IlanBilgisi> getIptalIlani()
    {
        return this.iptalIlani;
    }
    public List<IlanBilgisi> getSonucIlanlari()
    {
        return this.sonucIlanlari;
    }
    public List<IlanBilgisi> getOnIlan()
    {
        return this.onIlan;
    }
    public List<IlanBilgisi> getIhaleIlanlari() { return this.ihaleIlanlari; }
    public String getIdariSartnameHtml() { return this.idariSartnameHtml; }
    public String getIdareIlAdi(){ return this.idareIlAdi;}

    @Override
    public String toString() {
        // Adapters that display items through toString, such as ArrayAdapter, show the IKN; it is
        // null for an object made with the empty constructor.
        return getIKN();
    }

    public String getIhaleDurumu() {
        return ihaleDurumu;
    }

    /**
     * Returns the same value as toString and getValue, all three reading the IKN through getIKN.
     */
    public String getSpinnerText()
    {
        return getIKN();
    }

    public String getValue()
    {
        return getIKN();
    }

    public boolean isIlan2015SonrasiMi() {
        return ilan2015SonrasiMi;
    }

    public void setIhaleDurumu(String ihaleDurumu) {
        this.ihaleDurumu = ihaleDurumu;
    }

    public void setIlan2015SonrasiMi(boolean ilan2015SonrasiMi) {
        this.ilan2015SonrasiMi = ilan2015SonrasiMi;
    }




    public void setIKN(String ikn) {
        this.ikn = ikn;
    }

    public void setIhaleAdi(String ihaleAdi) {
        this.ihaleAdi = ihaleAdi;
    }

    public void setIhaleTipi(int ihaleTipi) {
        this.ihaleTipi = ihaleTipi;
    }

    public void setIhaleTarihi(String ihaleTarihi) {
        this.ihaleTarihi = ihaleTarihi;
    }

    public void setIdareAdi(String idareAdi) {
        this.idareAdi = idareAdi;
    }

    public void setBagliOlduguEnUstIdare(String bagliOlduguEnUstIdare) {
        this.bagliOlduguEnUstIdare = bagliOlduguEnUstIdare;
    }

    public void setBagliOlduguIdare(String bagliOlduguIdare) {
        this.bagliOlduguIdare = bagliOlduguIdare;
    }

    public void setIhaleKapsamTuruUsul(String ihaleKapsamTuruUsul) {
        this.ihaleKapsamTuruUsul = ihaleKapsamTuruUsul;
    }

    public void setOnayTarihi(String onayTarihi) {
        this.onayTarihi = onayTarihi;
    }

    public void setIlanSekli(String ilanSekli) {
        this.ilanSekli = ilanSekli;
    }

    public void setIsinYeri(String isinYeri) {
        this.isinYeri = isinYeri;
    }

    public void setIhaleYer(String ihaleYer) {
        this.ihaleYer = ihaleYer;
    }

    public void setIlanHtml(String ilanHtml) {
        this.ilanHtml = ilanHtml;
    }

    public void setIdareIlAdi(String idareIlAdi) {
        this.idareIlAdi = idareIlAdi;
    }

    public void setIdariSartnameHtml(String idariSartnameHtml) {
        this.idariSartnameHtml = idariSartnameHtml;
    }

    /**
     * Replaces the list reference, so the caller's list is shared rather than copied.
     */
    public void setDuzeltmeIlanlari(List<IlanBilgisi> duzeltmeIlanlari) {
        this.duzeltmeIlanlari = duzeltmeIlanlari;
    }

    public void setIptalIlani(List<IlanBilgisi> iptalIlani) {
        this.iptalIlani = iptalIlani;
    }

    public void setSonucIlanlari(List<IlanBilgisi> sonucIlanlari) {
        this.sonucIlanlari = sonucIlanlari;
    }

    public void setOnIlan(List<IlanBilgisi> onIlan) {
        this.onIlan = onIlan;
    }

    public void setIhaleIlanlari(List<IlanBilgisi> ihaleIlanlari) {
        this.ihaleIlanlari = ihaleIlanlari;
    }
}
