/*
 * Stores offer key records (TeklifAnahtar rows) in a local SQLite database and returns them as
 * TeklifAnahtari objects. insertTeklif adds a row with the sent flag at 0 and no calendar id.
 * updateCalenderId, updateTeklif and updateTeklifGonderme later change parts of that row by its
 * Id. teklifAnahatarKontrol finds an existing row by IKN, type and organization, so callers can
 * choose between insert and update. The readers use SELECT * and read columns by position, so they
 * depend on the column order fixed in onCreate.
 */
package com.zentanix.androidekap.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentanix.androidekap.EventsAndRemindersAdd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops the table and every stored row
        // before recreating it.
        super(context, "tr.gov.kik.mobilekap.db", null, 1);
    }

    /**
     * Sets only the calendar entry id of the row whose Id matches and returns the number of rows
     * changed, 0 when no such Id exists.
     */
    public int updateCalenderId(long takvimId, String id) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TakvimId", takvimId);
        return writableDatabase.update("TeklifAnahtar", contentValues, "Id =?", new String[]{String.valueOf(id)});
    }

    public void deleteTeklif(long id) {
        getWritableDatabase().delete("TeklifAnahtar", "Id = ?", new String[]{String.valueOf(id)});
    }

    public void closeDB() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase != null && readableDatabase.isOpen()) {
            readableDatabase.close();
        }
    }

    /**
     * Returns every row with the latest due date first; an empty table gives an empty list.
     * Positions 0 to 8 follow onCreate: Id, IKN, SonGonderimTarihi, OrganizasyonId, Anahtar,
     * OrganizasyonTipi, OrganizasyonAdi, GonderildiMi, TakvimId.
     */
    public ArrayList<TeklifAnahtari> getAllTeklif() {
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM TeklifAnahtar ORDER BY SonGonderimTarihi DESC", null);
        ArrayList<TeklifAnahtari> arrayList = new ArrayList<>();
        if (rawQuery.moveToFirst()) {
            do {
                TeklifAnahtari teklifAnahtari = new TeklifAnahtari();
                teklifAnahtari.setId(Long.parseLong(rawQuery.getString(0)));
                teklifAnahtari.setIKN(rawQuery.getString(1));
                DateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("tr", "TR"));
                EventsAndRemindersAdd eventsAndRemindersAdd = new EventsAndRemindersAdd();
                // The stored text becomes epoch milliseconds through
                // EventsAndRemindersAdd.convertDateFromString, then is reformatted as day, full
                // Turkish month name, year and 24-hour time.
                teklifAnahtari.setSonGondermeTarihi(simpleDateFormat.format(new Date(eventsAndRemindersAdd.convertDateFromString(rawQuery.getString(2), false))));
                teklifAnahtari.setOrganizasyonId(rawQuery.getString(3));
                teklifAnahtari.setTeklifAnahtari(rawQuery.getString(4));
                // OrganizasyonTipi is kept as text, since insertTeklif writes String.valueOf, so
                // it is parsed back here; non-numeric text would throw NumberFormatException.
                teklifAnahtari.setIstekliTip(Integer.parseInt(rawQuery.getString(5)));
                teklifAnahtari.setOrganisazyonAdi(rawQuery.getString(6));
                // GonderildiMi holds 0 or 1, and only "1" calls the setter, so for unsent rows the
                // flag keeps the default that TeklifAnahtari gives it.
                if (rawQuery.getString(7).equals("1")) {
                    teklifAnahtari.setTeklifGonderildiMi(true);
                }
                teklifAnahtari.setTakvimId(rawQuery.getLong(8));
                arrayList.add(teklifAnahtari);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns unsent rows due between now and 10800000 ms (three hours) ahead, latest first. The
     * due date is passed on as stored, and column 7 is not read because the WHERE clause already
     * demands GonderildiMi '0'.
     */
    public ArrayList<TeklifAnahtari> getAllYaklasanTeklif() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        // The bounds are text in yyyy-MM-dd HH:mm form, which sorts in time order, so BETWEEN
        // matches only rows whose SonGonderimTarihi was stored in this same format. Example: at
        // 14:00 the bounds end in 14:00 and 17:00 of the same day.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("tr", "TR"));
        Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM TeklifAnahtar WHERE GonderildiMi= '0' AND SonGonderimTarihi BETWEEN '" + simpleDateFormat.format(new Date(now.getTimeInMillis())) + "' AND '" + simpleDateFormat.format(new Date(now.getTimeInMillis() + 10800000)) + "' ORDER BY SonGonderimTarihi DESC", null);
        ArrayList<TeklifAnahtari> arrayList = new ArrayList<>();
        if (rawQuery.moveToFirst()) {
            do {
                TeklifAnahtari teklifAnahtari = new TeklifAnahtari();
                teklifAnahtari.setId(Long.parseLong(rawQuery.getString(0)));
                teklifAnahtari.setIKN(rawQuery.getString(1));
                teklifAnahtari.setSonGondermeTarihi(rawQuery.getString(2));
                teklifAnahtari.setOrganizasyonId(rawQuery.getString(3));
                teklifAnahtari.setTeklifAnahtari(rawQuery.getString(4));
                teklifAnahtari.setIstekliTip(Integer.parseInt(rawQuery.getString(5)));
                teklifAnahtari.setOrganisazyonAdi(rawQuery.getString(6));
                teklifAnahtari.setTakvimId(rawQuery.getLong(8));
                arrayList.add(teklifAnahtari);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, such as when a NOT NULL column gets
     * null. TakvimId stays empty until updateCalenderId sets it.
     */
    public long insertTeklif(TeklifAnahtari teklifAnahtari) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IKN", teklifAnahtari.getIKN());
        contentValues.put("SonGonderimTarihi", teklifAnahtari.getSonGondermeTarihi());
        contentValues.put("OrganizasyonId", teklifAnahtari.getOrganizasyonId());
        contentValues.put("Anahtar", teklifAnahtari.getTeklifAnahtari());
        contentValues.put("OrganizasyonTipi", String.valueOf(teklifAnahtari.getIstekliTip()));
        contentValues.put("OrganizasyonAdi", teklifAnahtari.getOrganisazyonAdi());
        contentValues.put("GonderildiMi",0);
        return writableDatabase.insert("TeklifAnahtar", null, contentValues);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TeklifAnahtar(Id INTEGER PRIMARY KEY autoincrement,IKN TEXT NOT NULL,SonGonderimTarihi TEXT NOT NULL,OrganizasyonId TEXT NOT NULL,Anahtar TEXT NOT NULL,OrganizasyonTipi TEXT NOT NULL, OrganizasyonAdi TEXT NOT NULL, GonderildiMi int  TEXT NOT NULL, TakvimId integer );");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TeklifAnahtar");
        onCreate(db);
    }

    /**
     * Returns the Id of the first matching row as text, or an empty string when none matches. The
     * type is compared as text because it is stored through String.valueOf.
     */
    public String teklifAnahatarKontrol(String ikn, int istekliTip, String organizasyonId) {
        String sql = "SELECT * FROM TeklifAnahtar WHERE IKN=? AND OrganizasyonTipi = ? AND OrganizasyonId = ?";
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String teklifId = "";
        Cursor rawQuery = readableDatabase.rawQuery(sql, new String[]{String.valueOf(ikn), String.valueOf(istekliTip), String.valueOf(organizasyonId)});
        if (rawQuery.moveToFirst()) {
            teklifId = rawQuery.getString(0);
        }
        rawQuery.close();
        return teklifId;
    }

    /**
     * Rewrites the editable columns of the row with the given Id; OrganizasyonId, GonderildiMi and
     * TakvimId keep their values. Returns the number of rows changed.
     */
    public int updateTeklif(TeklifAnahtari teklifAnahtari, String id) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IKN", teklifAnahtari.getIKN());
        contentValues.put("SonGonderimTarihi", teklifAnahtari.getSonGondermeTarihi());
        contentValues.put("Anahtar", teklifAnahtari.getTeklifAnahtari());
        contentValues.put("OrganizasyonTipi", String.valueOf(teklifAnahtari.getIstekliTip()));
        contentValues.put("OrganizasyonAdi", teklifAnahtari.getOrganisazyonAdi());
        return writableDatabase.update("TeklifAnahtar", contentValues, "Id =?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets the sent flag of one row by Id, 1 being what getAllTeklif reads as sent, and returns
     * the number of rows changed.
     */
    public int updateTeklifGonderme(int gonderildiMi, String id) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("GonderildiMi", gonderildiMi);
        return writableDatabase.update("TeklifAnahtar", contentValues, "Id =?", new String[]{String.valueOf(id)});
    }
}
