package com.zentanix.androidekap.dto;

/**
 * Province for the search spinners: the name is shown, the plate code is sent as ilKod.
 */
public class IlBilgisi {
    private String ad;
    private int kod;

    public IlBilgisi(String ad, int kod) {
        this.ad = ad;
        this.kod = kod;
    }

    public String getValue() {
        return String.valueOf(kod);
    }

    @Override
    public String toString() {
        return ad;
    }
}
