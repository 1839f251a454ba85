/*
 * Keeps the login and organization details in a private SharedPreferences file. The constructor
 * creates one editor, and every write method reuses it. createLoginSession stores the user fields
 * and sets the IsLoggedIn flag, and LoginSessionUpdate adds the four organization fields later
 * without touching them. getUserDetails reads all seven keys back into a map. SesionClear and
 * logoutUser wipe every key, and logoutUser then brings MainActivity to the front.
 */
package com.zentanix.androidekap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zentanix.androidekap.activity.MainActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    public static Boolean HASTOBELOGOUT = false;

    // Login Sabitleri
    public static final String USER = "user";
    /**
     * Key under which createLoginSession stores its pass argument and getUserDetails returns it.
     */
    public static final String USERBILGI = "pass";
    public static final String ADSOYAD = "ad";
    public static final String ORGANIZASYON = "organizas";
    public static final String ORGANIZASYONADI = "organizasAdi";
    public static final String ORGANIZASYONUNVAN = "organizasUnvan";
    public static final String ORGANIZASYONMD = "organizasyonMD";

    /**
     * The editor is kept open on purpose so later methods can add to it and call commit()
     * themselves.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context)
    {
        this.context = context;
        prefs = this.context.getSharedPreferences("MEKAP_Login", Context.MODE_PRIVATE);
        // One editor is shared by every writer. Each write method ends with commit(), which writes
        // synchronously before returning.
        editor = prefs.edit();
    }

    public void LoginSessionUpdate(String orgKodu, String orgAdi, String orgUnvan, String orgMD)
    {
        // Login updateleyi yapan method
        editor.putString(ORGANIZASYON, orgKodu);
        editor.putString(ORGANIZASYONADI, orgAdi);
        editor.putString(ORGANIZASYONUNVAN, orgUnvan);
        editor.putString(ORGANIZASYONMD, orgMD);
        // Commits only the four organization keys; the user keys and IsLoggedIn keep their earlier
        // values.
        editor.commit();
    }
    public void SesionClear()
    {
        // clear() removes every key, including IsLoggedIn, so isLoggedIn() returns false
        // afterwards.
        editor.clear();
        editor.commit();
    }

    public void createLoginSession(String user, String pass,  String ad)
    {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString(USER, user);
        editor.putString(USERBILGI, pass);
        editor.putString(ADSOYAD, ad);
        editor.commit();
    }

    /**
     * The map always holds seven entries. Keys never written map to null; for example, before
     * LoginSessionUpdate runs, all four organization entries are null.
     */
    public HashMap<String, String> getUserDetails() {

        // user, pass, ad gibi bilgiler geri dönüyor
        HashMap<String, String> userBilgileri = new HashMap<>();
        userBilgileri.put(USER, prefs.getString(USER, null));
        userBilgileri.put(USERBILGI, prefs.getString(USERBILGI, null));
        userBilgileri.put(ADSOYAD, prefs.getString(ADSOYAD, null));
        userBilgileri.put(ORGANIZASYON, prefs.getString(ORGANIZASYON, null));
        userBilgileri.put(ORGANIZASYONADI, prefs.getString(ORGANIZASYONADI, null));
        userBilgileri.put(ORGANIZASYONUNVAN, prefs.getString(ORGANIZASYONUNVAN, null));
        userBilgileri.put(ORGANIZASYONMD, prefs.getString(ORGANIZASYONMD, null));
        return userBilgileri;
    }

    // giriş yapıldı mı kontrolü
    public boolean isLoggedIn() {
        // Falls back to false when no login was ever stored or after a clear.
        return prefs.getBoolean("IsLoggedIn", false);
    }

    public void logoutUser() {
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity, and NEW_TASK allows
        // the start from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
