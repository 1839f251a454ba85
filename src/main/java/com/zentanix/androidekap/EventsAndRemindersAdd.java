package com.zentanix.androidekap;

import android.content.ContentUris;
import android.content.Context;
import android.provider.CalendarContract;

import com.zentanix.androidekap.dto.TeklifAnahtari;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Teklif anahtarlarinin son gonderim tarihleri ve telefon takvimindeki hatirlatma kayitlari.
 */
public class EventsAndRemindersAdd {

    private static final long UC_SAAT = 3 * 60 * 60 * 1000;

    // gosterimMi: true ise "dd MMMM yyyy HH:mm" (liste gosterimi), false ise kayitli "yyyy-MM-dd HH:mm" bicimi
    public long convertDateFromString(String tarih, Boolean gosterimMi) {
        String bicim = gosterimMi ? "dd MMMM yyyy HH:mm" : "yyyy-MM-dd HH:mm";
        try {
            return new SimpleDateFormat(bicim, new Locale("tr", "TR")).parse(tarih).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // Gonderilmemis ve son gonderim tarihine uc saatten az kalmis anahtar
    public boolean GonderilmesiGerekenTeklifVarmi(TeklifAnahtari teklifAnahtari) {
        long kalan = convertDateFromString(teklifAnahtari.getSonGondermeTarihi(), true) - System.currentTimeMillis();
        return !teklifAnahtari.isTeklifGonderildiMi() && kalan >= 0 && kalan <= UC_SAAT;
    }

    public void DeleteFromCalendarEvents(Context context, long eventId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
    }
}
