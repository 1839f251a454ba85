/*
 * Runs DatabaseHelper's bid-key table through one life cycle on the Robolectric application
 * context, checking lookup, update, the due-soon list and the sent flag against two rows due one
 * hour and two days from now.
 */
package com.zentanix.androidekap.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Due date offset from now in the stored "yyyy-MM-dd HH:mm" form, e.g. 3600000 ms gives a time
     * one hour ahead.
     */
    private static String tarih(long farkMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("tr", "TR")).format(new Date(System.currentTimeMillis() + farkMs));
    }

    @Test
    public void teklifAnahtariKaydedilirBulunurGuncellenirVeGonderilir() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        TeklifAnahtari yakin = new TeklifAnahtari("2024/100001", tarih(60 * 60 * 1000), "77", "ANAHTAR-1", 1);
        yakin.setOrganisazyonAdi("Örnek İnşaat");
        TeklifAnahtari uzak = new TeklifAnahtari("2024/100002", tarih(48L * 60 * 60 * 1000), "77", "ANAHTAR-2", 1);
        uzak.setOrganisazyonAdi("Örnek İnşaat");
        long yakinId = db.insertTeklif(yakin);
        db.insertTeklif(uzak);

        assertEquals(String.valueOf(yakinId), db.teklifAnahatarKontrol("2024/100001", 1, "77"));
        // A lookup with a different number finds nothing and returns an empty string, not null.
        assertEquals("", db.teklifAnahatarKontrol("2024/100001", 2, "77"));

        yakin.setTeklifAnahtari("ANAHTAR-1B");
        assertEquals(1, db.updateTeklif(yakin, String.valueOf(yakinId)));

        ArrayList<TeklifAnahtari> yaklasan = db.getAllYaklasanTeklif();
        // Only the key due within the hour is listed, so the due-soon window ends before the
        // 48-hour one.
        assertEquals(1, yaklasan.size());
        assertEquals("ANAHTAR-1B", yaklasan.get(0).getTeklifAnahtari());

        assertEquals(1, db.updateTeklifGonderme(1, String.valueOf(yakinId)));
        // Once marked sent, the key leaves the due-soon list.
        assertTrue(db.getAllYaklasanTeklif().isEmpty());
        ArrayList<TeklifAnahtari> hepsi = db.getAllTeklif();
        assertEquals(2, hepsi.size());
        // getAllTeklif order is not relied on; the sent row is picked by id.
        TeklifAnahtari gonderilen = hepsi.get(0).getId() == yakinId ? hepsi.get(0) : hepsi.get(1);
        assertTrue(gonderilen.isTeklifGonderildiMi());
        assertFalse((hepsi.get(0) == gonderilen ? hepsi.get(1) : hepsi.get(0)).isTeklifGonderildiMi());
        // The send date comes back as day, month name in letters, year and time, not in the stored
        // form.
        assertTrue(gonderilen.getSonGondermeTarihi().matches("\\d{2} \\p{L}+ \\d{4} \\d{2}:\\d{2}"));
        db.close();
    }
}
