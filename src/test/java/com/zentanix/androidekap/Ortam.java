package com.zentanix.androidekap;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.zentanix.androidekap.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import hoststub.TakvimSaglayici;

/**
 * The host's part for tests and the start: what the device and its other apps give the app
 * (the EKAP stand-in, mounted storage, granted permissions, the calendar provider, other apps).
 */
public class Ortam {

    public static void hazirla() throws Exception {
        ekapstub.EkapSunucu.baslat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(TakvimSaglayici.class, "com.android.calendar");
        // FileProvider keeps each authority's root from its first use; the host gives every test its own storage.
        Field kok = FileProvider.class.getDeclaredField("sCache");
        kok.setAccessible(true);
        ((Map<?, ?>) kok.get(null)).clear();
    }

    /** Another app that answers the intent (a viewer, a mail app), for code that asks the package manager first. */
    public static void uygulamaEkle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.uygulama";
        info.activityInfo.name = "host.uygulama.Ekran";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Runs the main looper until the condition holds (background work comes back through it); at most about 20 s. */
    public static boolean bekle(Callable<Boolean> kosul) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets background work that was started come back (about 1.5 s). */
    public static void dinlen() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static Menu cekmece(Activity ana) {
        return ((NavigationView) ana.findViewById(R.id.nav_view)).getMenu();
    }

    /** Opens a drawer item and returns the content it shows. */
    public static View ac(MainActivity ana, int oge) throws Exception {
        ana.onNavigationItemSelected(cekmece(ana).findItem(oge));
        dinlen();
        return BaslatTest.icerik(ana).getView();
    }

    /** The next screen the app started, as the system receives it. */
    public static Intent sonraki() throws Exception {
        final Intent[] i = new Intent[1];
        assertTrue("ekran açılmadı " + ShadowLog.getLogsForTag("M-EKAP"),
                bekle(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return i[0];
    }

    /** Starts a screen of this app as the system does: the Intent crosses a Parcel on its way. */
    public static <T extends Activity> T baslat(Class<T> sinif, Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent gelen = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        gelen.setExtrasClassLoader(sinif.getClassLoader());
        return Robolectric.buildActivity(sinif, gelen).setup().visible().get();
    }

    /** Runs one step with both services out of reach (a closed port on this machine); the app reports the lost connection. */
    public static <T> T baglantisiz(Callable<T> adim) throws Exception {
        String acik = GlobalVar.getServisUrl(), guvenli = GlobalVar.getGuvenliServisUrl();
        GlobalVar.setServisUrl("http://localhost:1/");
        GlobalVar.setGuvenliServisUrl("http://localhost:1/");
        try {
            T sonuc = adim.call();
            toastBekle(RuntimeEnvironment.getApplication().getString(R.string.msj_InternetBaglanti));
            return sonuc;
        } finally {
            GlobalVar.setServisUrl(acik);
            GlobalVar.setGuvenliServisUrl(guvenli);
        }
    }

    public static void toastBekle(String metin) throws Exception {
        assertTrue(metin + " / " + ShadowToast.getTextOfLatestToast(), bekle(() -> metin.equals(ShadowToast.getTextOfLatestToast())));
    }

    public static String metin(View kok, int id) {
        return ((TextView) kok.findViewById(id)).getText().toString();
    }

    public static String metin(Activity ekran, int id) {
        return metin(ekran.getWindow().getDecorView(), id);
    }

    public static void satirTikla(ListView liste, int i) {
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    /** Reads a shared file back through the URI that the app handed on, as the receiving app does. */
    public static void paylasilan(Uri uri, File dosya) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(uri.toString(), Files.readAllBytes(dosya.toPath()), in.readAllBytes());
        }
    }

    /** A tender-document package: a zip whose one entry is a PDF; returns that entry's name. */
    public static String paketPdf(byte[] paket) throws Exception {
        assertEquals("PK\3\4", new String(paket, 0, 4, StandardCharsets.ISO_8859_1));
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(paket))) {
            String ad = z.getNextEntry().getName();
            assertTrue(ad, new String(z.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            assertTrue(z.getNextEntry() == null);
            return ad;
        }
    }

    /** A date text of the stand-in's snapshot, moved by the same days as its data. */
    public static String kaydir(String tarih) {
        return ekapstub.EkapSunucu.kaydir(tarih);
    }

    /** A date (dd.MM.yyyy or yyyy-MM-dd, time optional) of the snapshot, moved as the stand-in moves its data. */
    public static Calendar gun(String tarih) throws Exception {
        String t = kaydir(tarih);
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat(t.charAt(4) == '-' ? "yyyy-MM-dd HH:mm" : "dd.MM.yyyy HH:mm", Locale.ROOT).parse(t.length() > 10 ? t : t + " 00:00"));
        return c;
    }

    /** That moved date in the given pattern, with Turkish month and day names. */
    public static String tarih(String kalip, String tarih) throws Exception {
        return new SimpleDateFormat(kalip, new Locale("tr", "TR")).format(gun(tarih).getTime());
    }

    /** Picks the IKNs' year, 2026 (the list starts at the device's year). */
    public static void yil2026(Spinner yil) throws Exception {
        for (int i = 0; i < yil.getCount(); i++)
            if (yil.getItemAtPosition(i).toString().equals("2026")) yil.setSelection(i);
        dinlen();
    }

    /** A file under the app's Vatandas folder on external storage. */
    public static File dosya(String yol) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.zentanix.androidekap/Vatandas/" + yol);
    }
}
