package com.zentanix.androidekap.dto;

/**
 * Name and surname of the logged-in user, as returned by Login.
 */
public class KullaniciBilgi {
    private String ad;
    private String soyad;

    public KullaniciBilgi() { }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getSoyad() {
        return soyad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }
}
