/*
 * Serves the events and reminders tables of a calendar provider from an unnamed, in-memory SQLite
 * database, turning id addresses into an "_id = ?" filter.
 */
package hoststub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Host stand-in (test scope) for the device's calendar provider, authority "com.android.calendar":
 * tables events and reminders in an in-memory SQLite, with CalendarContract's column names. Tests
 * register it with Robolectric.setupContentProvider(TakvimSaglayici.class, "com.android.calendar").
 */
public class TakvimSaglayici extends ContentProvider {
    private static final int EVENTS = 1, EVENT_ID = 2, REMINDERS = 3, REMINDER_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.calendar", "events", EVENTS);
        MATCHER.addURI("com.android.calendar", "events/#", EVENT_ID);
        MATCHER.addURI("com.android.calendar", "reminders", REMINDERS);
        MATCHER.addURI("com.android.calendar", "reminders/#", REMINDER_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // "visibility" is the older name BarcodeTaraActivity writes.
                db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                        + Events.EVENT_LOCATION + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                        + Events.ALL_DAY + " INTEGER, " + Events.HAS_ALARM + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT, "
                        + "visibility INTEGER)");
                db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Reminders.EVENT_ID + " INTEGER, " + Reminders.METHOD + " INTEGER, " + Reminders.MINUTES + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String tablo(Uri uri) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
            case EVENT_ID:
                return "events";
            case REMINDERS:
            case REMINDER_ID:
                return "reminders";
            default:
                throw new IllegalArgumentException("Bilinmeyen adres: " + uri);
        }
    }

    private static boolean tekKayit(Uri uri) {
        int m = MATCHER.match(uri);
        return m == EVENT_ID || m == REMINDER_ID;
    }

    /** Adds "_id = ?" for an id address; the id goes first among the arguments. */
    private static String secim(Uri uri, String selection) {
        if (!tekKayit(uri))
            return selection;
        return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] argumanlar(Uri uri, String[] selectionArgs) {
        if (!tekKayit(uri))
            return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0)
            System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(tablo(uri), projection, secim(uri, selection),
                argumanlar(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting an event here checks no columns, unlike the Android calendar provider, which
        // rejects events missing CALENDAR_ID, DTSTART or EVENT_TIMEZONE.
        long id = helper.getWritableDatabase().insertOrThrow(tablo(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(tablo(uri), values, secim(uri, selection), argumanlar(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(tablo(uri), secim(uri, selection), argumanlar(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
