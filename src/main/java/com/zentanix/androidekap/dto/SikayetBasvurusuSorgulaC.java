package com.zentanix.androidekap.dto;

import java.util.List;

/**
 * Result of the objection search; the service fills the list.
 */
public class SikayetBasvurusuSorgulaC {
    private List<BasvuruKarar> sikayetBasvuruListesi;

    public SikayetBasvurusuSorgulaC(List<BasvuruKarar> sikayetBasvuruListesi) {
        this.sikayetBasvuruListesi = sikayetBasvuruListesi;
    }

    public List<BasvuruKarar> getSikayetBasvuruListesi() {
        return sikayetBasvuruListesi;
    }
}
