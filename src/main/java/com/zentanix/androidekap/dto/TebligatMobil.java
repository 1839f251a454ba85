/*
 * Holds one record of seven text fields and an integer Status, filled either from explicit values
 * or from a JSONObject whose keys match the field names exactly, case included. The fields are
 * public and are also reachable through plain getters and setters, so callers may use either path.
 */
package com.zentanix.androidekap.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class TebligatMobil  {

    public String Id;
    public String IKN;
    public String IdareAdi;
    public String TebligatTuru;
    public String TebligatTarihi;
    public int Status;
    public String OnayTarihi;
    public String TebligatContent;

    public TebligatMobil(String id, String IKN, String idareAdi, String tebligatTuru, String tebligatTarihi, int status, String onayTarihi, String tebligatContent) {
        Id = id;
        this.IKN = IKN;
        IdareAdi = idareAdi;
        TebligatTuru = tebligatTuru;
        TebligatTarihi = tebligatTarihi;
        Status = status;
        OnayTarihi = onayTarihi;
        TebligatContent = tebligatContent;
    }

    /**
     * Reads each key with getString or getInt, which throw JSONException when a key is missing.
     * The exception is only printed, so the object is still created: fields read before the
     * failing key keep their values and every later one stays null, or 0 for Status. For example,
     * a missing IdareAdi leaves IdareAdi, TebligatTuru, TebligatTarihi, Status and OnayTarihi
     * unset.
     */
    public TebligatMobil(JSONObject jsonObject) {

        try {
            // Read first, so this is the one field still set when every other key is absent.
            TebligatContent = jsonObject.getString ("TebligatContent");
            Id = jsonObject.getString("Id");
            IKN = jsonObject.getString("IKN");
            IdareAdi = jsonObject.getString("IdareAdi");
            TebligatTuru = jsonObject.getString("TebligatTuru");
            TebligatTarihi = jsonObject.getString("TebligatTarihi");
            // getInt accepts a number or a numeric string such as "2"; anything else throws and
            // leaves Status and OnayTarihi unset.
            Status = jsonObject.getInt("Status");
            OnayTarihi =jsonObject.getString("OnayTarihi");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }



    public String getIKN() {
        return IKN;
    }

    public String getId() {
        return Id;
    }

    public String getIdareAdi() {
        return IdareAdi;
    }

    public String getOnayTarihi() {
        return OnayTarihi;
    }

    public int getStatus() {
        return Status;
    }

    public String getTebligatContent() {
        return TebligatContent;
    }

    public String getTebligatTarihi() {
        return TebligatTarihi;
    }

    public String getTebligatTuru() {
        return TebligatTuru;
    }

    public void setIKN(String IKN) {
        this.IKN = IKN;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIdareAdi(String idareAdi) {
        IdareAdi = idareAdi;
    }

    public void setOnayTarihi(String onayTarihi) {
        OnayTarihi = onayTarihi;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTebligatContent(String tebligatContent) {
        TebligatContent = tebligatContent;
    }

    public void setTebligatTarihi(String tebligatTarihi) {
        TebligatTarihi = tebligatTarihi;
    }

    public void setTebligatTuru(String tebligatTuru) {
        TebligatTuru = tebligatTuru;
    }
}
