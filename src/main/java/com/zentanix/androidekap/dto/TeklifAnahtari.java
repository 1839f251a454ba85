/*
 * Plain mutable record with no logic of its own. TekliflerCustomAdapter displays it, sends its
 * teklifAnahtari value and uses id and takvimId to delete its database row and its calendar event.
 */
package com.zentanix.androidekap.dto;

public class TeklifAnahtari {

    private long id;
    private String ikn;
    private String sonGondermeTarihi;
    private String organisazyonAdi;
    private String organizasyonId;
    private String teklifAnahtari;
    /**
     * The adapter sends this value as decimal text; for example, 2 becomes "2".
     */
    private int istekliTip;
    private long takvimId;
    private  boolean teklifGonderildiMi;

    public TeklifAnahtari()
    {

    }

    /**
     * Sets only five fields. id and takvimId stay 0, organisazyonAdi stays null and
     * teklifGonderildiMi stays false until their setters are called. The adapter reads a takvimId
     * of 0 as having no calendar event to delete.
     */
    public TeklifAnahtari(String ikn,String sonGondermeTarihi,String organizasyonId,String teklifAnahtari,int istekliTip)
    {
        this.ikn = ikn;
        this.sonGondermeTarihi = sonGondermeTarihi;
        this.organizasyonId = organizasyonId;
        this.teklifAnahtari = teklifAnahtari;
        this.istekliTip = istekliTip;
    };

    /**
     * The adapter splits this value on '/' and needs at least one slash in it: "A/B" gives "A" and
     * "B".
     */
    public String getIKN() {
        return ikn;
    }

    public long getId() {
        return id;
    }

    public int getIstekliTip() {
        return istekliTip;
    }

    public String getOrganisazyonAdi() {
        return organisazyonAdi;
    }

    public String getOrganizasyonId() {
        return organizasyonId;
    }

    public String getSonGondermeTarihi() {
        return sonGondermeTarihi;
    }

    public long getTakvimId() {
        return takvimId;
    }

    public String getTeklifAnahtari() {
        return teklifAnahtari;
    }

    public boolean isTeklifGonderildiMi() {
        return teklifGonderildiMi;
    }

    public void setIKN(String IKN) {
        this.ikn = IKN;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIstekliTip(int istekliTip) {
        this.istekliTip = istekliTip;
    }

    public void setOrganisazyonAdi(String organisazyonAdi) {
        this.organisazyonAdi = organisazyonAdi;
    }

    public void setOrganizasyonId(String organizasyonId) {
        this.organizasyonId = organizasyonId;
    }

    public void setSonGondermeTarihi(String sonGondermeTarihi) {
        this.sonGondermeTarihi = sonGondermeTarihi;
    }

    public void setTakvimId(long takvimId) {
        this.takvimId = takvimId;
    }

    public void setTeklifAnahtari(String teklifAnahtari) {
        this.teklifAnahtari = teklifAnahtari;
    }

    public void setTeklifGonderildiMi(boolean teklifGonderildiMi) {
        this.teklifGonderildiMi = teklifGonderildiMi;
    }
}
